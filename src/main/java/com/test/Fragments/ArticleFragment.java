package com.test.Fragments;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One short on its own screen: a feed list holding the short's detail block ("afv").
 */
public class ArticleFragment {

    /**
     * Factory only; the screen itself is a FeedListFragment.
     */
    private ArticleFragment() {
    }

    /**
     * Shows data when given, else loads the short by its id. A recreated screen always loads by
     * id.
     */
    public static Fragment newInstance(JSONObject data, String articleId) {
        // The url goes into the arguments even when data is given, since a recreated screen loads
        // from them.
        FeedListFragment fragment = FeedListFragment.newInstance("api/v1/getarticle/" + articleId, null);
        if (data != null) {
            List<JSONObject> items = new ArrayList<>();
            try {
                // A copy, so the caller's block keeps its own type.
                items.add(new JSONObject(data.toString()).put("ty", "afv"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragment.setItems(items);
        }
        return fragment;
    }
}
