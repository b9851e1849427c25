/*
 * Robolectric tests of the questions-and-answers flows against the TestHost backend: asking,
 * opening a thread, answering with sign-up in between, upvoting, editing and deleting, expert
 * approval, curator actions, who sees edit, and a failed upvote. openQaTab starts the backend,
 * optionally signs a user in from a profile fetched directly from the backend, launches
 * LaunchActivity and opens tab_3. tapCard then opens a question's thread and waits for its answer
 * blocks. Helpers find fragments by class among the fragment manager's fragments, and rows by
 * block id after a 1080x1920 layout. call() changes backend state the way another client would,
 * behind the app's back.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.AskQuestionFragment;
import com.test.Fragments.EnterTextFragment;
import com.test.Fragments.FeedListFragment;
import com.test.Fragments.QuestionsFeedFragment;
import com.test.Fragments.SignUpFragment;
import com.test.Utils.UserManager;
import com.test.Views.UniversalRecyclerView;
import com.test.adapter.FeedAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/** Questions and answers: the Q&A tab, a question's thread and the answer and question actions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * Set by openQaTab; every other helper reads it, so each test must call openQaTab (directly or
     * via openThread) first.
     */
    private LaunchActivity activity;

    /** Fresh stand-in, the user signed in as the app does (null: nobody), the launcher on the Q&A tab. */
    private RecyclerView openQaTab(String userId) throws Exception {
        // The backend starts before signIn, because signIn fetches the profile from it.
        TestHost.startBackend();
        if (userId != null) signIn(userId);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.findViewById(R.id.tab_3).performClick();
        TestHost.waitForBlock(feed(), "qa");
        return feed();
    }

    private RecyclerView feed() {
        return (RecyclerView) fragment(QuestionsFeedFragment.class).getView().findViewById(R.id.question_detail_list);
    }

    private static void signIn(String userId) throws Exception {
        // Passes the data.user object of the profile response to UserManager.
        UserManager.setCurrentUser(call("api/v1/profile/" + userId, null).getJSONObject("data").getJSONObject("user"));
    }

    /** A request to the stand-in made by another client (another device of a user). */
    private static JSONObject call(String path, JSONObject body) throws Exception {
        // With a body, setDoOutput makes this a POST of the UTF-8 JSON; without one it is a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server.baseUrl() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response in one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) { return new JSONObject(in.useDelimiter("\\A").next()); }
    }

    /**
     * Returns the first fragment of the type, or null; tests assert null to show a screen has
     * closed.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The Q&A tab, then a tap on the question's card: its thread (FeedListFragment) once loaded. */
    private RecyclerView openThread(String userId, String questionId) throws Exception {
        return tapCard(openQaTab(userId), questionId);
    }

    private RecyclerView tapCard(RecyclerView feed, String questionId) throws Exception {
        // The question text is the card's tap target. The wait covers the transaction that adds
        // FeedListFragment, then its first answer block.
        row(feed, questionId).findViewById(R.id.quv_question).performClick();
        TestHost.idleUntil(() -> fragment(FeedListFragment.class) != null);
        RecyclerView list = (RecyclerView) fragment(FeedListFragment.class).getView().findViewById(R.id.feed_list);
        TestHost.waitForBlock(list, "ans");
        return list;
    }

    /** The laid-out row of the block with this id, or null when the list no longer holds it. */
    private View row(RecyclerView list, String id) throws Exception {
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Matches the id exactly, unlike a text search over the whole block.
            if (id.equals(adapter.getItemAt(i).optString("id"))) {
                list.scrollToPosition(i);
                // Layout runs after the scroll so that the holder at position i exists before it
                // is read.
                View root = activity.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Returning null rather than failing lets tests assert that a deleted answer is gone.
        return null;
    }

    private void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a later toast replaces the one being waited for.
        TestHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void askAQuestionFromTheQaTab() throws Exception {
        RecyclerView feed = openQaTab("u2");
        fragment(QuestionsFeedFragment.class).getView().findViewById(R.id.ask_question).performClick();
        TestHost.idleUntil(() -> fragment(AskQuestionFragment.class) != null);
        View ask = fragment(AskQuestionFragment.class).getView();
        EditText box = (EditText) ask.findViewById(R.id.ask_question_text);
        assertEquals("Ask about sleep, food, play or rhymes", box.getHint().toString());

        ask.findViewById(R.id.ask_question_submit).performClick();
        // An empty submit shows its toast at once, without a request.
        assertEquals("Please write your question", ShadowToast.getTextOfLatestToast());

        box.setText("When do babies start to talk?");
        ask.findViewById(R.id.ask_question_submit).performClick();
        waitForToast("Question posted");
        // The posted question must appear first in the Q&A feed, and the ask screen must close.
        TestHost.idleUntil(() -> "When do babies start to talk?".equals(((FeedAdapter) feed.getAdapter()).getItemAt(0).optString("q")));
        assertEquals(null, fragment(AskQuestionFragment.class));
    }

    @Test
    public void aQuestionCardOpensItsThreadWithItsAnswers() throws Exception {
        RecyclerView thread = openThread(null, "q1");
        assertEquals("How much should a two year old sleep at night?", text(row(thread, "q1"), R.id.quv_question));
        assertEquals("Around eleven to fourteen hours including naps.", text(row(thread, "a1"), R.id.answer_text));
        assertEquals("A fixed bedtime routine helped us a lot.", text(row(thread, "a2"), R.id.answer_text));
        assertEquals(View.VISIBLE, row(thread, "a1").findViewById(R.id.expert_aproved_text).getVisibility());
    }

    /** The question screen's answer action, then the input screen: the text sent. */
    private void answer(String text) throws Exception {
        Toolbar toolbar = (Toolbar) fragment(FeedListFragment.class).getView().findViewById(R.id.toolbar_actionbar);
        // Runs the toolbar's answer action directly through the menu. etl_text_view is the send
        // control on the input screen.
        toolbar.getMenu().performIdentifierAction(R.id.answer_text, 0);
        TestHost.idleUntil(() -> fragment(EnterTextFragment.class) != null);
        View input = fragment(EnterTextFragment.class).getView();
        ((EditText) input.findViewById(R.id.etl_edit_text)).setText(text);
        input.findViewById(R.id.etl_text_view).performClick();
    }

    private boolean shows(RecyclerView thread, String comment) {
        FeedAdapter adapter = (FeedAdapter) thread.getAdapter();
        // Starts at 1 because position 0 holds the question block, so only answers are searched.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (comment.equals(adapter.getItemAt(i).optString("comment"))) return true;
        }
        return false;
    }

    @Test
    public void answerAQuestionSigningInOnTheWay() throws Exception {
        RecyclerView thread = openThread(null, "q2");
        answer("Ten in the Bed counts down nicely.");
        // Answering while signed out opens sign-up. After sign-up the pending answer is expected
        // to appear without being sent again.
        TestHost.idleUntil(() -> fragment(SignUpFragment.class) != null);
        View form = fragment(SignUpFragment.class).getView();
        ((EditText) form.findViewById(R.id.name)).setText("Nia Patel");
        ((EditText) form.findViewById(R.id.email)).setText("nia@example.com");
        ((EditText) form.findViewById(R.id.password)).setText("secret99");
        form.findViewById(R.id.sign_up_button).performClick();
        TestHost.idleUntil(() -> shows(thread, "Ten in the Bed counts down nicely."));

        // An empty answer is refused with a toast. Afterwards the input and sign-up screens must
        // both be gone.
        answer("");
        waitForToast("Please write your answer");
        answer("One, Two, Buckle My Shoe.");
        TestHost.idleUntil(() -> shows(thread, "One, Two, Buckle My Shoe."));
        assertEquals(null, fragment(EnterTextFragment.class));
        assertEquals(null, fragment(SignUpFragment.class));
    }

    @Test
    public void upvoteAnAnswerAndTakeItBack() throws Exception {
        RecyclerView thread = openThread("u2", "q1");
        row(thread, "a1").findViewById(R.id.cuv_upvote_layout).performClick();
        TestHost.idleUntil(() -> "Upvoted".equals(text(row(thread, "a1"), R.id.cuv_upvote_text)));
        assertEquals("1", text(row(thread, "a1"), R.id.cuv_upvote_count));
        // Each row's pill has its own colour: a2's stays the unvoted one.
        assertEquals(activity.getColor(R.color.md_light_blue_100),
                ((GradientDrawable) row(thread, "a2").findViewById(R.id.cuv_upvote_layout).getBackground()).getColor().getDefaultColor());

        row(thread, "a1").findViewById(R.id.cuv_upvote_layout).performClick();
        TestHost.idleUntil(() -> "Upvote".equals(text(row(thread, "a1"), R.id.cuv_upvote_text)));
        // Taking the vote back hides the count and restores the "Upvote" label.
        assertEquals(View.GONE, row(thread, "a1").findViewById(R.id.cuv_upvote_count).getVisibility());
    }

    @Test
    public void editThenDeleteOwnAnswerFromItsMenu() throws Exception {
        RecyclerView thread = openThread("u2", "q1");
        // Tapping the user's own answer opens a dialog with edit and delete. Edit opens the input
        // screen filled with the answer's current text.
        row(thread, "a4").findViewById(R.id.answer_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_layout).performClick();
        TestHost.idleUntil(() -> fragment(EnterTextFragment.class) != null);
        View input = fragment(EnterTextFragment.class).getView();
        EditText box = (EditText) input.findViewById(R.id.etl_edit_text);
        assertEquals("Ours sleeps about twelve hours.", box.getText().toString());
        box.setText("Ours sleeps eleven hours and naps once.");
        input.findViewById(R.id.etl_text_view).performClick();
        TestHost.idleUntil(() -> "Ours sleeps eleven hours and naps once.".equals(text(row(thread, "a4"), R.id.answer_text)));
        assertEquals(null, fragment(EnterTextFragment.class));

        row(thread, "a4").findViewById(R.id.answer_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
        waitForToast("Deleted");
        // After deletion the row is gone from the thread.
        assertEquals(null, row(thread, "a4"));
    }

    @Test
    public void expertApprovesAnAnswer() throws Exception {
        RecyclerView thread = openThread("u1", "q1");
        assertEquals(View.GONE, row(thread, "a2").findViewById(R.id.expert_aproved_text).getVisibility());
        row(thread, "a2").findViewById(R.id.expert_aproved_mark).performClick();
        // The thread as another device reads it: the question, then a1, a2, a4.
        TestHost.idleUntil(() -> call("api/v1/getquestion/q1", null).getJSONArray("blocks").getJSONObject(2).optBoolean("isApproved"));
        activity.onBackPressed();
        // Reopening the thread must fetch the new state and show a2 as approved.
        assertEquals(View.VISIBLE, row(tapCard(feed(), "q1"), "a2").findViewById(R.id.expert_aproved_text).getVisibility());
    }

    @Test
    public void curatorMarksAQuestionSpamAndInformsAll() throws Exception {
        RecyclerView feed = openQaTab("u3");
        // Marking spam and informing all are actions on the Q&A feed's card, each confirmed by a
        // toast.
        row(feed, "q2").findViewById(R.id.mark_spam).performClick();
        waitForToast("Marked spam");
        row(feed, "q2").findViewById(R.id.inform_all).performClick();
        waitForToast("Done");
    }

    /** Signed in as the user, opens q1's thread, taps the answer: whether a new menu shows edit. */
    private boolean editShown(RecyclerView feed, String userId, String answerId) throws Exception {
        // Signs in directly, without relaunching, so the same feed is reused for each user.
        signIn(userId);
        // The dialog is recorded before the tap, so an older dialog left from an earlier call
        // isn't taken for the new menu.
        Dialog before = ShadowDialog.getLatestDialog();
        row(tapCard(feed, "q1"), answerId).findViewById(R.id.answer_text).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Back pops the thread, so the next call taps a card on the Q&A feed again.
        activity.onBackPressed();
        return menu != before && menu.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onlyTheAuthorACuratorOrAnExpertSeesEdit() throws Exception {
        RecyclerView feed = openQaTab("u2");
        // a4 is u2's answer; u3 is a curator, u1 an expert.
        for (String user : new String[]{"u2", "u3", "u1"}) {
            assertTrue(user, editShown(feed, user, "a4"));
        }
        assertFalse(editShown(feed, "u2", "a1"));

        // The thread refilled with an answer that has no author: the row that showed u2's a4
        // neither keeps a4's menu nor opens a profile.
        RecyclerView thread = tapCard(feed, "q1");
        View recycled = row(thread, "a4");
        // A copy made by re-parsing the block's text, so removing user leaves the adapter's own
        // block as it was.
        JSONObject anonymous = new JSONObject(((FeedAdapter) thread.getAdapter()).getItemAt(1).toString());
        anonymous.remove("user");
        ((UniversalRecyclerView) thread).loadWithItems(null, new ArrayList<>(Arrays.asList(((FeedAdapter) thread.getAdapter()).getItemAt(0), anonymous, anonymous, anonymous)));
        // Looking up q1 only serves to lay the list out, which rebinds the recycled row kept at
        // 800.
        row(thread, "q1");
        assertEquals(anonymous.getString("comment"), text(recycled, R.id.answer_text));
        Dialog before = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.answer_text, R.id.cuv_user_image, R.id.comment_user_name, R.id.quv_user_text_image}) {
            recycled.findViewById(id).performClick();
        }
        // None of the four taps may open a dialog; the latest dialog must still be the one
        // recorded before them.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedUpvoteShowsItsMessageAndLeavesTheCount() throws Exception {
        RecyclerView thread = openThread("u2", "q1");
        row(thread, "a1").findViewById(R.id.cuv_upvote_layout).performClick();
        TestHost.idleUntil(() -> "Upvoted".equals(text(row(thread, "a1"), R.id.cuv_upvote_text)));
        // Its author deletes the answer meanwhile, from another device.
        call("api/v1/updateactivity", new JSONObject().put("delete", true).put("ty", "cm").put("id", "a1").put("db", "u1"));
        row(thread, "a1").findViewById(R.id.cuv_upvote_layout).performClick();
        waitForToast("Answer not found");
        // After the failure the row keeps its voted label and its count of 1.
        assertEquals("Upvoted", text(row(thread, "a1"), R.id.cuv_upvote_text));
        assertEquals("1", text(row(thread, "a1"), R.id.cuv_upvote_count));
    }
}
