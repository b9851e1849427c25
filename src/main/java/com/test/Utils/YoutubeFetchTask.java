/*
 * Background task that loads YouTube Data API JSON either for one video id or for a channel's
 * latest videos. It shares results through the static videoCache, which DisplayUtils saves and
 * restores. doInBackground checks videoCache for the query and fetches and parses on a miss. In
 * channel mode it then adds each returned item to the cache under its video id and to
 * RhymeCatalog.videoIds. In video mode only, onPostExecute caches the full response under the id
 * and reports the first item's title and thumbnail through the callback; channel mode never calls
 * the callback.
 */
package com.test.Utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.test.d.RhymeCatalog;

public class YoutubeFetchTask extends AsyncTask {
    private String requestUrl ;
    private JSONObject responseJson;
    /**
     * Keyed by video id. A directly queried id holds the whole response, an id from a channel
     * search holds a single item, and loadDetailMap also fills it.
     */
    public static final HashMap<String, JSONObject> videoCache = new HashMap<>(45);
    private ResultCallback callback;
    private boolean isChannelSearch;
    private String query;
    /**
     * Channel ids whose search is pending or returned an items array. A failed fetch removes the
     * id again.
     */
    private static HashSet<String> loadedQueryIds = new HashSet<>();


    /**
     * In channel mode the query is marked in loadedQueryIds at construction, before the task runs.
     */
    public YoutubeFetchTask(String query, ResultCallback successCallback, boolean isChannelSearch){
        if(this.requestUrl!=null && !this.requestUrl.equals("") && successCallback ==null){
        }
        callback = successCallback;
        this.isChannelSearch = isChannelSearch;
        this.query = query;
        if(isChannelSearch)
            loadedQueryIds.add(this.query);
    }

    /**
     * Result for video mode: the title, the chosen thumbnail's url and height, and the full
     * thumbnails object for other sizes.
     */
    public class VideoInfo{
        public String title;
        public int height;
        public String url;
        public JSONObject thumbnails;

        public VideoInfo(String title,JSONObject thumbnails,String url,int height){
            this.title = title;
            this.height = height;
            this.thumbnails = thumbnails;
            this.url = url;
        }
    }



    @Override
    protected Object doInBackground(Object[] objects) {

       // A cache hit skips the network. In video mode the cached response then goes straight to
       // onPostExecute.
       responseJson = videoCache.get(query);
        if(responseJson ==null || isChannelSearch && !query.contains(query)) {
            if(!isChannelSearch)
                requestUrl = ApiPaths.youtubeHost + "youtube/v3/videos?id="+query.trim()+"&key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status&fields=items(id,snippet)";
            else
                requestUrl = ApiPaths.youtubeHost + "youtube/v3/search?key=YOUR_YOUTUBE_API_KEY&channelId="+query.trim()+"&part=snippet,id&fields=items(id,snippet,contentDetails)&order=date&maxResults=30";

            // A null body or unparsable JSON leaves responseJson null. onPostExecute then does
            // nothing, and in channel mode the query is unmarked.
            String jsonResponse = ApiClient.fetchUrl(requestUrl);
            if (jsonResponse != null) {
                try {
                    responseJson = new JSONObject(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(isChannelSearch && responseJson!=null){
            try {
                JSONArray videoIds = responseJson.optJSONArray("items");
                if (videoIds != null) {
                    if (videoIds.length() >= 0) {
                        for (int k = 0; k < videoIds.length(); k++) {
                            JSONObject videoItem = videoIds.optJSONObject(k);
                            if(videoItem==null)continue;
                            JSONObject id = videoItem.optJSONObject("id");
                            if(id==null || !id.has("videoId")){continue;}
                            String videoId =id.optString("videoId");
                            if (DisplayUtils.loggingEnabled) Log.d("sVideoIds.put(\"", "" + videoId+")");
                            // Only items with a non-empty video id and a snippet are cached and
                            // added to the catalogue.
                            if (!TextUtils.isEmpty(videoId)&& videoIds.optJSONObject(k).optJSONObject("snippet")!=null) {
                                videoCache.put(videoId,videoItem);
                                RhymeCatalog.videoIds.add(videoId);
                            }
                        }
                    }
                }
                if(videoIds!=null)
                    loadedQueryIds.add(query);
            }catch (Exception e){}

        }else if(isChannelSearch){
            loadedQueryIds.remove(query);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        VideoInfo videoInfo = null;
        // Runs on the UI thread. The response is cached only when items is non-empty. The callback
        // fires only if the first item has a medium thumbnail, or failing that a default one, and
        // height defaults to 180 when absent.
        if (responseJson != null && !isChannelSearch) {
            try {
                JSONArray items = responseJson.optJSONArray("items");
                if(items != null && items.length()>0){
                    videoCache.put(query,(responseJson));
                    String title = "";
                    JSONObject snippet = ((JSONObject)items.get(0)).optJSONObject("snippet");
                    JSONObject thumbnail = null;
                    JSONObject thumbnails = null;
                    if(snippet != null){
                        String channelId = snippet.optString("channelId");
                         title = snippet.optString("title","");
                         thumbnails = snippet.optJSONObject("thumbnails");
                        if(thumbnails != null){
                            thumbnail = thumbnails.optJSONObject("medium");
                            if(thumbnail == null){
                                thumbnail = thumbnails.optJSONObject("default");
                            }
                        }

                    }
                    if(thumbnail != null) {
                        String url = thumbnail.optString("url","");
                        int height = thumbnail.optInt("height",180);
                        int width = thumbnail.optInt("width",-1);
                        videoInfo = new VideoInfo(title,thumbnails,url,height);
                        callback.onResult(DisplayUtils.FetchStatus.SUCCESS,videoInfo);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
