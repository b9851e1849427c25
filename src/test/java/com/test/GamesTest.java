/*
 * Drives the animal learning tool and the animal picture quiz under Robolectric, each test
 * starting from a cold `learntools` link. Time moves only through idle(), which advances the main
 * looper in fixed slices, and results are read back from views, the spoken-text list of the
 * text-to-speech shadow, toasts and result dialogs. The speech engine's init callback is fired by
 * hand in engineReady(), once per fragment that speaks. All helpers that look up fragments or
 * colours go through the activity field set by openTools(), so openTools() or openQuiz() must run
 * first in each test.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Views.SmoothCheckBox;
import com.test.gamesAndTools.animalsPictureGame.AnimalsGameFragment;
import com.test.gamesAndTools.learnAnimals.AnimalsToolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Games, reached by the `learntools` link; speech on Robolectric's text-to-speech shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
    /**
     * Set only by openTools(); top() and highlighted() dereference it, so they throw
     * NullPointerException if called before it.
     */
    private LaunchActivity activity;

    @Test
    public void learnToolsLinkShowsFiveAnimalsSpokenAndHighlighted() throws Exception {
        View tool = openTools().getView(), count = tool.findViewById(R.id.quiz_curr_count), title = tool.findViewById(R.id.btn_title);
        View next = tool.findViewById(R.id.btn_next), prev = tool.findViewById(R.id.btn_prev);
        // Waits for the first picture so that the loop's timed pauses start with the lesson
        // already showing.
        TestHost.idleUntil(() -> ((ImageView) tool.findViewById(R.id.quiz_picture)).getDrawable() != null);
        Set<String> names = new HashSet<>();
        for (int i = 1; i <= 5; i++) {
            // 1800 ms gives the current animal time to be spoken and its highlight to start before
            // any check.
            idle(1800);
            // HashSet.add returns false on a repeat, so five true results prove five distinct
            // animals.
            assertTrue(names.add(text(title)));
            assertEquals(i + "/5", text(count));
            // The latest utterance spells the name and then says it whole: for "CAT" the regex
            // adds ", " after each character, giving "C, A, T, CAT".
            assertEquals(text(title).replaceAll("(.)", "$1, ") + text(title), spoken().get(spoken().size() - 1));
            assertTrue(highlighted(title));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, prev.getVisibility());
            assertEquals(i == 5 ? "Play Again" : "Next", text(next));
            // On the fifth animal the title is tapped instead of the button now reading "Play
            // Again", so the position stays at 5/5.
            tap(i < 5 ? next : title);
        }
        // Idling 2400 ms lets speech started by the final tap finish before the total of six
        // utterances is asserted.
        idle(2400);
        assertEquals(6, spoken().size());
        // From 5/5, Prev goes to 4/5; the first Next returns to 5/5 and the second, as "Play
        // Again", wraps to 1/5.
        tap(prev);
        assertEquals("4/5", text(count));
        tap(next);
        tap(next);
        assertEquals("1/5", text(count));
        assertEquals("Next", text(next));
    }

    @Test
    public void quizButtonPlaysTheAnimalPictureQuiz() throws Exception {
        View quiz = openQuiz(), count = quiz.findViewById(R.id.quiz_curr_count), skip = quiz.findViewById(R.id.btn_skip);
        assertEquals("1/5", text(count));
        // Each of the four options is spoken in turn, 1800 ms apart, and highlighted while it is
        // spoken.
        for (View option : options(quiz)) {
            idle(1800);
            assertEquals(text(option), spoken().get(spoken().size() - 1));
            assertTrue(highlighted(option));
        }
        // answer() leaves a wrong option tapped last, so tapping the right one here is what scores
        // and advances; 500 ms lets the move to question 2 run.
        tap(options(quiz)[answer(quiz)]);
        idle(500);
        assertEquals("2/5", text(count));
        // Skip advances through questions 3 to 5 without scoring; on the last one its label
        // becomes "Results".
        for (int i = 3; i <= 5; i++) {
            tap(skip);
            assertEquals(i + "/5", text(count));
        }
        assertEquals("Results", text(skip));
        tap(skip);
        // Only question 1 was answered correctly, so the dialog shows 1/5.
        assertEquals("1/5", text(ShadowDialog.getLatestDialog().findViewById(R.id.game_result_score)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.game_result_play_again));
        assertEquals("1/5", text(count));
        assertEquals("Skip", text(skip));
        // Five skips pass every question of the new round without scoring, opening the result
        // dialog again, whose Exit returns to the learning tool.
        for (int i = 0; i < 5; i++) {
            tap(skip);
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.game_result_exit));
        assertTrue(top() instanceof AnimalsToolFragment);
    }

    @Test
    public void everyQuestionHasOneRightOptionAndOnlyRightAnswersScore() throws Exception {
        View quiz = openQuiz();
        for (int i = 0; i < 5; i++) {
            int right = answer(quiz);
            // Even i (0, 2, 4) taps the right option and odd i skips, so three of five score and
            // the dialog shows 3/5.
            tap(i % 2 == 0 ? options(quiz)[right] : quiz.findViewById(R.id.btn_skip));
            idle(500);
        }
        assertEquals("3/5", text(ShadowDialog.getLatestDialog().findViewById(R.id.game_result_score)));
    }

    /** Cold start from a notification's `learntools` link; the speech engine then reports ready. */
    private Fragment openTools() throws Exception {
        // The backend must be running before the link URL is built from its base URL.
        TestHost.startBackend();
        Intent link = new Intent().putExtra(DeepLinkActivity.redirectUrlKey, TestHost.server.baseUrl() + "learntools");
        DeepLinkActivity notification = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();
        // The intent DeepLinkActivity starts from the link becomes LaunchActivity's launch intent,
        // as on a cold start.
        activity = Robolectric.buildActivity(LaunchActivity.class, shadowOf(notification).getNextStartedActivity()).setup().get();
        TestHost.idleUntil(() -> top() instanceof AnimalsToolFragment);
        engineReady();
        return top();
    }

    private View openQuiz() throws Exception {
        // The quiz creates its own TextToSpeech, so engineReady() runs again on the newest
        // instance once the quiz view exists.
        tap(openTools().getView().findViewById(R.id.btn_quiz));
        TestHost.idleUntil(() -> top() instanceof AnimalsGameFragment && top().getView() != null);
        engineReady();
        return top().getView();
    }

    /**
     * Taps every option within the mark's animation (frames held): exactly one shows the check, the
     * others the cross and "Try Again". Ends on a wrong one, which stops the check's move-on.
     */
    private int answer(View quiz) {
        SmoothCheckBox mark = quiz.findViewById(R.id.right_answer);
        int right = -1;
        // With frames paused, no animation callback runs between taps, so a right option's check
        // cannot move the quiz on before all four are tried.
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            tap(options(quiz)[i]);
            assertEquals(View.VISIBLE, mark.getVisibility());
            assertEquals(mark.isCross() ? "Try Again" : null, ShadowToast.getTextOfLatestToast());
            if (!mark.isCross()) {
                // A second option without the cross fails here, so exactly one right option is
                // enforced.
                assertEquals(-1, right);
                right = i;
            }
        }
        assertTrue(right >= 0);
        // Picks a wrong option to end on: option 1 when the right one is 0, otherwise option 0;
        // for right = 2 it taps option 0.
        tap(options(quiz)[right == 0 ? 1 : 0]);
        ShadowChoreographer.setPaused(false);
        return right;
    }

    private static View[] options(View quiz) {
        return new View[]{quiz.findViewById(R.id.btn_option_1), quiz.findViewById(R.id.btn_option_2),
                quiz.findViewById(R.id.btn_option_3), quiz.findViewById(R.id.btn_option_4)};
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void engineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** The button's background, drawn as frames are (600 ms apart), turns to the speaking colour. */
    private boolean highlighted(View button) {
        // The background is drawn, 600 ms pass, then it is drawn again over the same 8×8 bitmap,
        // so only the later frame's centre pixel is compared.
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        button.getBackground().setBounds(0, 0, 8, 8);
        button.getBackground().draw(new Canvas(shown));
        idle(600);
        button.getBackground().draw(new Canvas(shown));
        return shown.getPixel(4, 4) == activity.getResources().getColor(R.color.md_yellow_600);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        // The 20 ms idle lets work posted by the click run before the caller checks anything.
        view.performClick();
        idle(20);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
