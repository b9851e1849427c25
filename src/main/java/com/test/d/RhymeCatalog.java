/*
 * Supplies video data for rhyme screens as JSON entries and keeps a static list of locally
 * available videos for stepping forward and back. buildLocalItems clears and refills that list
 * from the offline JSON stored in SyncPrefs, so nextVideo and previousVideo return null until it
 * has been called with offline data present. The other builders produce fixed JSON: a set of
 * hosted rhyme videos under ApiPaths.mediaHost, and one "vv" entry per favourite id. All state is
 * static and shared by every caller.
 */
package com.test.d;

import android.text.TextUtils;

import com.test.Activities.LaunchActivity;
import com.test.Utils.ApiPaths;
import com.test.Utils.SyncPrefs;
import com.test.choice.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RhymeCatalog {
    /**
     * Holds the offline videos in the order buildLocalItems read them; the fixed in-app entry is
     * never added here.
     */
    private static ArrayList<VideoItem> localItems = new ArrayList<>();
    /**
     * Fixed video id strings, filled once when the class loads.
     */
    public static List<String> videoIds = new ArrayList<>();

    static {
        videoIds.add("tFoUuFq3vHw");
        videoIds.add("w_Yp5_QP46U");
        videoIds.add("9rqPiqwtxx4");
        videoIds.add("5qphHdmc_0Q");
        videoIds.add("qYy_FFmbygc");
        videoIds.add("lnHIgRhJctc");
        videoIds.add("I46IcoFAVdU");
        videoIds.add("Ku-oUmuQe0U");
        videoIds.add("QuLEloq1LzM");
        videoIds.add("NcbihBtxsuo");
        videoIds.add("-c1uxVXVueY");
        videoIds.add("Rg8OJBGdaZ4");
        videoIds.add("IC5Zig5ziDY");
        videoIds.add("uDGKOXr7qPw");
        videoIds.add("4W8wyRyTJ3o");
        videoIds.add("emn0oCLlsGA");
        videoIds.add("vvfWXgABVOk");
        videoIds.add("_R9JK0Zbm0U");
        videoIds.add("VG2oH6BOP2E");
        videoIds.add("xsYWsYPA4fE");
        videoIds.add("vQyDyxa5I9g");
        videoIds.add("sfMuzEo_n54");
        videoIds.add("3XsJvQSDs74");
        videoIds.add("BZB362eSnLg");
        videoIds.add("LDRmFWYgkGk");
        videoIds.add("Y4XoVnyiL8Q");
        videoIds.add("6t--l_tRU50");
        videoIds.add("A4AP3rsCtoE");
        videoIds.add("2i6uYH2wfqo");
        videoIds.add("Og9qWGMXTS4");
        videoIds.add("dtV1__WSe78");
        videoIds.add("h1U0sWcNNIQ");
        videoIds.add("SEm5vh2VxJ8");
        videoIds.add("hNMUU2SHfQo");
        videoIds.add("aLktKNC7tvI");
        videoIds.add("GGPhbCpbJeo");
        videoIds.add("E88NeoaU-To");
        videoIds.add("aR875ZLc8aI");
    }

    /**
     * Finds the position of itemId by linear scan, which leaves i equal to the list size when no
     * item matches, then returns the item after it. With three items, the one at index 2 leads to
     * index 0. Returns null when the list is empty.
     */
    public static VideoItem nextVideo(String itemId){
        VideoItem videoItem = null;
        if (localItems != null && localItems.size()!=0){
            int i = 0;
            while (i < localItems.size() && !localItems.get(i).itemId.equals(itemId)){
                i++;
            }
            // wraps around to the start of the list; an id not in it (the fixed first entry) is
            // followed by the first item
            videoItem  = localItems.get(i + 1 < localItems.size() ? i + 1 : 0);
        }
        return videoItem;
    }

    /**
     * Builds "eos" entries with keys imgurl, id, v_url, ty and t, each URL prefixed with
     * ApiPaths.mediaHost. A JSONException yields null instead of a partial array.
     */
    public static JSONArray buildRhymeVideos() {
        JSONArray result = null;
        try {
            result = new JSONArray();
            JSONObject vid_1 = new JSONObject();
            vid_1.put("imgurl", ApiPaths.mediaHost + "rhymes/clap_hands/clap_hands_english_thumb.png");
            vid_1.put("id", "clap_hands_english");
            vid_1.put("v_url", ApiPaths.mediaHost + "audio/rain_rain/baby_rhyme_rain_rain_go_away.mp4");
            vid_1.put("ty", "eos");
            vid_1.put("t","Clap Hands");
            result.put(vid_1);
            JSONObject vid_2 = new JSONObject();
            vid_2.put("imgurl", ApiPaths.mediaHost + "rhymes/a_b_c/abc_english_thumb.png");
            vid_2.put("id", "abc_english");
            vid_2.put("v_url", ApiPaths.mediaHost + "rhymes/a_b_c/abc_english.mp4");
            vid_2.put("ty", "eos");
            vid_2.put("t","A B C Tinytunes");
            result.put(vid_2);

            JSONObject vid_3 = new JSONObject();
            vid_3.put("imgurl", ApiPaths.mediaHost + "zoo_thumbnail");
            vid_3.put("id", "zoo_thumbnail");
            vid_3.put("v_url", ApiPaths.mediaHost + "zoo_video");
            vid_3.put("ty", "eos");
            vid_3.put("t","The Zoo");

            JSONObject vid_4 = new JSONObject();
            vid_4.put("imgurl", ApiPaths.mediaHost + "thankyou_thumbnail");
            vid_4.put("id", "say_thank");
            vid_4.put("t","Thank You");
            vid_4.put("v_url", ApiPaths.mediaHost + "thankyou_video.mp4");
            vid_4.put("ty", "eos");

            JSONObject vid_5 = new JSONObject();
            vid_5.put("imgurl", ApiPaths.mediaHost + "how_to_daddy_mummy_thumb");
            vid_5.put("id", "how_to_mummy");
            vid_5.put("v_url", ApiPaths.mediaHost + "how_to_daddy_mummy.mp4");
            vid_5.put("ty", "eos");
            vid_5.put("t","Mummy Daddy");

            JSONObject vid_6 = new JSONObject();
            vid_6.put("imgurl", ApiPaths.mediaHost + "helping_hands_thumb");
            vid_6.put("id", "helping_hands");
            vid_6.put("v_url", ApiPaths.mediaHost + "helping_hands.mp4");
            vid_6.put("ty", "eos");
            vid_6.put("t","Helping Hands");

            JSONObject vid_7 = new JSONObject();
            vid_7.put("imgurl", ApiPaths.mediaHost + "humpty_dumpty_thumb");
            vid_7.put("id", "humpty_dumpty");
            vid_7.put("t","Humpty Dumpty");
            vid_7.put("v_url", ApiPaths.mediaHost + "humpty_dumpty_video.mp4");
            vid_7.put("ty", "eos");

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Uses the same scan as nextVideo but steps back. Index 0 wraps to the last item, and an id
     * that is not found leaves i at the size, so i - 1 also picks the last item. With three items,
     * index 2 gives index 1. Returns null when the list is empty.
     */
    public static VideoItem previousVideo(String itemId){
        VideoItem videoItem = null;
        if (localItems != null && localItems.size()!=0){
            int i = 0;
            while (i < localItems.size() && !localItems.get(i).itemId.equals(itemId)){
                i++;
            }
            if ((i-1)<0){
                videoItem  = localItems.get(localItems.size()-1);
            } else {
                videoItem = localItems.get(i - 1);
            }
        }
        return videoItem;
    }

    /**
     * Wraps each id in LaunchActivity.favoriteVideoIds with buildVideoEntry, keeping their order;
     * no ids gives an empty list.
     */
    public static List<JSONObject> buildVideoEntries(){
        List<JSONObject> entries = new ArrayList<>();
        for (String str : LaunchActivity.favoriteVideoIds){
            entries.add(buildVideoEntry(str));
        }
        return entries;
    }

    /**
     * Returns "ovv" row entries for display. As a side effect it rebuilds localItems so that it
     * lists the same offline videos the rows show, minus the fixed first row.
     */
    public static List<JSONObject> buildLocalItems(){
        List<JSONObject> entries = new ArrayList<>();
        // Clearing first keeps repeated calls from stacking duplicate videos in the shared list.
        localItems.clear();
        // The first row is fixed, marked isLocal and isInApp, and holds one in-app video; if a put
        // throws, the row is left out.
        JSONObject entry1 = new JSONObject();
        try {
            entry1.put("ty","ovv");
            entry1.put("isLocal",true);
            entry1.put("isInApp",true);
            JSONArray array = new JSONArray();

            JSONObject jobj = new JSONObject();
            jobj.put("id","jonny_jonny");
            jobj.put("t","Rain Rain Go Away");
            jobj.put("isInApp",true);

            array.put(jobj);

            entry1.put("v",array);
            entries.add(entry1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String offLineJson =  SyncPrefs.getOfflineJson();
        // TextUtils.isEmpty is true for both null and an empty string, so with no stored offline
        // JSON only the fixed row is returned.
        if (!TextUtils.isEmpty(offLineJson)){
            try {
                JSONObject object = new JSONObject(offLineJson);
                if (object != null && object.has("block")){
                    JSONArray jsonArray = object.optJSONArray("block");
                    // groups the offline videos two per entry
                    for (int i = 0; i < jsonArray.length();) {
                        JSONObject  entry = new JSONObject();
                        entry.put("ty","ovv");
                        entry.put("isLocal",true);
                        JSONArray array = new JSONArray();
                        JSONObject videoObject = jsonArray.optJSONObject(i);
                        array.put(videoObject);
                        localItems.add(new VideoItem(videoObject));
                        // The index advances inside the body: a second video fills the row and i
                        // moves past it, while an odd last video gets a row to itself and ends the
                        // loop. Five videos give rows [0,1], [2,3] and [4], so the method returns
                        // four entries and localItems holds five.
                        if (++i<jsonArray.length()){
                            videoObject = jsonArray.optJSONObject(i);
                            array.put(videoObject);
                            localItems.add(new VideoItem(videoObject));
                            entry.put("v",array);
                            entries.add(entry);
                            i++;
                        } else {
                            entry.put("v",array);
                            entries.add(entry);
                            break;
                        }
                    }

                }
            } catch (JSONException e) {
                // A parse error keeps whatever rows and videos were added before it.
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * Returns an entry with the id under "videoid" and type "vv"; a put failure is only logged, so
     * the object is returned even then.
     */
    public static JSONObject buildVideoEntry(String videoId){
        JSONObject object = new JSONObject();
        try {
            object.put("videoid",videoId);
            object.put("ty","vv");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
