package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.appcompat.R;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class fTest {

    private TextAppearanceFontCallback fonts;
    private int changes;

    @Test
    public void widthIsCachedUntilStaleFontOrAppearanceChanges() {
        Context context = RuntimeEnvironment.getApplication();
        f helper = new f(new f.b_2() {
            public int[] getState() { return new int[0]; }
            public boolean onStateChange(int[] state) { return false; }
            public void a() { changes++; }
        });
        float shortWidth = helper.a("ab");
        assertEquals(helper.b().measureText("ab"), shortWidth, 0);
        assertEquals(shortWidth, helper.a("abcdef"), 0);

        helper.a(true);
        assertNotEquals(shortWidth, helper.a("abcdef"), 0);

        // The font loader reaches the helper through the callback it hands the appearance.
        helper.a(new TextAppearance(context, R.style.TextAppearance_AppCompat_Body1) {
            @Override
            public void updateMeasureState(Context c, TextPaint p, TextAppearanceFontCallback cb) {
                fonts = cb;
                super.updateMeasureState(c, p, cb);
            }
        }, context);
        assertEquals(helper.b().measureText("ab"), helper.a("ab"), 0);
        assertEquals(1, changes);

        fonts.onFontRetrieved(Typeface.DEFAULT, true);
        assertNotEquals(helper.b().measureText("abcdef"), helper.a("abcdef"), 0);
        fonts.onFontRetrieved(Typeface.DEFAULT, false);
        assertEquals(helper.b().measureText("abcdef"), helper.a("abcdef"), 0);
        fonts.onFontRetrievalFailed(1);
        assertEquals(helper.b().measureText("ab"), helper.a("ab"), 0);
        assertEquals(3, changes);
    }
}
