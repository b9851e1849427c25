package com.test.gamesAndTools;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rhymebox.rain.R;

/**
 * End-of-game dialog: the score, and a choice between playing again and leaving. It cannot be
 * cancelled, so the game always gets one of the two answers.
 */
public class GameResultDialog extends DialogFragment {

    public interface ResultListener {
        void onPlayAgain();

        void onExit();
    }

    /**
     * Kept on the instance, not in the arguments, so a recreated dialog only closes itself.
     */
    private ResultListener listener;

    /**
     * Empty public constructor for the framework to recreate the fragment; create dialogs through
     * newInstance.
     */
    public GameResultDialog() {
    }

    public static GameResultDialog newInstance(String scoreText, ResultListener listener) {
        GameResultDialog dialog = new GameResultDialog();
        Bundle args = new Bundle();
        // The score is in the arguments, so it survives recreation; the listener does not.
        args.putString("score", scoreText);
        dialog.setArguments(args);
        dialog.listener = listener;
        // Back and taps outside cannot close it; only the two buttons can.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_result, container, false);
        ((TextView) view.findViewById(R.id.game_result_score)).setText(getArguments().getString("score"));

        view.findViewById(R.id.game_result_play_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with this dialog already closing.
                dismiss();
                // Null after recreation; the button then only closes the dialog.
                if (listener != null) {
                    listener.onPlayAgain();
                }
            }
        });
        view.findViewById(R.id.game_result_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        return view;
    }
}
