/*
 * Checks that TextDrawableHelper caches one text width until it is marked dirty. Also checks which
 * appearance and font events re-measure and tell the delegate of a size change, counted in
 * changes.
 */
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
public class TextDrawableHelperTest {

    /**
     * The font callback that the helper hands its appearance, kept so that font events can be
     * fired by hand.
     */
    private TextAppearanceFontCallback fonts;
    private int changes;

    @Test
    public void widthIsCachedUntilStaleFontOrAppearanceChanges() {
        Context context = RuntimeEnvironment.getApplication();
        TextDrawableHelper helper = new TextDrawableHelper(new TextDrawableHelper.TextDrawableDelegate() {
            public int[] getState() { return new int[0]; }
            public boolean onStateChange(int[] state) { return false; }
            public void onTextSizeChange() { changes++; }
        });
        float shortWidth = helper.getTextWidth("ab");
        assertEquals(helper.getTextPaint().measureText("ab"), shortWidth, 0);
        // The cached width of "ab" comes back for other text until the cache is marked dirty.
        assertEquals(shortWidth, helper.getTextWidth("abcdef"), 0);

        helper.setTextWidthDirty(true);
        assertNotEquals(shortWidth, helper.getTextWidth("abcdef"), 0);

        // The font loader reaches the helper through the callback it hands the appearance.
        helper.setTextAppearance(new TextAppearance(context, R.style.TextAppearance_AppCompat_Body1) {
            @Override
            public void updateMeasureState(Context c, TextPaint p, TextAppearanceFontCallback cb) {
                fonts = cb;
                super.updateMeasureState(c, p, cb);
            }
        }, context);
        assertEquals(helper.getTextPaint().measureText("ab"), helper.getTextWidth("ab"), 0);
        // Setting the appearance re-measured the text and told the delegate once.
        assertEquals(1, changes);

        fonts.onFontRetrieved(Typeface.DEFAULT, true);
        // A font retrieved with true keeps the earlier width.
        assertNotEquals(helper.getTextPaint().measureText("abcdef"), helper.getTextWidth("abcdef"), 0);
        fonts.onFontRetrieved(Typeface.DEFAULT, false);
        // With false, the width is measured again.
        assertEquals(helper.getTextPaint().measureText("abcdef"), helper.getTextWidth("abcdef"), 0);
        fonts.onFontRetrievalFailed(1);
        // A failed retrieval also clears the cached width.
        assertEquals(helper.getTextPaint().measureText("ab"), helper.getTextWidth("ab"), 0);
        // The three font events added two size changes in all.
        assertEquals(3, changes);
    }
}
