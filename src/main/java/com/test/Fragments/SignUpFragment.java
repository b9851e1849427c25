/*
 * Collects a name, email and password for sign-up, or signs in through the Facebook SDK, and
 * reports success to the ResultCallback given to newInstance. Both paths share createCallback. On
 * SUCCESS it hides the keyboard for all three fields and forwards SUCCESS with null data to
 * loginCallback; any other status is dropped. The Facebook login result comes back through
 * onActivityResult, which hands it to the CallbackManager created on first inflation. While
 * resumed, the fragment sets RateUsFragment.signUpVisible so the rate dialog is held back, and it
 * changes the window's soft-input mode.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.DisplayUtils.FetchStatus;
import com.test.Utils.FacebookLoginHelper;
import com.test.Utils.ImageUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserManager;
import com.test.Views.CustomTextUnitView;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment {

    private View rootView;
    /**
     * Created during the first onCreateView pass. onActivityResult calls it without a null check.
     */
    private CallbackManager facebookCallbackManager;

    private EditText emailField, nameField, passwordField;

    /**
     * May be null, in which case a successful login only hides the keyboard.
     */
    private ResultCallback loginCallback;

    /**
     * Sets the callback before the fragment is attached anywhere.
     */
    public static Fragment newInstance(ResultCallback callback) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Checks name, then email, then password. The first check that fails logs an event and shows a
     * toast, and no request is sent. Name and email are trimmed but the password is not, so a name
     * of "  " fails as empty while a password of spaces passes.
     */
    private void submitSignUp() {

        AnalyticsTracker.trackScreen("sign_bt_clicked");
        String email = emailField.getText().toString();
        String name = nameField.getText().toString();
        String password = passwordField.getText().toString();

        name = name.trim();
        email = email.trim();

        if(TextUtils.isEmpty(name)) {
            AnalyticsTracker.trackEvent("Sign_Button", "in_valid_name", "fail");
            Toast.makeText(getActivity(), "Please enter your full  name", Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(email) || !DisplayUtils.isValidEmail(email)) {
            AnalyticsTracker.trackEvent("Sign_Button", "in_valid_email", "fail");
            Toast.makeText(getActivity(), "Please enter a valid email id", Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(password)) {
                AnalyticsTracker.trackEvent("Sign_Button", "in_valid_password", "fail");
                Toast.makeText(getActivity(), "Please enter your password", Toast.LENGTH_LONG).show();

        }else {

            AnalyticsTracker.trackEvent("Sign_Button", "validation_complete", "pass");
            // Builds the body {"fromFb": false, "userData": {"email", "name", "password"}} and
            // hands it to UserManager together with the shared success callback.
            JSONObject params = new JSONObject();
            JSONObject userData = new JSONObject();

            try {
                params.put("fromFb", false);

                    userData.put("email", email);
                userData.put("name", name);
                userData.put("password", password);

                params.put("userData", userData);
                UserManager.fetchUser(params, createCallback(), false, true);
            } catch (JSONException e) {
                // If a put fails, the stack trace is printed and no request is sent.
                e.printStackTrace();
            }
        }
    }

    private void signInWithFacebook() {
        // The login result comes back through this fragment's onActivityResult into
        // facebookCallbackManager.
        new FacebookLoginHelper().loginWithFacebook(this, facebookCallbackManager, createCallback(), null);
    }

    ResultCallback createCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(FetchStatus status, Object data) {
                // Only SUCCESS leads to any action. Failures produce no callback and no message
                // here.
                if(status.equals(FetchStatus.SUCCESS)) {
                    DisplayUtils.hideKeyboard(emailField);
                    DisplayUtils.hideKeyboard(nameField);
                    DisplayUtils.hideKeyboard(passwordField);

                    if(loginCallback != null) {
                        // Forwards a fresh SUCCESS with null data rather than the data UserManager
                        // or the Facebook helper supplied.
                        loginCallback.onResult(FetchStatus.SUCCESS, null);
                    }
                }
            }
        };
    }

    public void setCallback(ResultCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the SDK so that a pending Facebook login can complete.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackPageView("Sign UP");
        setHasOptionsMenu(true);
        // The first call inflates the view, applies fonts and wires both buttons. Later calls
        // detach and return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sign_up_fragment, container, false);
            CustomTextUnitView signUpButton=rootView.findViewById(R.id.sign_up_button);
            nameField = (EditText) rootView.findViewById(R.id.name);
            emailField = (EditText) rootView.findViewById(R.id.email);
            passwordField=(EditText)rootView.findViewById(R.id.password);
            CustomTextUnitView signUpTitle = (CustomTextUnitView) rootView.findViewById(R.id.title_signup);

            CustomTextUnitView signText = (CustomTextUnitView) rootView.findViewById(R.id.fb_sign_text);

            signUpTitle.setCustomTypeFace("fonts/ballobhai.ttf");

            signText.setCustomTypeFace("fonts/ballobhai.ttf");

            // Each createFromAsset call loads the font file from assets separately.
            nameField.setTypeface(Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/ballobhai.ttf"));
            emailField.setTypeface(Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/ballobhai.ttf"));

            passwordField.setTypeface(Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/ballobhai.ttf"));

            signUpTitle.setCustomTypeFace("fonts/ballobhai.ttf");

            signUpButton.setTypeface(Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/ballobhai.ttf"));

            ImageView imageView=(ImageView)rootView.findViewById(R.id.back_image);
            ImageUtils.loadResourceInto(R.drawable.back_baby,imageView);

            // Created once along with the view, so it survives the view being reused.
            facebookCallbackManager = CallbackManager.Factory.create();
            RelativeLayout btnFb = (RelativeLayout) rootView.findViewById(R.id.btnFB);
            btnFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsTracker.trackScreen("Fb_Clicked");
                    signInWithFacebook();
                }
            });

            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSignUp();
                }
            });

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {

        // Clearing the flag lets RateUsFragment's delayed check show its dialog again.
        RateUsFragment.signUpVisible = false;

            // ADJUST_RESIZE is restored both here and in onStop. While resumed the mode is
            // ADJUST_NOTHING, so the window does not resize when the keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
              super.onPause();
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the rate dialog's delayed check sees that sign-up is on
        // screen.
        RateUsFragment.signUpVisible = true;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public Boolean onBackPressed() {
        // Logs leaving the screen without a signed-in user. Every back press returns true.
        if (UserManager.getCurrentUser() == null) {
            AnalyticsTracker.trackScreen("Sign_back_w/o_login");
        }
        return true;
    }

}
