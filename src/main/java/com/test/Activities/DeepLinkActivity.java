package com.test.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry for links from notifications (extra "redirect_url"). Hands the intent on to the home
 * screen, which routes the link once it is current, then closes.
 */
public class DeepLinkActivity extends Activity {

    public static final String redirectUrlKey = "redirect_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setData(getIntent().getData());
        // Copies all extras, redirect_url included, which the home screen checks before routing.
        intent.putExtras(getIntent());
        // Reuses a running home screen (it gets the intent in onNewIntent).
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishes at once, so Back from the home screen does not return here.
        finish();
    }
}
