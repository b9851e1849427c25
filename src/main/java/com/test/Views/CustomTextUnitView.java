package com.test.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that takes its typeface from a font file in assets.
 */
public class CustomTextUnitView extends TextView {
    /**
     * Loaded typefaces by asset path, so each font file is read only once.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public CustomTextUnitView(Context context) {
        super(context);
    }

    public CustomTextUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The font file is read only on the first call for a path; later calls, from any instance,
     * reuse the cached typeface. The static cache is never emptied.
     */
    public void setCustomTypeFace(String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        setTypeface(typeface);
    }
}
