/*
 * Shrinks an image into the cache directory, uploads it, and then reports or uses the uploaded
 * file's address. compressImage scales the image and re-encodes it as JPEG, and keeps the result
 * only if it is smaller than the source. Both upload methods fall back to the source file
 * otherwise. uploadImage passes the address to a callback, while submitArticle writes it into the
 * article JSON and then hands the article to a post task. Work runs on AsyncTask's thread pool, so
 * several uploads may run at once.
 */
package com.test.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.test.task.QaPostTask;
import com.test.task.ShortPostTask;

// picture uploader for articles and qa
public class ArticleImageUploader {

    /**
     * compression picks the size cap and the JPEG quality. A value of 2 or more keeps up to 1080
     * px and 1 halves the side. A value of 0 or below divides the side by three when it is above
     * 900 px, and by two otherwise. Example: side 3000 with compression 0 gives min(1080, 1000) =
     * 1000 at quality 75; with 2 it gives 1080 at quality 85. Returns null when the result is not
     * smaller or when anything fails.
     */
    public static File compressImage(final String path, final int compression) {
        File compressed = null;
        int[] imageSize = MainThread.getImageSize(path);
        if (imageSize != null && imageSize.length != 0) {
            // Only the first entry of the size array is used as the side to scale from.
            int maxSide = imageSize[0];
            int maxSize = Math.min(1080, maxSide);
            if (compression < 2 && compression > 0) {
                maxSize = Math.min(1080, maxSide / 2);
            }
            if (compression < 1) {
                if (maxSide > 900) {
                    maxSize = Math.min(1080, maxSide / 3);
                } else {
                    maxSize = Math.min(1080, maxSide / 2);
                }
            }
            Bitmap bitmap = ImageUtils.loadResizedBitmap(path, maxSize, false, true);
            if (!TextUtils.isEmpty(path)) {
                try {
                    compressed = new File(AnalyticsApplication.appContext.getCacheDir() +
                            File.separator + "ARTICLE_" + System.currentTimeMillis() + ".jpeg");
                    long originalFileLength = new File(path).length();
                    MainThread.compressBitmap(bitmap, compressed.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 75 + compression * 5);
                    long fileLength = compressed.length();
                    // A compressed copy that is not smaller than the original is deleted, so the
                    // caller falls back to the original file.
                    if (compressed.exists() && fileLength < originalFileLength) {
                        return compressed;
                    }
                    else {
                        compressed.delete();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void uploadImage(final String path,
                                   final ResultCallback callback,
                                   final int compression,
                                   final String url){
        new AsyncTask<Void, Void, Object>() {
            private File compressed = null;
            String fileUrl = null;

            @Override
            protected Object doInBackground(Void... params) {
                // An empty path returns without uploading; fileUrl stays null, so onPostExecute
                // reports FAIL.
                if (TextUtils.isEmpty(path)) {
                    return new JSONObject();
                }
                String result;
                compressed = compressImage(path, compression);
                // Falls back to the original file when compression produced nothing.
                String actualPath =  compressed != null && compressed.exists() ?  compressed.getAbsolutePath() : path;

                result = ApiClient.uploadPicture(url, actualPath);
                if (result == null) {
                    if (compressed != null && compressed.exists()) {
                        compressed.delete();
                    }
                    return null;
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("data")){
                            JSONObject data = jsonObject.optJSONObject("data");
                            // optString yields an empty string for a missing key, so the address
                            // is empty only when both parts are missing or empty.
                            String fileUrl = data.optString("image_pre") + data.optString("image_name");
                            if (!TextUtils.isEmpty(fileUrl)){
                                // Stored in the task field for onPostExecute; the compressed copy
                                // is kept on success.
                                this.fileUrl = fileUrl;
                                return result;
                            }
                        }
                        if (compressed != null && compressed.exists()) {
                            compressed.delete();
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
               // Runs on the main thread; success is decided by fileUrl alone, not by the returned
               // object.
               if (fileUrl != null){
                   if (callback != null){
                       callback.onResult(DisplayUtils.FetchStatus.SUCCESS, fileUrl);
                   }
               }
                else {
                   if (callback != null){
                       callback.onResult(DisplayUtils.FetchStatus.FAIL, null);
                   }
               }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    public static void submitArticle(final JSONObject articleData, final ResultCallback callback, final int type){
        new AsyncTask<Void, Void, Object>() {
            private File compressed = null;
            String fileUrl = "";

            @Override
            protected Object doInBackground(Void... params) {
                JSONObject subdata = articleData.optJSONArray("subData").optJSONObject(0);
                // Only the limg path of the first subData entry is uploaded.
                String imagePath = subdata.optString("limg");
                if (TextUtils.isEmpty(imagePath)) {
                    // A non-null empty result still lets onPostExecute post the article, so an
                    // article without an image is posted as it is.
                    return new JSONObject();
                }
                String result;
                // Fixed compression level 2 means sides up to 1080 px at JPEG quality 85.
                compressed = ArticleImageUploader.compressImage(imagePath, 2);
                String actualPath =  compressed != null && compressed.exists() ?  compressed.getAbsolutePath() : imagePath;
                result = ApiClient.uploadPicture(ApiPaths.saveImagePath, actualPath);
                if (result == null) {
                    if (compressed != null && compressed.exists()) {
                        compressed.delete();
                    }
                    return null;
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("data")){
                            JSONObject data = jsonObject.optJSONObject("data");
                            String fileUrl = data.optString("image_pre") + data.optString("image_name");
                            if (TextUtils.isEmpty(fileUrl)){
                                if (compressed != null && compressed.exists()) {
                                    compressed.delete();
                                }
                                return null;
                            }
                            else {
                                // Writes the uploaded address into the article JSON in place, so
                                // the post task below sends it.
                                subdata.put("img", fileUrl);
                                return result;
                            }
                        }
                        else {
                            if (compressed != null && compressed.exists()) {
                                compressed.delete();
                            }
                            return null;
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null ){
                    // type 0 posts through ShortPostTask and type 1 through QaPostTask; any other
                    // type posts nothing and calls no callback.
                    if(type == 0) {
                        ShortPostTask.execute("api/v1/createarticle", articleData, callback);
                    }
                    else if (type == 1) {
                       QaPostTask.execute(articleData, callback);
                    }
                }
                else {
                  // callback is called here without a null check, so callers must pass one.
                  callback.onResult(DisplayUtils.FetchStatus.FAIL, null);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
}
