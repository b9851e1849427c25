package com.test.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.rhymebox.rain.R;

/**
 * Text avatar: a user's initials on a round background whose colour follows from the name, so
 * the same name always gets the same colour.
 */
public class UserImageTextUnitView extends TextView {

    public UserImageTextUnitView(Context context) {
        super(context);
        init();
    }

    public UserImageTextUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserImageTextUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setName(String name) {
        // Null counts as an empty name: no initials and one fixed colour.
        if (name == null) name = "";
        // First letters of the first two words, e.g. "anna maria lee" gives "AM".
        StringBuilder initials = new StringBuilder();
        // Trimming first keeps leading spaces from making an empty first word; an empty name still
        // yields one empty word, which is skipped.
        for (String word : name.trim().split("\\s+")) {
            if (word.length() > 0 && initials.length() < 2) {
                initials.append(word.charAt(0));
            }
        }
        setText(initials.toString().toUpperCase());

        // The array must not be empty, or the modulo below throws.
        int[] colors = getResources().getIntArray(R.array.rainbow);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // hashCode may be negative, so abs is taken after the remainder, keeping the index in
        // range; e.g. hash -7 with 5 colours gives index 2.
        circle.setColor(colors[Math.abs(name.hashCode() % colors.length)]);
        setBackground(circle);
    }
}
