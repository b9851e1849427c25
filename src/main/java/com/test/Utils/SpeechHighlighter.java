/*
 * Speaks a list of texts through TextToSpeech while lighting up the matching views one at a time
 * through their TransitionDrawable backgrounds. The engine starts asynchronously in the
 * constructor, so speakSequence retries every 160 ms until init succeeds, and does nothing if init
 * failed. All steps are posted on one Handler, which lets stopSpeaking cancel the rest of a
 * sequence and undo the current highlight.
 */
package com.test.Utils;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import java.util.Locale;

public class SpeechHighlighter {


    private Handler handler;
    private TextToSpeech tts;
    private View[] views;
    /**
     * Set from the engine's init callback; speakSequence polls it before speaking.
     */
    private boolean initialized = false;
    private boolean initFailed = false;
    private static final String logTag = SpeechHighlighter.class.getSimpleName();
    /**
     * Background of the view that is lit now, so the next step or stopSpeaking can fade it back.
     */
    private TransitionDrawable currentTransition;

    public SpeechHighlighter(Context context, View view){
        this(context, new View[]{view});
    }

    public SpeechHighlighter(Context context, final View[] views){
        this.views = views;
        handler = new Handler();
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR){
                    tts.setLanguage(Locale.ENGLISH);
                    // A speech rate of 0.5 is half the normal speed.
                    tts.setSpeechRate(0.5f);
                    initialized = true;
                }
                else {
                    initFailed = true;
                }
            }
        });
    }

    public void stopSpeaking(){
        // Removes every pending highlight step and init retry posted on this handler.
        handler.removeCallbacksAndMessages(null);
        if (currentTransition != null){
            currentTransition.resetTransition();
            currentTransition = null;
        }
        tts.stop();
    }

    public void speak(String text){
        speakSequence(new String[]{text});
    }

    public void speakSequence(final String[] texts){
        if (!initFailed) {
            if (!initialized){
                Log.d(logTag, "not initialized: " );
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakSequence(texts);
                    }
                }, 160);
            }
            else {
                Log.d(logTag, "initialized");
                stopSpeaking();
                // Texts or views beyond the length of the shorter array are ignored.
                final int count = Math.min(views.length, texts.length);
                if (count != 0) {
                    // One extra step at the end only fades out the last highlight
                    for (int i = 0; i < count + 1; i++) {
                        final int viewIndex = i;
                        // Steps run 2400 ms apart, starting at 1600 ms: with two texts they fire
                        // at 1600, 4000 and 6400 ms, and the last one only fades out.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentTransition != null){
                                    currentTransition.reverseTransition(240);
                                }
                                if (viewIndex < count) {
                                    // Each view's background must be a TransitionDrawable, or this
                                    // cast throws.
                                    TransitionDrawable transition = (TransitionDrawable)((views[viewIndex]).getBackground());
                                    transition.startTransition(600);
                                    currentTransition = transition;
                                    // QUEUE_FLUSH cuts off any text from the previous step that is
                                    // still being spoken.
                                    tts.speak(texts[viewIndex], TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }, (i + 1) * 1200 * 2 - 800);
                    }
                }
            }
        }
    }

    public void release(){
        stopSpeaking();
        // With the handler nulled, this object must not be used after release.
        handler = null;
        if (tts != null) {
            tts.shutdown();
        }
    }


}
