/*
 * Stacks a circle-rounded image view and an initials view, both filling the frame; setUser shows
 * one of them and hides the other with GONE, so the hidden one takes no layout space.
 */
package com.test.Views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.choice.User;

/**
 * A user's round profile picture, or the initials of the name when the user has no picture.
 */
public class UserImageUnitView extends FrameLayout {
    private SimpleDraweeView imageView;
    private UserImageTextUnitView textView;

    public UserImageUnitView(Context context) {
        super(context);
        init(context);
    }

    public UserImageUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageView = new SimpleDraweeView(context);
        // The rounding is applied by the drawee hierarchy, so any loaded picture is clipped to a
        // circle without altering the source image.
        imageView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new UserImageTextUnitView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUser(User user) {
        // A null or empty image string selects the initials; user must not be null, but a null
        // name is accepted because setName turns it into an empty string.
        if (TextUtils.isEmpty(user.getImage())) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setName(user.getName());
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(user.getImage());
        }
    }
}
