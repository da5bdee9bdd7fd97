package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Holds a TextPaint and caches its measured text width. d marks the cached width stale.
 */
public class f {
    private TextAppearance f_3;
    private float c;
    private final TextPaint a = new TextPaint(1);
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean immediate) {
            b_2 callback;
            // An immediate delivery leaves the cache and callback alone. Only a later one marks
            // the width stale and notifies.
            if (immediate) {
                return;
            }
            f.this.d = true;
            callback = f.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
            b_2 callback;
            f.this.d = true;
            callback = f.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }
    };
    private boolean d = true;
    /**
     * The callback is held weakly, so every use re-reads it and checks for null.
     */
    private WeakReference<b_2> e = new WeakReference<>(null);

    public interface b_2 {
        int[] getState();

        boolean onStateChange(int[] state);

        void a();
    }

    public f(b_2 callback) {
        a(callback);
    }

    public TextPaint b() {
        return this.a;
    }

    public void a(b_2 callback) {
        this.e = new WeakReference<>(callback);
    }

    public void a(boolean dirty) {
        this.d = dirty;
    }

    /**
     * While d is false, the cached width is returned whatever string is passed. a(true) or a font
     * callback forces the next call to remeasure.
     */
    public float a(String str) {
        if (!this.d) {
            return this.c;
        }
        // The cast selects the CharSequence overload that does the measuring.
        float width = a((CharSequence) str);
        this.c = width;
        this.d = false;
        return width;
    }

    private float a(CharSequence charSequence) {
        return charSequence == null ? 0.0F : this.a.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance a() {
        return this.f_3;
    }

    public void a(TextAppearance textAppearance, Context context) {
        b_2 callback;
        if (this.f_3 != textAppearance) {
            this.f_3 = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.a, this.b);
                callback = this.e.get();
                if (callback != null) {
                    // drawableState is copied between the two calls, so only the second one sees
                    // the callback's state.
                    this.a.drawableState = callback.getState();
                }
                textAppearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            // This also runs when the appearance is cleared to null.
            callback = this.e.get();
            if (callback != null) {
                callback.a();
                callback.onStateChange(callback.getState());
            }
        }
    }

    public void a(Context context) {
        // Throws NullPointerException if no text appearance has been set.
        this.f_3.updateDrawState(context, this.a, this.b);
    }
}
