package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.test.Utils.DisplayUtils;

/**
 * TextView whose text is glyphs of the icon font (the R.string.icon_* strings).
 */
public class IconUnitView extends TextView {

    public IconUnitView(Context context) {
        super(context);
        init();
    }

    public IconUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so every icon view gets the icon font and centred glyphs
     * however it is created.
     */
    private void init() {
        // The font is read from assets once and shared by every icon view.
        if (DisplayUtils.musicIconTypeface == null) {
            DisplayUtils.loadMusicIconFont();
        }
        setTypeface(DisplayUtils.musicIconTypeface);
        setGravity(Gravity.CENTER);
    }
}
