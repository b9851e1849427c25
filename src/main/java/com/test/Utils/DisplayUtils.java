/*
 * Static helpers for the app: dp and pixel conversion, date and device-info text, toasts and
 * keyboard hiding, share, feedback and store intents, and extracting YouTube video ids from URLs.
 * Most of them take their Context from AppContext.getContext(), which must be available before
 * they run. Persistent state sits in the private "babyRhyme" preferences, where the save/load
 * pairs round-trip LaunchActivity.favoriteVideoIds and YoutubeFetchTask.videoCache, the latter as
 * one JSON string. The two icon typeface fields stay null until their load method has run.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DisplayUtils {


    /**
     * Public and mutable switch for the debug logs written here and in YoutubeFetchTask.
     */
    public static boolean loggingEnabled = true;

    /**
     * Convert pixels to dp
     */
    public static float pxToDp(float px) {
        Resources resources = AppContext.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale against a 160 dpi baseline, so at 480 dpi 90 px becomes 30
        // dp. The result is not rounded.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: at density 1.5, 15
     * dp gives 22.5, which is returned as 22.
     */
    public static int dpToPx(int dp) {
        Resources resources = AppContext.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * get version code
     */
    public static int getAppVersionCode(Context context) {
        // NameNotFoundException is rethrown unchecked, so getDeviceInfo and sendFeedback can fail
        // at runtime without declaring it.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Formats as two-digit day/month/year in the default locale and time zone. A value of 0 is
     * treated as no date and returns an empty string.
     */
    public static String formatDate(long dateTime) {
        if (dateTime == 0)
            return "";
        String date = "";
        final Date dateTime1 = new Date(dateTime);
        Format simpleFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long currentTimeTs = calendar.getTimeInMillis();
        date = (String) DateUtils.getRelativeTimeSpanString(dateTime, currentTimeTs, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        date = simpleFormat.format(dateTime1);
        return date;
    }

    /**
     * send feedback action
     */
    public static void sendFeedback() {

        // SENDTO with a mailto: URI offers only apps that handle email, and the subject is
        // URL-encoded to fit in the URI query.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        String uriText =
                "mailto:" + "feedback@app-site.example" +
                        "?subject=" + URLEncoder.encode("Feedback: Android");
        Uri uri = Uri.parse(uriText);
        send.setData(uri);

        // The body is prefilled with getDeviceInfo() plus two newlines.
        String infoText = getDeviceInfo();
        infoText += "\n\n";

        if (infoText != null) {
            send.putExtra(Intent.EXTRA_TEXT, infoText);
        }

        // An ActivityNotFoundException from starting the chooser becomes a short toast.
        try {
            AppContext.getContext().startActivity(Intent.createChooser(send, "Send feedback via"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(AppContext.getContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * A null bitmap only shows a toast. Otherwise the Facebook SDK is initialised before the
     * content is built, and a dialog bound to the given activity shares the photo with a fixed
     * hashtag. AUTOMATIC mode lets the SDK choose how the dialog is presented.
     */
    public static void shareBitmapToFacebook(Bitmap bitmap,Activity context){
        if(bitmap == null) {
            Toast.makeText(context,"Image not found",Toast.LENGTH_SHORT).show();
            return;
        }
        FacebookSdk.sdkInitialize(AppContext.getContext());
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
         SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#brightnest"+"#HappyNewYear").build())
                .build();
        ShareDialog facebookDialog = new ShareDialog(context);
        facebookDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Does nothing when the view or the global context is null. Otherwise it hides the keyboard
     * for the window the view is attached to.
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;

        if (AppContext.getContext() != null) {

            InputMethodManager inputMethodManager =
                    (InputMethodManager) AppContext.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shares a JPEG snapshot of the view together with the text. A null view, or an IOException
     * while capturing or saving, falls back to text/plain with only the text. Every call
     * overwrites the same cache file.
     */
    public static void shareViewImage(View view, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        if (view != null) {
            try {
                Uri uri = saveViewBitmap(view, "postBitmap.jpeg");
                // A null URI means nothing was captured. Throwing here sends it to the same
                // text-only fallback as a write failure.
                if (uri == null) throw new IOException("Bitmap is null, may be view is too large.");

                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                sendIntent.setType("text/plain");
                e.printStackTrace();
            }
        } else {
            sendIntent.setType("text/plain");
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        AppContext.getContext().startActivity(Intent.createChooser(sendIntent, "Share Via:"));
    }

    /**
     * Linkifies only those matches of CustomLinkify.WEB_URL_PATTERN that contain .com, .in, .org
     * or .net. These are substring tests, so example.info passes through .in. Each link's callback
     * ignores its status and result and passes the url to DeepLinkRouter.handleDeepLink with null.
     * Links use the view's default link colour.
     */
    public static void linkifyWebLinks(TextView tv){
        final String weblinks = tv.getText().toString();
        Pattern webLinksPattern = Pattern.compile(CustomLinkify.WEB_URL_PATTERN.pattern());
        Matcher m = webLinksPattern.matcher(weblinks);
        while (m.find()) {
            int linkStart = m.start();
            int linkEnd = m.end();
            // An exception on one match is swallowed and the scan goes on to the next match.
            try {
                final String url = weblinks.substring(linkStart,linkEnd);
                if(url!=null && (url.contains(".com") || url.contains(".in") || url.contains(".org") || url.contains(".net"))){
                    CustomLinkify.linkify(tv, url, linkStart, linkEnd, new ResultCallback() {
                        @Override
                        public void onResult(FetchStatus status, Object result) {
                            DeepLinkRouter.handleDeepLink(url,null);
                        }
                    }, tv.getLinkTextColors().getDefaultColor());
                }
            }catch (Exception e){}
        }

    }

    /**
     * Records a "share" screen with AnalyticsTracker, then opens a chooser for plain text with a
     * fixed subject and a message that ends with link. Any failure to start it is ignored.
     */
    public static void shareAppInvite(String link){

        //share via other apps
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        AnalyticsTracker.trackScreen("share");
        try {
            Intent Shareintent = new Intent(android.content.Intent.ACTION_SEND);
            Shareintent.setType("text/plain");
            Shareintent.putExtra(Intent.EXTRA_SUBJECT, "Share With Friends");
            // Add data to the intent, the receiving app will decide
            // what to do with it.
            Shareintent.putExtra(Intent.EXTRA_TEXT, "BrightNest, Making parenting easy\n\nInstall BrightNest http://app-site.example/mobile\n\nA must have application for every parent "+link);
            AppContext.getContext().startActivity(Intent
                    .createChooser(Shareintent, "Share via "));
        } catch (Exception e) {

        }

    }

    /**
     * Null gives false. Otherwise the whole text must match the platform EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns a snapshot of the view taken from its drawing cache, which can be null. Focus and
     * pressed state are cleared first so they don't show in the image.
     */
    private static Bitmap captureView(View view) {

        view.clearFocus();
        view.setPressed(false);

        final boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        final int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero colour is destroyed, so buildDrawingCache redraws
        // it with the transparent background.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        Bitmap bitmap = null;

        if (cacheBitmap == null) {
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
        } else {
            // The bitmap is copied because destroyDrawingCache recycles the cache bitmap. The
            // saved cache settings are then restored.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }

        return bitmap;
    }

    private static Uri saveViewBitmap(View view, String fileName) throws IOException {
        Bitmap bitmap = captureView(view);
        File file = new File(AppContext.getContext().getExternalCacheDir(), fileName);

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        Uri uri = null;

        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        fileOutputStream.close();
        return uri;
    }

    /**
     * This returns the current user id and device info such as
     * manufacturer, brand, model, app version code and SDK version
     */
    public static String getDeviceInfo() {

        int verCode = getAppVersionCode(AppContext.getContext());

        String build = "";

        // "User id:" is left blank when UserManager has no current user. The second line lists the
        // build fields, PRODUCT included, in brackets separated by " | ", for example [maker |
        // brand | product | model | 12 | 30]. A RuntimeException from getAppVersionCode propagates
        // out of this method.
        build += "User id:" + ((UserManager.getCurrentUser() == null) ? "" : UserManager.getCurrentUserId());
        /* Device details, app version code and SDK version */
        build += "\n[" + Build.MANUFACTURER + " | " + Build.BRAND + " | "
                + Build.PRODUCT + " | " + Build.MODEL +
                " | " + verCode + " | " + Build.VERSION.SDK_INT + "]";
        return build;
    }

    /**
     * Sends the image straight to the fixed target package with a preset caption and no chooser.
     * filePath goes through Uri.parse unchanged. If that package is missing, a long toast is shown
     * instead.
     */
    public static void shareImageToWhatsapp(String filePath) {
        Uri imageUri = Uri.parse(filePath);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT,"Happy New Year, Create Greeting and watch offline Rhymes");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.setType("image/jpeg");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try{
            AppContext.getContext().startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            showLongToast("Whatsapp have not been installed.");
        }
    }
    public static Typeface musicIconTypeface;
    /**loads the music icon font from assets*/
    public static void loadMusicIconFont(){
        // Each call creates a new Typeface and replaces the field. The "memory" log tag marks that
        // allocation.
        if (loggingEnabled) Log.d("memory", " setTypeface: createFromAsset");

        musicIconTypeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/icon_music.ttf");
    }

    public static void showLongToast(String s) {

        Toast.makeText(AppContext.getContext(), s, Toast.LENGTH_LONG).show();
    }

    public static Typeface appIconTypeface;
    /**loads the app icon font from assets*/
    public static void loadAppIconFont(){
        if (loggingEnabled) Log.d("memory", " setTypeface: createFromAsset");

        appIconTypeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/goparento_icon.ttf");
    }

    public static void showShortToast(String s) {
        Toast.makeText(AppContext.getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every key this class persists (fav_rhymes, detail_map and toRemind) lives in this private
     * file.
     */
    public static SharedPreferences getAppPreferences() {
        return AppContext.getContext().getSharedPreferences("babyRhyme", Context.MODE_PRIVATE);
    }

    /**
     * For id 42 the text ends with ApiClient.baseUrl + "getquestion/42". The id is inserted
     * without encoding.
     */
    public static String buildQuestionShareText(String id) {
        String shareText = "Animated videos for kids,save videos offline ,ask questions and read articles on baby caring in free.\nDownload app "+"http://app-site.example/mobile"+"\n\n"+
                "Have a look to this questions \n"+AppContext.getContext().getResources().getString(R.string.question_share_text) + " " + ApiClient.baseUrl + "getquestion/" + id;
        return shareText;
    }


    /**
     * Status passed to ResultCallback.onResult. YoutubeFetchTask sends SUCCESS, and the callback
     * in linkifyWebLinks ignores the value.
     */
    public enum FetchStatus {
        FAIL,
        SUCCESS,
        ALREADYPRESENT,
        HOLD,
        LOADING,
        REFRESH
    }

    /**
     * Rewrites fav_rhymes from LaunchActivity.favoriteVideoIds with two synchronous commits: the
     * removal first, then the current set.
     */
    public static void saveFavoriteRhymes() {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.remove("fav_rhymes");
        editor.commit();
        editor.putStringSet("fav_rhymes", LaunchActivity.favoriteVideoIds);
        editor.commit();
    }


    /**
     * Parses a Youtube URL into its host part and its video id,
     * which is always 11 characters in length.
     */
    public static String[] extractYoutubeParts(String url){
        // Null is treated as an empty string, which fails the match and leaves both slots null.
        if(url==null) url = "";
        String[] result = {null, null};
        String pattern = "^https?://([^/]+[.])?(youtu(be)?[.])[a-z]{2,3}/(embed/|watch[?]v=|[ev]/|watch[?]feature=player_embedded&v=|[?]feature=player_embedded&v=)?([a-zA-Z0-9_-]{11})($|/|&)";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.matches()) {
            result[0] = matcher.group(2);
            result[1] = matcher.group(5);
        }

        return result;

    }


    /**
     * Null gives null. If the strict parse fails, find() searches anywhere in the text, so URLs
     * without a scheme or with extra parameters, such as
     * youtube.com/watch?feature=share&v=abcdefghijk, still yield the id. Otherwise the result is
     * null.
     */
    public static String extractYoutubeVideoId(String url){
        if(url==null)return null;
        String [] parts = extractYoutubeParts(url);
        //valid youtube url
        if(parts[0]!=null && parts[1] !=null && parts[1].length()==11 && parts[0].contains("youtu")){
            return parts[1];
        }
        String pattern =  "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.find()) {
            return matcher.group(1);
        }
        return null;

    }

    /**
     * Stores all of YoutubeFetchTask.videoCache as one JSON object under detail_map, clearing the
     * old value first.
     */
    public static void saveDetailMap() {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.remove("detail_map");
        editor.commit();
        editor.putString("detail_map", new JSONObject(YoutubeFetchTask.videoCache).toString());
        editor.commit();
    }

    /**
     * Opens PlayStore for this app
     */
    public static void openPlayStore() {
        Context context = AppContext.getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        else
            goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


        try {
            context.startActivity(goToPlayStore);

        } catch (ActivityNotFoundException e) {

            // If nothing handles market: URIs, the same package page is opened over http.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Merges detail_map into videoCache without clearing the cache first, and a missing key reads
     * as "{}". A value that is not an object, or bad JSON, throws, is logged and stops the merge,
     * while entries already added stay.
     */
    public static void loadDetailMap() {
        SharedPreferences settings = getAppPreferences();
        if (settings != null) {
            try {
                final String videoString = settings.getString("detail_map", new JSONObject().toString());
                JSONObject detailMap = new JSONObject(videoString);
                Iterator<String> detailMapKeys = detailMap.keys();
                while(detailMapKeys.hasNext()){
                    String key = detailMapKeys.next();
                    JSONObject value = (JSONObject) detailMap.get(key);
                    YoutubeFetchTask.videoCache.put(key,value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * The set returned by getStringSet must not be modified, so it is copied. With no saved key
     * the set starts empty.
     */
    public static void loadFavoriteRhymes() {
        LaunchActivity.favoriteVideoIds = new HashSet<String>(getAppPreferences().getStringSet("fav_rhymes", new HashSet<String>()));
    }

    /**
     * Tracks the action, shows a hint, opens a fixed store page, then sets toRemind to false with
     * apply(). If the launch throws, toRemind stays unchanged.
     */
    public static void rateApp() {
        AnalyticsTracker.trackRateUs("Now");
        showLongToast("Scroll down to rate 5 stars.");
        AppContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rhymebox.jonnyjonny")));
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.putBoolean("toRemind", false);
        editor.apply();
    }


}
