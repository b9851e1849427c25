package com.test.Views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.test.adapter.FeedAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Vertical list of feed blocks shown through a FeedAdapter, which pages in more blocks as the
 * user scrolls.
 */
public class UniversalRecyclerView extends RecyclerView {
    /**
     * Created once in init; every later load goes through this same adapter.
     */
    private FeedAdapter adapter;

    public UniversalRecyclerView(Context context) {
        super(context);
        init();
    }

    public UniversalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UniversalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FeedAdapter reads the layout manager once in its constructor, so it must be set first.
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeedAdapter(this);
        setAdapter(adapter);
    }

    /**
     * Replaces the list with startItems and then loads url, if any. Both may be null; null and null
     * empties the list.
     */
    public void loadWithItems(String url, List<JSONObject> startItems) {
        adapter.loadFeed(url, startItems, null);
    }

    /**
     * Same as loadWithItems with no start items: the list is emptied and then filled from url.
     */
    public void loadFromPath(String url) {
        adapter.loadFeed(url, null, null);
    }
}
