/*
 * Wraps one shared OkHttpClient for the app's HTTP calls to the backend at baseUrl. The blocking
 * helpers (get, getJson, post, postJson, the uploads and fetchUrl) build a URL, mostly add the
 * RequestHeaders headers, and run in executeRequest or executeSync, returning the body as a String
 * or null; because OkHttp's execute blocks, Android requires them off the main thread. enqueueGet
 * and getAsync run the request in the background through enqueue and report to ApiCallback on the
 * main thread through MainThread.post. Every client comes from getClient, and the longer-timeout
 * variants are derived from it.
 */
package com.test.Utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Receives results of queued requests with the requestId given to enqueueGet; enqueue posts
     * both methods to the main thread, but enqueueGet's empty-URL error is delivered directly on
     * the calling thread.
     */
    public static interface ApiCallback {
        public void onSuccess(int requestId, String responseBody);
        public void onError(int requestId,  Exception error);
    }

    /**
     * Prefix for relative paths in resolveUrl, fetch and uploadPicture; it is public and mutable,
     * so changing it redirects later requests, and it ends in a slash, which is why a path's
     * leading slash is dropped before joining.
     */
    public static String baseUrl =  "https://backend.example/";
    /**
     * Built lazily; read it only through getClient.
     */
    private static OkHttpClient client;
    /**
     * Content type of every JSON body built in postJsonWithHeaders.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");


    /**
     * An absolute URL comes back untouched; anything else loses one leading slash, gets # and
     * spaces percent-encoded and is appended to baseUrl. Example: "/feed #1" becomes "feed #1",
     * then "feed %231", then "feed%20%231", giving baseUrl + "feed%20%231". Encoding # keeps it
     * from being read as a fragment marker that would cut off the path.
     */
    protected static String resolveUrl(String url) {
        if(url.startsWith("http") || url.startsWith("https")) {
            return url;
        }
        if(url.startsWith("/")){
            url = url.substring(1);
        }
        //replace # with %23.
        url=url.replaceAll("#","%23");
        //replace spaces with %20.
        url=url.replace(" ", "%20");
        return baseUrl + url;
    }

    public static String fetch(String url, int type, JSONObject postObject) {
        URL currentUrl = null;
        try {
            if(url.contains("www.googleapis.com")) {
                currentUrl = new URL(url);
            } else if (!url.startsWith(baseUrl)) {
                String appendUrl = url;
                if (url.startsWith("/")) {
                    appendUrl = url.replaceFirst("/", "");
                }
                currentUrl = new URL(baseUrl + appendUrl);
            } else {
                currentUrl = new URL(url);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        String response = null;
        if (type == 1) {
            response = get(currentUrl.toString());
        } else if (type == 2) {
            postObject = postObject == null ? new JSONObject() : postObject;
            response = postJson(currentUrl.toString(), postObject, false);
        } else {
            if(DisplayUtils.loggingEnabled) {
                Log.d(EventNames.api, "response : " + response);
            }
        }
        return response;
    }

    /**
     * Sends the file as the multipart field "picture"; a URL not starting with "http" is joined to
     * baseUrl as it is, without resolveUrl's slash stripping or encoding.
     */
    public static String uploadPicture(String url, String filePath) {
        if(url == null) {
            return null;
        }
        if(!url.startsWith("http")) {
            url = baseUrl + url;
        }
        return uploadFile(url, "picture", filePath);
    }

    /**
     * Returns null when the URL is empty, the file does not exist, or anything throws, because the
     * catch swallows every exception. The file goes into a multipart form under fileFieldName,
     * with its own name and the type from getMimeType. It is sent on longTimeoutClient, which has
     * five-minute timeouts instead of the shared two minutes.
     */
    public static String uploadFile(String url, String fileFieldName, String filePath) {
        String response = null;

        try {
            if(!TextUtils.isEmpty(url)) {
                File f = new File(filePath);
                if (f.exists()) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();

                    url = builder.build().toString();
                    String mimeType = getMimeType(f.getAbsolutePath());
                    if (mimeType != null) {
                        RequestBody formData = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart(fileFieldName, f.getName(),
                                        RequestBody.create(MediaType.parse(mimeType), f))
                                .build();
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(url)
                                .post(formData);
                        RequestHeaders.addHeaders(requestBuilder);
                        Request request = requestBuilder
                                .build();
                        response = executeRequest(longTimeoutClient(), request, false);
                    }
                }
            }
        }  catch (Exception e) {
        }

        return response;
    }

    protected static String appendParams(String url, Map<String, String> params) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        String resolvedUrl;
        if (params == null || params.isEmpty()) {
            resolvedUrl = uriBuilder.build().toString();
        } else {
            for (String queryParamName : params.keySet()) {
                String queryParamValue = params.get(queryParamName);
                if(!TextUtils.isEmpty(queryParamValue)) {
                    uriBuilder.appendQueryParameter(queryParamName, queryParamValue);
                }
            }
            resolvedUrl = uriBuilder.build().toString();
        }
        return resolvedUrl;
    }

    /**
     * Resolves url, appends queryParams, adds the RequestHeaders headers through applyAuth and
     * then the caller's headers. addHeader appends, so a caller header whose name is already set
     * is sent twice rather than replaced. Runs synchronously on the shared client; an empty URL
     * returns null, and any exception is logged to Crashlytics and also gives null.
     */
    public static String getWithHeaders(String url, Map<String, String> queryParams,
                                        Map<String, String> headers) {
        String response = null;
        try {
            if(TextUtils.isEmpty(url)) {
                return null;
            }
            url = resolveUrl(url);
            url = appendParams(url, queryParams);
            Uri.Builder builder = Uri.parse(url).buildUpon();

            url = builder.build().toString();
            Request.Builder requestBuilder = new Request.Builder();
            applyAuth(requestBuilder);
            requestBuilder.url(url);
            if (headers != null) {
                for (String headerName : headers.keySet()) {
                    String headerValue = headers.get(headerName);
                    requestBuilder.addHeader(headerName, headerValue);
                }
            }
            Request request = requestBuilder
                    .build();
            response = executeRequest(getClient(), request, false);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return response;
    }

    /**
     * Goes through fetch, so the URL gets fetch's baseUrl rule first; the later resolveUrl calls
     * then leave the now-absolute URL alone.
     */
    public static String post(String url, JSONObject postObject) {
        return fetch(url, 2, postObject);
    }

    /**
     * A null postObject is sent as "{}". Caller headers with empty values are skipped, and the
     * rest are added before RequestHeaders.addHeaders, so both sets go out. With returnHeaders
     * true, a successful response's auth header is saved through storeHeaders. Any exception is
     * swallowed and gives null.
     */
    public static String postJsonWithHeaders(String url, JSONObject postObject, Map<String, String> headers
            , boolean returnHeaders) {
        String response = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            url = resolveUrl(url);
            Uri.Builder builder = Uri.parse(url).buildUpon();

            url = builder.build().toString();
            RequestBody body = null;
            if(postObject != null) {
                body = RequestBody.create(jsonMediaType, postObject.toString());
            } else {
                body = RequestBody.create(jsonMediaType, new JSONObject().toString());
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .post(body);

            if (headers != null) {
                for (String headerName : headers.keySet()) {
                    String headerValue = headers.get(headerName);
                    if (!TextUtils.isEmpty(headerValue)) {
                        requestBuilder.addHeader(headerName, headerValue);
                    }
                }
            }
            RequestHeaders.addHeaders(requestBuilder);

            Request request = requestBuilder
                    .build();
            response = executeRequest(getClient(), request, returnHeaders);
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Resolving here and again in postJsonWithHeaders gives the same URL, since resolveUrl returns
     * an absolute URL unchanged.
     */
    public static String postJson(String url, JSONObject postObject, boolean returnHeadersAndStore) {
        url = resolveUrl(url);
        return postJsonWithHeaders(url, postObject, null, returnHeadersAndStore);
    }

    /**
     * Blocking call used only by fetchUrl. A 2xx status returns the body text, and 413 returns a
     * small JSON object with msc "600" and a message in place of the server body. Any other
     * status, and any exception, gives null.
     */
    private static String executeSync(OkHttpClient client, Request request) {
        String response = null;
        Call call = client.newCall(request);
        try {
            Response okHttpresponse = call.execute();


            if(okHttpresponse.isSuccessful()) {
                response = okHttpresponse.body().string();
                okHttpresponse.body().close();
            } else if(okHttpresponse.code() == 413) {
                okHttpresponse.body().close();
                return new JSONObject().put("msc", "600").put("msg",
                        "Image too large to upload, Try smaller image.").toString();
            }
        } catch (Exception e) {}
        return response;
    }

    /**
     * Shared blocking path for the helpers that add headers. On a 2xx status it stores the auth
     * header first when asked, then returns the body. A 413 returns JSON with msc "600" and a
     * message. A 401 posts a login toast and, like every other failure status, returns null.
     * Exceptions are printed, sent to Crashlytics and also give null.
     */
    private static String executeRequest(OkHttpClient client, Request request, boolean returnHeadersAndStore) {
        String responseString = null;
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if(response.isSuccessful()) {
                if(returnHeadersAndStore) {
                    storeHeaders(response.headers());
                }
                responseString = response.body().string();
                response.body().close();
                return responseString;
            } else if(response.code() == 413) {
                response.body().close();
                return new JSONObject().put("msc", "600").put("msg",
                        "Request data is too large, Try again.").toString();
            } else if(response.code() == 401) {
                // Android shows toasts from the main thread, and this method runs on whatever
                // thread called it.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtils.showShortToast("Not logged in, Please login again.");
                    }
                });
            }
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return responseString;
    }

    /**
     * Builds the GET the same way as getWithHeaders, but tags it with requestId and passes it to
     * enqueue. It returns the OkHttp Call, which supports cancel. It returns null when the URL is
     * empty or building the request throws.
     */
    public static Call enqueueGet(final int requestId, final String url, final Map<String, String> params
            , Map<String, String> headers,final ApiCallback callback) {
       Call call = null;
        try {
            if(TextUtils.isEmpty(url)) {
                callback.onError(requestId, new IllegalStateException());
                return null;
            }
            String namedUrl = resolveUrl(url);
            namedUrl = appendParams(namedUrl, params);
            Uri.Builder builder = Uri.parse(namedUrl).buildUpon();

            namedUrl = builder.build().toString();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.tag(requestId).url(namedUrl);
            applyAuth(requestBuilder);
            if (headers != null) {
                for (String headerName : headers.keySet()) {
                    String headerValue = headers.get(headerName);
                    requestBuilder.addHeader(headerName, headerValue);
                }
            }
            Request request = requestBuilder
                    .build();
            call = enqueue(getClient(), request, requestId, callback);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return call;
    }

    /**
     * Uses requestId 0, no query parameters and only the RequestHeaders headers.
     */
    public static Call getAsync(final String url, final ApiCallback callback) {
        return enqueueGet(0, url, null, null, callback);
    }

    /**
     * OkHttp runs these callbacks on its own worker thread, so results are posted to the main
     * thread. The body is read here, before posting, because it can't be read once closed. Every
     * failure, whether a network error or a non-2xx status, reaches onError as a bare
     * IllegalStateException without the status or the cause.
     */
    private static Call enqueue(OkHttpClient client, final Request request, final int requestId,
                         final ApiCallback callback) {
        Call call =  client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(requestId,
                                    new IllegalStateException());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback != null) {
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(requestId, responseBody);
                            }
                        });
                        response.body().close();
                    } else {
                        response.body().close();
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(requestId,
                                        new IllegalStateException());
                            }
                        });
                    }
                }
            }
        });
        return call;
    }

    /**
     * Double-checked lazy setup: the unlocked first read skips locking once the client exists, and
     * the second read inside the lock keeps two threads that both saw null from building two
     * clients. Connect and read timeouts are 2 * 60000 ms, which is 120000 ms or two minutes.
     */
    public static OkHttpClient getClient() {
        OkHttpClient localInstance = client;
        if(localInstance == null) {
            synchronized (ApiClient.class) {
                localInstance = client;
                if(localInstance == null) {
                    client = localInstance = new OkHttpClient.Builder()
                            .connectTimeout(2 * 60000, TimeUnit.MILLISECONDS)
                            .readTimeout(2 * 60000, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }
        return localInstance;
    }

    /**
     * Saves the token only when the response carries the header named
     * RequestHeaders.authorizationHeader.
     */
    private static void storeHeaders(Headers headers) {
        if (headers != null && headers.get(RequestHeaders.authorizationHeader) != null) {
            RequestHeaders.saveAuthToken(headers.get(RequestHeaders.authorizationHeader));
        }
    }

    protected static void applyAuth(Request.Builder builder) {
        RequestHeaders.addHeaders(builder);
    }

    public static String get(String url) {
        return getWithHeaders(url, null, null);
    }

    /**
     * newBuilder copies the shared client's settings and reuses its connection pool and
     * dispatcher, so building a five-minute variant for each upload reuses the shared connections.
     */
    private static OkHttpClient longTimeoutClient() {
        return getClient().newBuilder()
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    /**
     * A GET under fetch's URL rules; the URL is already absolute when get resolves it, so no # or
     * space encoding is applied.
     */
    public static String getJson(String url) {
        return fetch(url, 1, null);
    }

    /**
     * Same two-minute timeouts as getClient; only fetchUrl uses it.
     */
    private static OkHttpClient uploadClient() {
        return getClient().newBuilder()
                .readTimeout(2 * 60000, TimeUnit.MILLISECONDS)
                .connectTimeout(2 * 60000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Fetches a URL exactly as given, with no baseUrl joining and no RequestHeaders headers. It
     * returns null for empty input, for a failure status other than 413, or when anything throws.
     */
    public static String fetchUrl(String url) {
        String response = null;
        try {
            if(!TextUtils.isEmpty(url)) {
                Uri.Builder builder = Uri.parse(url).buildUpon();

                url = builder.build().toString();
                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(url);
                Request request = requestBuilder
                        .build();
                response = executeSync(uploadClient(), request);
            }
        } catch (Exception e) {

        }

        return response;
    }

    /**
     * Maps the file extension to a MIME type and falls back to application/octet-stream, so it
     * never returns null. Example: "/sdcard/a.jpg" gives extension "jpg" and "image/jpeg"; a name
     * whose extension is unknown gets the fallback.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        if(type == null) {
            type = "application/octet-stream";
        }
        return type;
    }
}
