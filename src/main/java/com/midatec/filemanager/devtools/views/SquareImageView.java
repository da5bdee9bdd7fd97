package com.midatec.filemanager.devtools.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    // Uses the width spec for both dimensions to keep the view square.
    @Override
    protected void onMeasure(int i2, int i3) {
        // i3 is ignored, so the height spec also takes the width's mode, such as AT_MOST or
        // UNSPECIFIED.
        super.onMeasure(i2, i2);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);
    }
}
