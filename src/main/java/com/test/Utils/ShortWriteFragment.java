/*
 * Screen for writing a short post with a title, a description and one optional image, either new
 * or editing a draft given to newInstance. onCreateView builds or reuses the view and fills it
 * from the draft; the image button toggles between picking and removing, tracking imageUrl and
 * imageChanged. submitArticle validates the text, packs a JSON payload and hands it to
 * ArticleImageUploader, and the callback restores the button, resets the form on success and
 * closes the screen. submitting blocks repeat submits while a request is out, and posted decides
 * whether leaving logs a failure event.
 */
package com.test.Utils;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.BaseActivity;
import com.test.Fragments.BaseFragment;
import com.test.Fragments.MultiImageFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Utils.events.EventManager;
import com.test.choice.Post;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortWriteFragment extends BaseFragment implements View.OnClickListener {

    private EditText titleField;
    private EditText descriptionField;
    private TextView selectImageButton;
    private TextView viewPhotoButton;
    private ProgressBar loader;
    private TextView postButton;
    private TextView backButton;
    private View rootView;

    /**
     * First picked item from the picker, or the draft's sub image; null when no image is attached.
     */
    private String imageUrl;
    /**
     * Sent as temp_id; renewed on each fresh view and after a successful post.
     */
    private String tempId;
    private boolean posted = false;
    private boolean hasDraft;
    private JSONObject draftJson;
    private boolean submitting;
    /**
     * Set when the user picks or removes an image; decides whether subData mentions the image at
     * all.
     */
    private boolean imageChanged = false;
    /**
     * Parsed from draftJson in onCreateView; its ids are added to the payload when editing.
     */
    Post article;

    public static ShortWriteFragment newInstance(JSONObject jsonObject) {
        ShortWriteFragment fragment = new ShortWriteFragment();
        if(jsonObject!=null) {
            fragment.setDraft(jsonObject);
        }
        return fragment;
    }

    /**
     * Joins current milliseconds with a random int, e.g. 1000 and -7 give "1000-7"; a negative int
     * leaves a minus sign in the id.
     */
    public static String generateTempId(){
       int number = new Random().nextInt();
       return ""+System.currentTimeMillis()+number;
    }

    /**
     * Only stores the JSON; it is parsed into article when the view is first created.
     */
    private void setDraft(JSONObject draft) {
        this.draftJson = draft;
        hasDraft = true;
    }


    private void submitArticle() {
        // Ignores taps while a submit is in flight; the callback clears the flag.
        if (submitting)
            return;
        AnalyticsTracker.trackEvent("article", "next_click", "");
        String title = titleField.getText().toString();
        String des = descriptionField.getText().toString();

        if (TextUtils.isEmpty(title)) {
            DisplayUtils.showLongToast("Please enter your title");
            AnalyticsTracker.trackEvent("A_P_Failed", "text size 0", "AP");
            return;
        }
        // Titles need at least six characters: "Hello" (5) is rejected, "Hello!" passes.
        if (title.length() <= 5) {
            AnalyticsTracker.trackEvent("A_P_Failed", "text size < 5", "AP");
            DisplayUtils.showLongToast("Please enter little more details to your title");
            return;
        }
        if (TextUtils.isEmpty(des)) {
            DisplayUtils.showLongToast("Please enter some description");
            AnalyticsTracker.trackEvent("A_P_Failed", "des text size 0", "AP");
            return;
        }
        // Descriptions need at least eleven characters.
        if (des.length() <= 10) {
            AnalyticsTracker.trackEvent("A_P_Failed", "des text size < 5", "AP");
            DisplayUtils.showLongToast("Please enter little more details to your description");
            return;
        }
        // Normally already set in onCreateView; this covers an empty id.
        if (TextUtils.isEmpty(tempId)) {
            tempId = generateTempId();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("image", imageUrl);
            jsonObject.put("temp_id", tempId);
            JSONObject subData = new JSONObject();
            // limg carries a newly picked image, and img goes empty when a draft's image was
            // removed; an untouched image sends neither key.
            if(!TextUtils.isEmpty(imageUrl) && imageChanged) {
                subData.put("limg", imageUrl);
            }
            else if(imageChanged && hasDraft) {
                subData.put("img", "");
            }
            // Needs a parsed draft; adds the post id, its user's id and the sub id to the payload.
            if(hasDraft && article!=null) {
                jsonObject.put("id", article.getPostId());
                jsonObject.put("db", article.getUser().getUserId());
                subData.put("id", article.getSubId());
            }
            subData.put("des", des);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(subData);
            jsonObject.put("subData",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DisplayUtils.hideKeyboard(titleField);
        // The loader replaces the post button until the callback runs.
        submitting = true;
        loader.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.GONE);
        ArticleImageUploader.submitArticle(jsonObject, createSubmitCallback(), 0);
    }

    private ResultCallback createSubmitCallback(){
        return new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object result) {
                // Runs for every status, so the button always comes back; statuses other than FAIL
                // and SUCCESS change nothing else.
                submitting = false;
                loader.setVisibility(View.GONE);
                postButton.setVisibility(View.VISIBLE);
                // The reply may come after the user left this screen, so resources are read
                // through the app context, not the fragment.
                if(status.equals(DisplayUtils.FetchStatus.FAIL)){
                    // The form is left intact so the user can tap again.
                    postButton.setText(AppContext.getContext().getString(R.string.art_retry));
                }else if(status.equals(DisplayUtils.FetchStatus.SUCCESS)){
                    DisplayUtils.showLongToast(AppContext.getContext().getString(R.string.success_message));
                    // A fresh tempId keeps a later post from reusing this id. Setting posted stops
                    // onBackPressed from logging a failure.
                    tempId = generateTempId();
                    titleField.setText("");
                    descriptionField.setText("");
                    selectImageButton.setText(AppContext.getContext().getString(R.string.art_add_photos));
                    selectImageButton.setTextColor(AppContext.getContext().getResources().getColor(R.color.black_o_80));
                    viewPhotoButton.setVisibility(View.GONE);
                    imageUrl = null;
                    posted = true;
                    EventManager.getInstance().post(AppEvents.SHORTS_CHANGED);
                    // The screen closes only while it is still shown and the app context is a
                    // BaseActivity.
                    if(isAdded() && AppContext.getContext() instanceof BaseActivity) {
                        ((BaseActivity) AppContext.getContext()).onBackPressed();
                    }
                }
            }
        };
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.fp_back_button:
                getActivity().onBackPressed();
                break;

            case R.id.post_article:
                submitArticle();
                break;

            case R.id.af_view_photo:
                // Opens the viewer only when an image is attached.
                if (!TextUtils.isEmpty(imageUrl))
                    AppContext.showFragment(MultiImageFragment.newInstance(imageUrl, false), true, true);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        AnalyticsTracker.trackPageView("PostArticleScreen");
        //Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_article, container, false);
            titleField = (EditText) rootView.findViewById(R.id.question);
            descriptionField = (EditText) rootView.findViewById(R.id.description);
            selectImageButton = (TextView) rootView.findViewById(R.id.select_image);
            viewPhotoButton = (TextView) rootView.findViewById(R.id.af_view_photo);
            postButton = (TextView) rootView.findViewById(R.id.post_article);
            backButton = (TextView) rootView.findViewById(R.id.fp_back_button);
            loader = (ProgressBar) rootView.findViewById(R.id.fpa_loader);
            if (loader != null) {
                loader.setIndeterminate(true);
                loader.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.md_blue_grey_600, null), PorterDuff.Mode.SRC_IN);
            }
            // Each fresh view starts with a new temp id.
            tempId = generateTempId();
            // The title is filled from the post's getType() value and the description from its sub
            // description.
            if(hasDraft && draftJson!=null) {
                article  = new Post(draftJson);
                titleField.setText(article.getType());
                descriptionField.setText(article.getSubDescription());
                // A draft image shows in remove mode; imageChanged stays false, so resubmitting
                // without touching it sends no image key.
                if(!TextUtils.isEmpty(article.getSubImage())) {
                    imageUrl = article.getSubImage();
                    selectImageButton.setText(getString(R.string.art_remove_photos));
                    selectImageButton.setTextColor(getResources().getColor(R.color.black_o_50));
                    viewPhotoButton.setVisibility(View.VISIBLE);
                }
            }


        } else {
            // A reused view may still sit in its old container and must be detached before it is
            // returned, or adding it to the new one fails.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // With no image it opens the picker; otherwise it removes the image.
        rootView.findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrl == null) {
                    DisplayUtils.hideKeyboard(titleField);
                    DisplayUtils.hideKeyboard(descriptionField);
                    AppContext.pickImages(new ResultCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(DisplayUtils.FetchStatus status, Object result) {
                            // Only the first item is used; a non-list or empty result leaves the
                            // image unset.
                            if (result instanceof ArrayList && ((ArrayList) result).size() > 0) {
                                imageUrl = (String) ((ArrayList) result).get(0);
                                selectImageButton.setText(getString(R.string.art_remove_photos));
                                imageChanged = true;
                                selectImageButton.setTextColor(getResources().getColor(R.color.black_o_50));
                                viewPhotoButton.setVisibility(View.VISIBLE);
                            }
                            // Called whatever the result, including an empty pick.
                            getActivity().onBackPressed();
                        }
                    });
                } else {
                    selectImageButton.setText(getString(R.string.art_add_photos));
                    selectImageButton.setTextColor(getResources().getColor(R.color.black_o_80));
                    viewPhotoButton.setVisibility(View.GONE);
                    imageUrl = null;
                    // Marks the removal so a draft submit sends img as empty.
                    imageChanged = true;
                }
            }
        });

        // Post, back and view-photo clicks route to onClick by view id.
        postButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPhotoButton.setOnClickListener(this);

        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String title = s.toString();

            }
        });

        titleField.requestFocus();
        return rootView;
    }

    @Override
    public void onPause() {
        // RateUsFragment.signUpVisible is true only while this screen is resumed.
        RateUsFragment.signUpVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        RateUsFragment.signUpVisible = true;
        super.onResume();
    }



    @Override
    public Boolean onBackPressed() {
        // A successful submit sets posted before closing, so only leaving without posting logs the
        // title as a failure.
        if(!posted){
            AnalyticsTracker.trackEvent("A_P_Failed_back", ""+titleField.getText().toString(), "AP");
        }
        return super.onBackPressed();
    }
}
