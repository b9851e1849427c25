/*
 * Lets the signed-in user edit their profile and the kid details, then posts the changes to the
 * server. onActivityCreated binds the views from the layout that onCreateView inflated, then calls
 * setupListeners, which wires the buttons and fills the form from UserManager.getCurrentUser().
 * Picking an image uploads it at once and keeps the returned URL in uploadedImageUrl, and the date
 * picker keeps its choice in dobMillis. saveProfile reads both of these along with the fields. The
 * saving flag is set before the post and cleared by the callback from createUpdateCallback, so a
 * second tap can't send a second request meanwhile.
 */
package com.test.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rhymebox.rain.R;
import com.test.choice.User;
import com.test.task.ShortPostTask;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.ApiPaths;
import com.test.Utils.ArticleImageUploader;
import com.test.Utils.DisplayUtils;
import com.test.Utils.events.EventManager;
import com.test.Utils.ImageUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.TextFormatUtils;
import com.test.Utils.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends BaseFragment {

    /**
     * Inflated in onCreateView and used by onActivityCreated to find every other view, so the view
     * fields stay null until onActivityCreated has run.
     */
    private View rootView;

    ImageButton backButton;
    ImageButton gpsButton;

    TextView saveButton;
    TextView changeImageText;


    EditText nameField;
    EditText blogField;
    EditText aboutField;
    EditText mobileField;
    EditText addressField;
    EditText firstKidNameField;
    EditText emailField;

    ImageButton verificationStatusButton;

    /**
     * True from the moment the edit request is sent until the update callback reports a result;
     * while it is set, saveProfile returns at once.
     */
    private boolean saving;
    /**
     * Milliseconds of the date picked this session; 0 means none was picked, and saveProfile then
     * leaves dob out of the request instead of resending the stored value.
     */
    private long dobMillis = 0;
    /**
     * URL returned by the image upload. It is null until an upload succeeds and is reset to null
     * when a new upload starts, so saveProfile sends profile_img only for an upload that has
     * finished.
     */
    private String uploadedImageUrl;

    TextView kidDobView;

    Spinner genderSpinner;
    Spinner parentGenderSpinner;

    SimpleDraweeView userImage;


    LinearLayout linearLayout;


    /**
     * Wires the click handlers, then copies the current user's stored values into the form; it
     * needs the bound views, so it runs at the end of onActivityCreated.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Date's year argument is counted from 1900
                Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                dobMillis = d.getTime();
                kidDobView.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
            }
        };
        // The picker opens on today's date every time, not on the stored date or the one chosen
        // before.
        kidDobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        changeImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first path in the returned list is used; an empty list or a result that
                // is not a list skips the upload.
                AppContext.pickImages(new ResultCallback() {
                    @Override
                    public void onResult(DisplayUtils.FetchStatus result, Object data) {
                        if(data instanceof ArrayList && ((ArrayList)data).size()>0) {
                            String path = ((ArrayList<String>)data).get(0);

                            // The label shows progress until the upload callback sets it back to
                            // Change Image on success or Add Image on failure.
                            changeImageText.setText("Uploading Image...");
                            uploadedImageUrl = null;
                            ArticleImageUploader.uploadImage(path, new ResultCallback() {
                                @Override
                                public void onResult(DisplayUtils.FetchStatus result, Object data) {
                                    // The upload can finish after the fragment has left the
                                    // screen, so the views and the URL are touched only while it
                                    // is still attached.
                                    if(isAdded() && getActivity() != null) {
                                        if (result.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                                            DisplayUtils.showShortToast("Image uploaded, click on save");
                                            uploadedImageUrl = (String) data;
                                            changeImageText.setText("Change Image");
                                            ImageUtils.loadFrescoImage(userImage, uploadedImageUrl, false);
                                        } else {
                                            DisplayUtils.showShortToast("Unable to upload Image uploaded, Try Again");
                                            changeImageText.setText("Add Image");
                                        }
                                    }
                                }
                            }, 1, ApiPaths.saveUserImagePath);

                            // Shows the picked local file straight away as a preview; a successful
                            // upload then reloads the view from the returned URL.
                            ImageUtils.loadFrescoImage(userImage, path, false);
                        }
                        getActivity().onBackPressed();
                    }
                });
            }

        });


        // Prefill: null values are skipped so the layout's own text stays, and each spinner keeps
        // position 0 unless the stored value matches one of its named options.
        User user = UserManager.getCurrentUser();

        if(user !=null) {
            if(user.getName()!=null){
                nameField.setText(user.getName());
            }
            if(user.getAbout()!=null) {
                aboutField.setText(user.getAbout());
            }
            if(user.getEmail()!=null) {
                emailField.setText(user.getEmail());
            }
            if(user.getBlog()!=null){
                blogField.setText(user.getBlog());
            }
            // Matching ignores case; for example, a stored MALE selects position 1 and Female
            // selects position 2.
            if(user.getChronGender()!=null && user.getChronGender().equalsIgnoreCase("male")) {
                genderSpinner.setSelection(1);
            } else if(user.getChronGender()!=null&&  user.getChronGender().equalsIgnoreCase("female")) {
                genderSpinner.setSelection(2);
            }
            // The literal comes first, so a null gender matches nothing instead of throwing.
            if("mother".equalsIgnoreCase(user.getGender())) {
                parentGenderSpinner.setSelection(1);
            } else if("father".equalsIgnoreCase(user.getGender())) {
                parentGenderSpinner.setSelection(2);
            } else if("relative".equalsIgnoreCase(user.getGender())) {
                parentGenderSpinner.setSelection(3);
            }
            // A dob of 0 or less counts as unset and leaves the view's laid-out text.
            if(user.getDob()>0){
                kidDobView.setText(DisplayUtils.formatDate(user.getDob()));
            }
            if(user.getChronName()!=null) {
                firstKidNameField.setText(user.getChronName());
            }

            if(!TextUtils.isEmpty(user.getImage())) {
                ImageUtils.loadFrescoImage(userImage, user.getImage(), false);
                changeImageText.setText("Change Image");
            } else {
                changeImageText.setText("Add Image");
            }

        }
    }
    /**
     * Validates the form, builds the JSON body and posts it to ApiPaths.editProfilePath. A failed
     * check shows a toast and returns before saving is set, so the user can correct the form and
     * tap again.
     */
    private void saveProfile() {
        if(saving)
            return;

        JSONObject bodyParams = new JSONObject();

        String name = nameField.getText().toString();
        if(TextUtils.isEmpty(name)) {
            DisplayUtils.showShortToast(getResources().getString(R.string.error_on_name));
            return;
        }
        // Clearing the email is refused only when the stored user already has one; a non-empty
        // value must also pass DisplayUtils.isValidEmail.
        String email = emailField.getText().toString();
        if(TextUtils.isEmpty(email)&& !TextUtils.isEmpty(UserManager.getCurrentUser().getEmail()) ) {
            DisplayUtils.showShortToast(getResources().getString(R.string.error_on_email_change));
            return;
        }  if(!TextUtils.isEmpty(email)&& !DisplayUtils.isValidEmail(email)) {
            DisplayUtils.showShortToast(getResources().getString(R.string.error_on_email_not_valid));
            return;
        }

        // All kid fields go into one object, which becomes the single element of the chrn array;
        // the array is sent even when that object ends up empty.
        JSONArray chrnArray = new JSONArray();
        JSONObject chronObject = new JSONObject();
        try {

            // The name passes through TextFormatUtils.DisplayNameFormatter. The other text fields
            // are sent as typed, empty strings included.
            bodyParams.put("name", TextFormatUtils.DisplayNameFormatter.format(name));
            bodyParams.put("about", aboutField.getText().toString());

            bodyParams.put("db", UserManager.getCurrentUser().getUserId());

            bodyParams.put("blog", blogField.getText().toString());
            bodyParams.put("email", email);

            // Position 0 of each spinner means nothing was chosen, so the key is left out;
            // otherwise the item's shown text is sent.
            if(parentGenderSpinner.getSelectedItemPosition()>0) {
                bodyParams.put("gender", parentGenderSpinner.getSelectedItem().toString());
            }
            boolean userChronUpdated = false;
            if(genderSpinner.getSelectedItemPosition()>0) {
                chronObject.put("gender", genderSpinner.getSelectedItem().toString());
                userChronUpdated = true;
            }

            // A kid gender without a kid name is rejected, but a name on its own is accepted.
            if(!TextUtils.isEmpty(firstKidNameField.getText().toString())) {
                chronObject.put("name", firstKidNameField.getText().toString());
            } else if(userChronUpdated) {
                DisplayUtils.showShortToast(getResources().getString(R.string.error_on_child_name));
                return;
            }

            if(UserManager.getCurrentUser().chronId!= null) {
                chronObject.put("id", UserManager.getCurrentUser().chronId);
            }

            if(dobMillis!=0){
                chronObject.put("dob", dobMillis);
            }
            if(uploadedImageUrl != null) {

                bodyParams.put("profile_img", uploadedImageUrl);
            }

            chrnArray.put(chronObject);
            bodyParams.put("chrn", chrnArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set only after every check has passed, just before the request goes out.
        saving = true;

        ShortPostTask.execute(ApiPaths.editProfilePath, bodyParams, createUpdateCallback());
    }


    /**
     * Builds the callback for the edit request. saving is cleared first on every result, so the
     * form can be submitted again even if the fragment has since been detached.
     */
    private ResultCallback createUpdateCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus result, Object data) {
                saving = false;
                if(isAdded() && getActivity()!=null) {
                    if (result.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        DisplayUtils.showShortToast(getResources().getString(R.string.profile_updated));
                        // The response text is parsed as JSON, its data object replaces the stored
                        // user, and PROFILE_UPDATED is posted through EventManager. If the text
                        // can't be parsed, the error is printed and the screen still closes.
                        if (data != null) {
                            try {
                                JSONObject response = new JSONObject((String) data);
                                JSONObject user = response.optJSONObject("data");
                                UserManager.saveUser(user);
                                EventManager.getInstance().post(AppEvents.PROFILE_UPDATED);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        getActivity().onBackPressed();
                    } else if (result.equals(DisplayUtils.FetchStatus.FAIL)) {
                        DisplayUtils.showShortToast(getResources().getString(R.string.profile_not_updated));
                    }
                }
            }
        };
    }


    private void onViewsBound() {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resizes the window when the keyboard opens, so the lower fields stay reachable.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_ADJUST_RESIZE);

        backButton = (ImageButton) rootView.findViewById(R.id.fep_close_button);
        saveButton = (TextView) rootView.findViewById(R.id.fep_save_button);
        nameField = (EditText) rootView.findViewById(R.id.fep_user_name);
        blogField = (EditText) rootView.findViewById(R.id.fep_user_id);
        aboutField = (EditText) rootView.findViewById(R.id.fep_about);
        mobileField = (EditText) rootView.findViewById(R.id.fep_mobile_number);
        verificationStatusButton = (ImageButton) rootView.findViewById(R.id.fep_mob_verfication_status);
        changeImageText= (TextView) rootView.findViewById(R.id.chang_image_text);
        addressField = (EditText) rootView.findViewById(R.id.fep_address);
        gpsButton = (ImageButton) rootView.findViewById(R.id.fep_gps);
        firstKidNameField = (EditText) rootView.findViewById(R.id.fep_first_kid_name);
        kidDobView = (TextView) rootView.findViewById(R.id.fep_first_kid_dob);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fep_linear_layout);
        genderSpinner = (Spinner) rootView.findViewById(R.id.fep_user_gender);
        parentGenderSpinner = (Spinner) rootView.findViewById(R.id.fep_parent_gender);
        emailField = (EditText) rootView.findViewById(R.id.fep_email);
        userImage = (SimpleDraweeView)rootView.findViewById(R.id.user_image_edit_profile);
        setupListeners();
        onViewsBound();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the container adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        return rootView;

    }
}
