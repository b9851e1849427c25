/*
 * Fills the navigation drawer header from UserManager: with a current user it shows that user's
 * photo, name and credits, and without one it shows the app logo. bind clears the logo and name
 * first, then one of the two private paths sets everything else. The JSON item plays no part in
 * the choice.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rhymebox.rain.R;
import com.test.Utils.ImageUtils;
import com.test.Utils.MainThread;
import com.test.Utils.UserManager;
import com.test.Views.CustomTextUnitView;

import org.json.JSONObject;

public class DrawerUserViewHolder extends RecyclerView.ViewHolder{

    CustomTextUnitView userNameView;
    TextView scoreText;
    SimpleDraweeView userImage;
    SimpleDraweeView userImageCover;
    View transparentView;
    SimpleDraweeView drawerImage;

    public DrawerUserViewHolder(View itemView) {
        super(itemView);
        drawerImage = (SimpleDraweeView)itemView.findViewById(R.id.drawer_image);
        userImage = (SimpleDraweeView)itemView.findViewById(R.id.drawer_user_image);
        userImageCover = (SimpleDraweeView)itemView.findViewById(R.id.drawer_user_image_cover);
        userNameView = (CustomTextUnitView)itemView.findViewById(R.id.drawer_user_name);
        scoreText = (TextView)itemView.findViewById(R.id.user_profile_score);
        transparentView = itemView.findViewById(R.id.dt_transparent);
        // The font is applied once here because the same view is reused across binds.
        userNameView.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
    }


    /**
     * A logged-in user without a photo falls back to the logged-out look, but the name and credits
     * below are still set afterwards, so they appear beside the logo.
     */
    private void bindLoggedIn() {
        drawerImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(UserManager.getCurrentUser().getImage())) {
            userImageCover.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.VISIBLE);
            ImageUtils.setUriImage(userImage, UserManager.getCurrentUser().getImage());
            ImageUtils.setUriImage(userImageCover, UserManager.getCurrentUser().getImage());
        } else {
            bindLoggedOut();
        }
        userNameView.setText(UserManager.getCurrentUserName());
        int score = UserManager.getCurrentUser().getCredits();
        // Only a positive credit count is shown, in bold through MainThread.formatCount and
        // followed by the label; zero or a negative count leaves the line blank.
        if(score > 0) {
            scoreText.setText(Html.fromHtml("<b>" + MainThread.formatCount(score) + "</b> Parenting Credits"));
        } else {
            scoreText.setText("");
        }
    }

    private void bindLoggedOut() {
        drawerImage.setVisibility(View.VISIBLE);
        // Clearing both bitmaps keeps a previous user's photo from showing once the views are
        // hidden or reused.
        userImageCover.setImageBitmap(null);
        userImage.setImageBitmap(null);
        userImageCover.setVisibility(View.GONE);
        userImage.setVisibility(View.GONE);
        transparentView.setVisibility(View.GONE);
        scoreText.setText("");
        ImageUtils.setResourceImage(drawerImage, R.drawable.logo_baby);
    }

    public void bind(final JSONObject item) {
        drawerImage.setImageBitmap(null);
        userNameView.setText("");

        if(UserManager.currentUser != null) {
            bindLoggedIn();
        } else {
            bindLoggedOut();
        }
    }


}
