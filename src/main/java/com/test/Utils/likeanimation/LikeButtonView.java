package com.test.Utils.likeanimation;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserManager;
import com.test.task.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heart that likes or unlikes one item. A tap flips the heart at once, records the like in the
 * user's local tags and sends it to the server; a failed request (or a declined login) flips it
 * back.
 */
public class LikeButtonView extends FrameLayout {
    private ImageView heart;
    private String itemId;
    private String type;
    private boolean liked;

    public LikeButtonView(Context context) {
        super(context);
        init(context);
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        heart = new ImageView(context);
        addView(heart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Called again when a recycled view shows another item; a request still running for the old
     * item then changes only that item's tag, not this heart.
     */
    public void bind(String itemId, boolean liked, String type) {
        this.itemId = itemId;
        this.type = type;
        this.liked = liked;
        showHeart();
    }

    private void toggle() {
        // The id and new state are captured now, so the callback reverts exactly this change even
        // if the view has been rebound since.
        final String id = itemId;
        final boolean like = !liked;
        setLiked(id, like);
        // Tap feedback: the heart starts at 60% size and grows back to full size over 250 ms.
        heart.setScaleX(0.6f);
        heart.setScaleY(0.6f);
        heart.animate().scaleX(1f).scaleY(1f).setDuration(250).start();

        JSONObject object = new JSONObject();
        try {
            object.put("ty", type);
            object.put("id", id);
            object.put("like", like);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted off the main thread; without a user the task asks for a login first.
        ShortPostTask.execute("api/v1/updateactivity", object, new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object data) {
                if (status != DisplayUtils.FetchStatus.SUCCESS) {
                    // Back to the state before the tap; setLiked also reverts the local tag.
                    setLiked(id, !like);
                }
            }
        });
    }

    /**
     * The heart only changes while this view still shows the same item; the tag always follows.
     */
    private void setLiked(String id, boolean like) {
        if (like) {
            UserManager.addTag(id);
        } else {
            UserManager.removeTag(id);
        }
        if (id.equals(itemId)) {
            liked = like;
            showHeart();
        }
    }

    /**
     * Filled red heart when liked, plain outline otherwise; the tint is cleared because it stays
     * on the ImageView across binds.
     */
    private void showHeart() {
        if (liked) {
            heart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_black_24dp, null));
            heart.setColorFilter(Color.RED);
        } else {
            heart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_border_black_24dp, null));
            heart.clearColorFilter();
        }
    }
}
