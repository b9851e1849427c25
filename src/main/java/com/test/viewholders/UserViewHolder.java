/*
 * Binds a row showing one user, built as a User from the record's "user" object, and opens that
 * user's ProfileFragment when the row is tapped.
 */
package com.test.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rhymebox.rain.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Views.UserImageTextUnitView;
import com.test.choice.User;

import org.json.JSONObject;

public class UserViewHolder extends RecyclerView.ViewHolder {

    TextView titleText, userNameText;
    SimpleDraweeView imageView;
    UserImageTextUnitView userTextImage;

    public UserViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.ahv_title);
        userNameText = (TextView) view.findViewById(R.id.article_user_name);
        imageView = (SimpleDraweeView) view.findViewById(R.id.cuv_user_image);
        userTextImage = (UserImageTextUnitView) view.findViewById(R.id.quv_user_text_image);
    }

    /**
     * A non-empty image URL is loaded by the SimpleDraweeView, and UserImageTextUnitView is
     * hidden. Otherwise the name goes to UserImageTextUnitView, which is shown instead.
     */
    public void bind(final JSONObject json) {

        JSONObject userObj = json.optJSONObject("user");
        final User user = new User(userObj);
        userTextImage.setName(user.getName());

        if (!TextUtils.isEmpty(user.getImage())) {
            imageView.setImageURI(Uri.parse(user.getImage()));
            userTextImage.setVisibility(View.GONE);
        } else {
            userTextImage.setVisibility(View.VISIBLE);
            userTextImage.setName(user.getName());
        }

        userNameText.setText(user.getName());

        // On tap, logs a search_result event when "fs" is true, then passes the raw user JSON and
        // the User's id to ProfileFragment.newInstance.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (json.optBoolean("fs")) {
                    AnalyticsTracker.trackEvent("search_result", "user", "clicked");
                }
                AppContext.showFragment(ProfileFragment.newInstance(json.optJSONObject("user"), user.getUserId()), true, true);
            }
        });
    }
}
