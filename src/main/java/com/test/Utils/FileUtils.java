/*
 * File helpers for media: naming picture files, building private storage paths, and downloading
 * URLs to disk. Both download paths write into a .temp file beside the target, then rename it to
 * the final extension once it is non-empty. A static set of URLs tracks downloads in progress:
 * markDownloading adds a URL, and the rename of a valid file removes it. downloadFile blocks the
 * calling thread, while DownloadTask does the same work on an AsyncTask and reports through a
 * ResultCallback.
 */
package com.test.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class FileUtils {

    /**
     * Only builds a name and creates nothing on disk: IMG_, then a yyyyMMdd_HHmmss timestamp, then
     * .gif, inside the pictures folder. If the folder is null, new File treats the name as a
     * relative path.
     */
    public static File createImageFile() {
        File imageFile = null;
        try {
            File imageDir = getAppPicturesDir();
            String timeStamp =
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".gif";
            imageFile = new File(imageDir, imageFileName);
        }
        catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return imageFile;
    }

    /**
     * Returns null when external storage is not mounted or when the folder cannot be created.
     */
    private static File getAppPicturesDir(){
        File picturesDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // External storage is available
            picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Baby Rhymes");
            // mkdirs returns false when the folder already exists, so existence is checked before
            // treating that result as a failure.
            if (!picturesDir.mkdirs()) {
                if (picturesDir.exists()) {
                    // Pictures dir already exists
                }
                else {
                    // Pictures dir creation failed
                    if (DisplayUtils.loggingEnabled) {

                    }
                    return null;
                }
            }
        }
        else {
            if (DisplayUtils.loggingEnabled) {

            }
        }
        return picturesDir;
    }

    /**
     * params holds the URL, the target path and the final extension, such as .mp4, and the target
     * path in params[1] is rewritten in place to its .temp form. Example: target
     * /files/video_a.mp4 with type .mp4 downloads to /files/video_a.temp and is then renamed back
     * to /files/video_a.mp4.
     */
    public static void downloadFile(String... params){
            String type = params[2];
            final String url = params[0];
            int count;

            try {
                URL url1 = new URL(url);
                URLConnection connection = url1.openConnection();
                connection.connect();
                InputStream input = new BufferedInputStream(url1.openStream(), 8192);
                // replace changes every occurrence, not just the suffix, and leaves any other
                // extension as it is.
                params[1] = params[1].replace(".png",".temp");
                params[1] = params[1].replace(".mp4",".temp");
                File newFile = new File(params[1]);
                // Removes a stale temp file from an earlier attempt before fresh data is written.
                if(newFile.exists()){
                 if(!newFile.delete()){
                     newFile.delete();
                 }
                }
                if (!newFile.exists()){
                    newFile.createNewFile();
                }
                OutputStream output = new FileOutputStream(params[1]);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total = total + count;
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            }
            catch (Exception e){
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Deletes the partial temp file; a file that cannot be deleted now is removed when
                // the process exits.
                try {
                    File imgFile = new File(params[1]);
                    if (imgFile.exists()) {
                        if(!imgFile.delete()){
                            imgFile.deleteOnExit();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            String outputFile = params[1];
            if(!TextUtils.isEmpty(outputFile)){
                File newFile = new File(outputFile);
                String orgFile = outputFile.replace(".temp",type);
                File newFileOrg = new File(orgFile);
                // Renames only a non-empty temp file, and only then drops the URL from the active
                // set.
                if (isValidFile(outputFile)) {
                    newFile.renameTo(newFileOrg);
                    unmarkDownloading(url);

                }
            }


    }

    /**
     * Async form of downloadFile: download runs on the background thread and publishes progress,
     * and finishDownload runs on the main thread. The type and url fields set in download are read
     * later in finishDownload. Subclasses can follow progress through onDownloadProgress.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {

        ResultCallback callback;
        String type;
        String url;
        public DownloadTask(ResultCallback callback){
            this.callback = callback;
        }

        protected String download(String... params) {
           type = params[2];
           url = params[0];
            int count;

                try {
                    URL url1 = new URL(params[0]);
                    URLConnection connection = url1.openConnection();
                    connection.connect();
                    int lenghtOfFile = connection.getContentLength();
                    InputStream input = new BufferedInputStream(url1.openStream(), 8192);
                    params[1] = params[1].replace(".png",".temp");
                    params[1] = params[1].replace(".mp4",".temp");
                    File newFile = new File(params[1]);
                    if(newFile.exists()){
                        if(!newFile.delete()){
                            newFile.deleteOnExit();
                        }
                    }
                    if (!newFile.exists()){
                        newFile.createNewFile();
                    }
                    OutputStream output = new FileOutputStream(params[1]);
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total = total + count;
                        // Progress is a whole percentage of the reported content length; for
                        // example 512 of 2048 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                catch (Exception e){
                    // Failure is reported on the main thread through a Handler, because this code
                    // runs on the background thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("UI thread", "I am the UI thread");
                            if(callback != null){
                                callback.onResult(DisplayUtils.FetchStatus.FAIL, null);
                            }
                        }
                    });
                    Log.e("ErrorDownload: ", e.getMessage());
                    try {
                        File imgFile = new File(params[1]);
                        if (imgFile.exists()) {
                            if(!imgFile.delete()){
                              imgFile.deleteOnExit();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning null makes finishDownload do nothing, so FAIL is the only callback
                    // for this run.
                    return null;
                }
            return params[1];
            }

        protected void finishDownload(String outputFile){
            if(!TextUtils.isEmpty(outputFile)){
                File newFile = new File(outputFile);
                String orgFile = outputFile.replace(".temp",type);
                File newFileOrg = new File(orgFile);
                if (FileUtils.isValidFile(outputFile)) {
                    boolean result = newFile.renameTo(newFileOrg);
                    unmarkDownloading(url);

                    // A failed rename sends no callback at all. SUCCESS passes the renamed path.
                    if (result) {
                        if(callback != null) {
                            callback.onResult(DisplayUtils.FetchStatus.SUCCESS, orgFile);
                        }
                    }
                }
            }
        }

        /**
         * Empty hook, called on the main thread with the percentage text; override it to show
         * progress.
         */
        protected void onDownloadProgress(String... params){}

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String file) {
            finishDownload(file);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected void onProgressUpdate(String... params) {
            onDownloadProgress(params);
        }
    }

    /**
     * The set is a plain HashSet with no locking.
     */
    public static boolean isDownloading(String url){
        return activeDownloads != null && activeDownloads.contains(url);
    }

    /**
     * Created on the first markDownloading call; null means nothing has been marked yet.
     */
    private static HashSet<String> activeDownloads;

    public static void markDownloading(String url){
        if(activeDownloads == null){
            activeDownloads = new HashSet<>();
        }
        // A duplicate URL is stored once, so one unmark clears a URL that was marked twice.
        activeDownloads.add(url);
    }
    public static void unmarkDownloading(String url){
        if(activeDownloads != null){
            activeDownloads.remove(url);
        }
    }

    public static String getVideoPath(String baseName){
        Context context = AnalyticsApplication.appContext;
        // Example: baseName abc gives <files dir>/video_abc.mp4, with the leading slash resolved
        // under the files directory.
        String path = "/video_" + baseName + ".mp4";
        return new File(context.getFilesDir(), path).getPath();
    }

    public static String getStickerPath(String baseName){
        Context context = AnalyticsApplication.appContext;
        // Same layout as getVideoPath, with a sticker_ prefix and a .png suffix.
        String path = "/sticker_" + baseName + ".png";
        return new File(context.getFilesDir(), path).getPath();
    }

    public static boolean isValidFile(String path){
        if(!TextUtils.isEmpty(path)){
            File f = new File(path);
            // Zero-length files count as invalid, which is how a download that wrote nothing is
            // rejected.
            return f.exists() && f.length() > 0;
        }
        return false;
    }

    public static void deleteFile(String path){
        // Only non-empty files are deleted, so a missing or empty file is left alone; a file that
        // cannot be deleted now is removed at process exit.
        if(isValidFile(path)){
            File f = new File(path);
            if(!f.delete()){
                f.deleteOnExit();
            }
        }
    }

}
