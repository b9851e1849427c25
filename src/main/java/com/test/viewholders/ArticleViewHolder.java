/*
 * Binds an article header JSON object into a row with its title, approval badge and author,
 * showing either a Fresco avatar or a name-based fallback unit. Every author view opens the same
 * profile fragment with the raw "user" object and the parsed user id.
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
import com.test.Utils.AppContext;
import com.test.Utils.TextFormatUtils;
import com.test.Views.UserImageTextUnitView;
import com.test.choice.User;

import org.json.JSONObject;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    TextView titleText, userNameText, expertApprovedText;
    SimpleDraweeView avatarImage;
    UserImageTextUnitView userImageTextUnit;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View view) {
        titleText = (TextView)view.findViewById(R.id.ahv_title);
        userNameText = (TextView)view.findViewById(R.id.article_user_name);
        avatarImage = (SimpleDraweeView) view.findViewById(R.id.cuv_user_image);
        expertApprovedText = (TextView)view.findViewById(R.id.expert_approved);
        userImageTextUnit = (UserImageTextUnitView) view.findViewById(R.id.quv_user_text_image);
    }

    public void bind(final JSONObject json) {
        // A missing "isApproved" counts as false and hides the badge.
        if (json.optBoolean("isApproved")) {
            expertApprovedText.setVisibility(View.VISIBLE);
        }else {
            expertApprovedText.setVisibility(View.GONE);
        }
        titleText.setText(TextFormatUtils.DisplayNameFormatter.formatTitle(json.optString("t")));
        // Clears any image from the previous bind before a possible new URI, so an author without
        // an image never shows the last row's avatar.
        avatarImage.setImageBitmap(null);
        // A "user" that is missing or not an object reads as a user with no fields.
        final User user = new User(json.optJSONObject("user") != null ? json.optJSONObject("user") : new JSONObject());
        userImageTextUnit.setName(user.getName());
        // A null or empty image URL keeps the avatar cleared and shows the text unit instead.
        if (!TextUtils.isEmpty(user.getImage())) {
            avatarImage.setImageURI(Uri.parse(user.getImage()));
            userImageTextUnit.setVisibility(View.GONE);
        }else {
            userImageTextUnit.setVisibility(View.VISIBLE);
            userImageTextUnit.setName(user.getName());
        }
        userNameText.setText(user.getName());
        userImageTextUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the raw "user" object, which is null when absent or not an object,
                // together with the id read from the parsed User.
                AppContext.showFragment(ProfileFragment.newInstance(json.optJSONObject("user"), user.getUserId()), true, true);
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppContext.showFragment(ProfileFragment.newInstance(json.optJSONObject("user"), user.getUserId()), true, true);
            }
        });
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppContext.showFragment(ProfileFragment.newInstance(json.optJSONObject("user"), user.getUserId()), true, true);
            }
        });
    }
}
