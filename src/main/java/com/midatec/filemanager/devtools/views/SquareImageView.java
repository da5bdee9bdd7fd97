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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is ignored, so the height spec also takes the width's mode, such as
        // AT_MOST or UNSPECIFIED.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
