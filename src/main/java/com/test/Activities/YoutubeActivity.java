package com.test.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ImageUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.YoutubeFetchTask;

/**
 * YouTube video screen. Stand-in: no in-app YouTube player exists, so it shows the video's title
 * and thumbnail (from the YouTube Data API through YoutubeFetchTask), and tapping the thumbnail
 * opens https://www.youtube.com/watch?v=<id> with ACTION_VIEW (YouTube app or browser).
 */
public class YoutubeActivity extends BaseActivity {

    public static final String videoIdKey = "video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Read once; both the thumbnail tap and the fetch use this id.
        final String videoId = getIntent().getStringExtra(videoIdKey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the hardware Back key, including BaseActivity's top-screen check.
                onBackPressed();
            }
        });

        final TextView titleView = (TextView) findViewById(R.id.youtube_title);
        final ImageView thumbView = (ImageView) findViewById(R.id.youtube_thumb);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        });

        // The callback runs only when the video was found; the screen may be gone by then.
        new YoutubeFetchTask(videoId, new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object data) {
                // With no data the layout's own title and thumbnail stay; isFinishing keeps a
                // closing screen from being updated.
                if (data != null && !isFinishing()) {
                    YoutubeFetchTask.VideoInfo info = (YoutubeFetchTask.VideoInfo) data;
                    titleView.setText(info.title);
                    ImageUtils.loadUrlInto(info.url, thumbView);
                }
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
