package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DialogCallback;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Views.UniversalRecyclerView;
import com.test.task.AnswerPostTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled list of the feed at the "url" argument. The title may be null. With a "questionId"
 * argument it is that question's screen, whose toolbar action answers the question.
 */
public class FeedListFragment extends BaseFragment {
    private View rootView;
    /**
     * When set, shown instead of loading the url. Kept on the instance, not in the arguments, so a
     * recreated fragment loads the url instead.
     */
    private List<JSONObject> items;

    public FeedListFragment() {
    }

    /**
     * Sets only url and title; the answer action needs a questionId added to these arguments.
     */
    public static FeedListFragment newInstance(String url, String title) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Has effect only before the first onCreateView, as the list is read once when the view is
     * built.
     */
    void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so coming back to this screen does not reload it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_list, container, false);
            // Requires arguments, as newInstance sets them.
            Bundle args = getArguments();

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setTitle(args.getString("title"));
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            final UniversalRecyclerView feedList = (UniversalRecyclerView) rootView.findViewById(R.id.feed_list);
            // Given items win over the url; the url is still used for reloads after an answer.
            if (items != null) {
                feedList.loadWithItems(null, items);
            } else {
                feedList.loadFromPath(args.getString("url"));
            }
            if (args.getString("questionId") != null) {
                // Added once, with the view; the kept view keeps its menu.
                toolbar.getMenu().add(0, R.id.answer_text, 0, R.string.word_write_answer)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                writeAnswer(feedList);
                                return true;
                            }
                        });
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Opens the input screen; its text is sent as an answer to the question (AnswerPostTask signs
     * the user in first when needed) and the question reloads with it.
     */
    private void writeAnswer(final UniversalRecyclerView feedList) {
        AppContext.showInputDialog(new DialogCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object... args) {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("comment", args[0]);
                    answer.put("id", getArguments().getString("questionId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the input screen before sending; the answer is posted even if this screen
                // goes away.
                getActivity().onBackPressed();
                AnswerPostTask.execute(answer, new ResultCallback() {
                    @Override
                    public void onResult(DisplayUtils.FetchStatus status, Object result) {
                        if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                            // Reloads the question from its url, so the new answer shows.
                            feedList.loadFromPath(getArguments().getString("url"));
                        }
                    }
                });
            }
        }, null, getString(R.string.word_write_answer), null, false);
    }
}
