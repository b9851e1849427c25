/*
 * Binds a profile header from the item's "user" object: the about and blog lines appear only when
 * non-empty, and the name, user image, credits, tag and badge are filled in. The three tab buttons
 * share this holder as their click listener. A tap posts PROFILE_BUTTON_CLICK through EventManager
 * with the user id and the tab number 1 to 3, then bolds that tab. onClick reads the userProfile
 * stored by the latest bind, so bind must run before any tap.
 */
package com.test.viewholders;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.MainThread;
import com.test.Utils.events.EventManager;
import com.test.Views.CustomTextUnitView;
import com.test.Views.UserImageUnitView;
import com.test.choice.User;

import org.json.JSONObject;

public class UserProfileViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public CustomTextUnitView nameView;
    private SimpleDraweeView badgeImage;
    private UserImageUnitView userUnitView;
    private TextView scoreText;
    private TextView badgeText;
    private TextView aboutText;
    private TextView blogText;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    /**
     * Profile from the latest bind; onClick takes the user id from it.
     */
    User userProfile;

    public UserProfileViewHolder(final View itemView) {
        super(itemView);
        badgeImage = (SimpleDraweeView) itemView.findViewById(R.id.user_profile_badge_image);
        userUnitView = (UserImageUnitView) itemView.findViewById(R.id.pf_user_unit_view);
        scoreText = (TextView) itemView.findViewById(R.id.user_profile_score);
        badgeText = (TextView) itemView.findViewById(R.id.user_profile_badge_text);
        aboutText = (TextView) itemView.findViewById(R.id.user_profile_about);
        blogText = (TextView) itemView.findViewById(R.id.user_blog);
        nameView = (CustomTextUnitView) itemView.findViewById(R.id.pf_user_name);
        button1 = (TextView) itemView.findViewById(R.id.phf_button1);
        button2 = (TextView) itemView.findViewById(R.id.phf_button2);
        button3 = (TextView) itemView.findViewById(R.id.phf_button3);

        nameView.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");


        // Links in the blog text are drawn in the app's black_o_80 colour instead of the default
        // link colour.
        blogText.setLinkTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.black_o_80));
    }

    /**
     * After a call with 1, 2 or 3, exactly one of the three tabs is bold; any other value leaves
     * all typefaces as they were.
     */
    private void highlightButton(int button) {
        switch (button) {
            case 1:
                button1.setTypeface(null, Typeface.BOLD);
                button2.setTypeface(null, Typeface.NORMAL);
                button3.setTypeface(null, Typeface.NORMAL);
                break;
            case 2:
                button1.setTypeface(null, Typeface.NORMAL);
                button2.setTypeface(null, Typeface.BOLD);
                button3.setTypeface(null, Typeface.NORMAL);
                break;
            case 3:
                button1.setTypeface(null, Typeface.NORMAL);
                button2.setTypeface(null, Typeface.NORMAL);
                button3.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    public void bind(final JSONObject item) {
        userProfile = new User(item.optJSONObject("user"));
        if(!TextUtils.isEmpty(userProfile.getAbout())) {
            aboutText.setVisibility(View.VISIBLE);
            aboutText.setText(userProfile.getAbout());
        } else {
            aboutText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(userProfile.getBlog())) {
            blogText.setVisibility(View.VISIBLE);
            blogText.setText(userProfile.getBlog());
        } else {
            blogText.setVisibility(View.GONE);
        }


        nameView.setText(userProfile.getName());
        // Fresco's SimpleDraweeView loads a drawable through a local-resource URI built from its
        // id. The bundled badge image is requested this way before the badge URL, or the null
        // bitmap, is applied below.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.achvm))
                .build();
        badgeImage.setImageURI(uri);
        userUnitView.setUser(userProfile);
        int score = userProfile.getCredits();
        // Only positive credits are shown, as the count formatted by MainThread.formatCount in
        // bold followed by "Credits"; zero or less blanks the line.
        if(score > 0) {
            scoreText.setText(Html.fromHtml("<b>" + MainThread.formatCount(score) + "</b> Credits"));
        } else {
            scoreText.setText("");
        }

        if(userProfile.getTag() != null) {
            badgeText.setText(userProfile.getTag());
        } else {
            badgeText.setText("");
        }

        if(userProfile.getBadgeUrl() != null) {
            badgeImage.setImageURI(Uri.parse(userProfile.getBadgeUrl()));
        } else {
            badgeImage.setImageBitmap(null);
        }

        // The holder itself handles all three buttons, and onClick tells them apart by view id.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The payload is always {user id, tab number}; a view with any other id does nothing.
        switch(v.getId()) {
            case R.id.phf_button1:
                EventManager.getInstance().post(AppEvents.PROFILE_BUTTON_CLICK, new Object[] {userProfile.getUserId(), 1});
                highlightButton(1);
                break;
            case R.id.phf_button2:
                EventManager.getInstance().post(AppEvents.PROFILE_BUTTON_CLICK, new Object[] {userProfile.getUserId(), 2});
                highlightButton(2);
                break;
            case R.id.phf_button3:
                EventManager.getInstance().post(AppEvents.PROFILE_BUTTON_CLICK, new Object[] {userProfile.getUserId(), 3});
                highlightButton(3);
                break;
        }
    }
}
