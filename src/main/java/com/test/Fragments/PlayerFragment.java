/*
 * Plays a catalog song in an ExoPlayer-backed view with next, previous and pause controls, a
 * banner ad and an optional interstitial shown between songs. onCreateView inflates the layout
 * once and reuses rootView on later calls, replaces the player with an empty SongPlayer and starts
 * pendingSong through playSong. playSong swaps in a new player for the given item, rebinds the
 * buttons to that item, and installs a completion callback that either shows a loaded interstitial
 * and advances when it closes, or advances at once. onPause releases the player, and onResume
 * rebuilds it from currentSong, skipping the first resume after each view creation through
 * firstResume. The static counters playCount, AdManager.fullAdCount and AdManager.maxShows are
 * shared by every instance.
 */
package com.test.Fragments;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ClickListener;
import com.test.Utils.ImageUtils;
import com.test.Utils.MainThread;
import com.test.Utils.ResultCallback;
import com.test.Utils.sharing.PlaybackLauncher;
import com.test.Views.OurExoPlayerView;
import com.test.Views.SongPlayer;
import com.test.choice.AdManager;
import com.test.choice.VideoItem;
import com.test.d.RhymeCatalog;

public  class PlayerFragment extends BaseFragment {
    /**
     * The current SongPlayer, replaced after release by each playSong, each onCreateView and each
     * later onResume; the listeners read this field at click time instead of holding one instance.
     */
    SongPlayer player;
    private OurExoPlayerView playerView;
    private ImageView landscapeButton;
    /**
     * Last playback position in milliseconds, captured in onPause and just before landscape is
     * requested.
     */
    private long savedPosition;
    /**
     * Set by the caller before the view exists; onCreateView starts it, and the title, image and
     * share clicks pass it to PlaybackLauncher even after next or previous has moved currentSong
     * on.
     */
    private VideoItem pendingSong;
    /**
     * The song last passed to playSong; onResume rebuilds playback from it.
     */
    private VideoItem currentSong;
    private TextView pauseButton;
    private TextView nextButton;
    private TextView previousButton;
    private InterstitialAd interstitialAd;
    private boolean firstResume = true;
    private Toolbar toolbar;
    private TextView shareButton;
    private View rootView;
    private AdView adView;
    /**
     * Static, so it counts songs started through playSong across every PlayerFragment in the
     * process.
     */
    public static int playCount = 0;
    private TextView titleView;
    private ResultCallback completionCallback;

    public PlayerFragment() {
    }

    /**
     * Needs rootView inflated first, and runs once per inflation; playerView.setup() runs before
     * any SongPlayer is attached to the view.
     */
    private void bindViews() {
        adView = (AdView) rootView.findViewById(R.id.adView_fragment);
        playerView = (OurExoPlayerView) rootView.findViewById(R.id.exo_player);
        playerView.setup();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        landscapeButton = (ImageView) rootView.findViewById(R.id.landscape);
        titleView = (TextView) rootView.findViewById(R.id.title_pf);
        shareButton = (TextView) rootView.findViewById(R.id.fb_share);
        nextButton = (TextView) rootView.findViewById(R.id.next_button);
        previousButton = (TextView) rootView.findViewById(R.id.previous_button);
        pauseButton = (TextView) rootView.findViewById(R.id.pause_button);
    }

    /**
     * Looks up the item after currentItem's itemId; when RhymeCatalog returns null, nothing
     * changes and the current player keeps playing or stays stopped.
     */
    private void playNext(VideoItem currentItem) {
        VideoItem nextVideo = RhymeCatalog.nextVideo(currentItem.itemId);
        if (nextVideo != null) {
            player.release();
            this.playSong(nextVideo);
        }
    }

    /**
     * Mirrors playNext going backwards; there is no release here because playSong releases the old
     * player itself.
     */
    private void playPrevious(VideoItem currentItem) {
        VideoItem previousVideo = RhymeCatalog.previousVideo(currentItem.itemId);
        if (previousVideo != null) {
            this.playSong(previousVideo);
        }
    }
    /**
     * Starts an asynchronous interstitial load, which the listener set in playSong shows as soon
     * as it arrives; callers must make sure interstitialAd is not null.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Call only after onCreateView has bound the views and created player, because player and the
     * buttons are used without null checks.
     */
    private void playSong(final VideoItem item) {
        currentSong = item;

        // No new load starts while an ad is already loaded or while no ads remain.
        if (AdManager.fullAdCount > 0 && interstitialAd != null && !this.interstitialAd.isLoaded()) {
            loadAd();
        }
        // Example: starting three songs in a row, whether from a click or a song ending, raises
        // playCount by 3.
        playCount++;

        AnalyticsTracker.trackScreen("External_Offline_Play");
        AnalyticsTracker.trackEvent("Song Played", item.title, "");

        // The listeners capture item rather than reading currentSong, so rebinding them on every
        // playSong is what keeps next and previous relative to the song now playing.
        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onUnlockedClick(View v) {
                playNext(item);
            }
        });

        previousButton.setOnClickListener(new ClickListener() {
            @Override
            public void onUnlockedClick(View v) {
                playPrevious(item);
            }
        });

        // On the first call this releases the empty SongPlayer made in onCreateView.
        player.release();
        // In-app items play from their asset URI and all others from mediaUrl.
        if (item.inApp) {
            player = new SongPlayer(null, item.getAssetUri());
        } else {
            player = new SongPlayer(null, item.mediaUrl);
        }
        player.setPlayerView(playerView);
        player.play();
        // playback position kept between pause and resume
        final long[] position = {0};
        pauseButton.setText(R.string.icon_resume);
        // A new one-element array per playSong lets the anonymous listener store the position and
        // makes every song start from 0. Clicks do nothing for in-app items. Example: a pause at
        // 42000 ms switches the icon to play, and the next click seeks to 42000, plays, and
        // switches the icon back.
        pauseButton.setOnClickListener(new ClickListener() {
            @Override
            public void onUnlockedClick(View v) {
                if (!item.inApp) {
                    if (player.isPlaying()) {
                        position[0] = playerView.getPlayer().getCurrentPosition();
                        player.pause();
                        pauseButton.setText(R.string.icon_play);
                    } else {
                        playerView.getPlayer().seekTo(position[0]);
                        player.play();
                        pauseButton.setText(R.string.icon_resume);
                    }
                }
            }
        });

        // This listener shows any loaded interstitial at once and then requests another one; it
        // stays in place until the completion callback installs its own listener.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                    loadAd();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AnalyticsTracker.trackEvent("full_add", "opened", "opened");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AnalyticsTracker.trackEvent("full_add", "closed", "closed");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }

        // Decremented once for each playSong call, whether or not an ad is loaded or shown.
        AdManager.maxShows--;

        // Kept so that the player rebuilt in onResume moves on at the song's end too.
        completionCallback = new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object result) {
                // At the end of the song, a loaded ad with ads remaining is shown and the next
                // song starts only when that ad closes; otherwise the next song starts straight
                // away.
                if (AdManager.fullAdCount > 0 && interstitialAd != null && interstitialAd.isLoaded()) {

                    AnalyticsTracker.trackEvent("full_add", "showing", "showing");

                    // Replacing the auto-show listener means closing this ad does not start
                    // another load, and its onAdClosed is what moves playback on.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            AnalyticsTracker.trackEvent("full_add", "opened", "opened");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AnalyticsTracker.trackEvent("full_add", "closed", "closed");

                            playNext(item);
                        }
                    });


                    interstitialAd.show();
                    // Each ad shown counts fullAdCount down; at zero no further loads or shows happen.
                    AdManager.fullAdCount--;

                } else {
                    playNext(item);
                }
            }
        };
        // Registered on this player only; onResume registers it again on the player it rebuilds.
        player.setCompletionCallback(completionCallback);
    }

    /**
     * Takes effect on the next onCreateView; calling it while the view exists does not start
     * playback.
     */
    public void setPendingSong(VideoItem pendingSong) {
        this.pendingSong = pendingSong;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only called when the activity handles orientation changes itself. Landscape hides the
        // banner, action bar and toolbar, and gives the player the height
        // MainThread.displayMetrics.widthPixels with no top margin; portrait restores them and
        // uses fixed-width resize mode.
        super.onConfigurationChanged(newConfig);
        ActionBar actionBar = getActivity().getActionBar();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();

        // Read before the params may be replaced, so portrait keeps a margin larger than 50dp.
        // Example: after landscape set it to 0, portrait uses max(0, 50dp) converted to pixels.
        int topMargin = layoutParams.topMargin;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide other views
            adView.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.hide();
            }
            toolbar.setVisibility(View.GONE);

            layoutParams.height = MainThread.displayMetrics.widthPixels;
            layoutParams.topMargin = 0;
        } else {
            // Fresh wrap-content params drop the landscape height.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.topMargin = Math.max(topMargin, DisplayUtils.dpToPx(50));
            adView.setVisibility(View.VISIBLE);
            //actionBar may be null
            if (actionBar != null) {
                actionBar.show();
            }
            toolbar.setVisibility(View.VISIBLE);
            OurExoPlayerView.setResizeMode(playerView.getAspectRatioFrameLayout(), AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }
        playerView.setLayoutParams(layoutParams);
        playerView.requestLayout();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Every call, whether it inflates or reuses the view, replaces the player, resets
        // firstResume and starts pendingSong if one is set.
        setHasOptionsMenu(true);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.player_fragment, container, false);
            bindViews();

            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            landscapeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the position first, then forces landscape; the layout switch happens
                    // in onConfigurationChanged.
                    savedPosition = playerView.getPlayer().getCurrentPosition();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });

            //setting image to the ImageView
            ImageUtils.loadResourceInto(R.drawable.post, (ImageView) rootView.findViewById(R.id.imageView));

            // The interstitial is created only while fullAdCount is above zero, so it stays null for
            // the rest of this fragment's life otherwise.
            if (AdManager.fullAdCount > 0) {
                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        AnalyticsTracker.trackPageView("Play Fragment");
        // Releases any player from an earlier view before the empty placeholder replaces it, so
        // playSong always has a player to release.
        if (player!= null){
            player.release();
        }
        player = new SongPlayer(null, null);
        // The resume that follows each view creation keeps the player made here.
        firstResume = true;
        // playSong has already set currentSong; the reassignment keeps it equal to pendingSong.
        if (pendingSong != null) {
            playSong(pendingSong);
            currentSong = pendingSong;
        }
        // The title, the image and the share button all launch pendingSong, not currentSong.
        titleView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                PlaybackLauncher.launch(pendingSong, getActivity());
            }
        });
        //Set rounded corner to the background
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.com_facebook_blue));
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(15));
        // Rounded corners need setBackground, which exists from API 16 on; older versions get a
        // flat background of the same color.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            shareButton.setBackground(gradientDrawable);
        }
        else {
            shareButton.setBackgroundColor(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.com_facebook_blue, null));
        }
        rootView.findViewById(R.id.imageView).setOnClickListener(new ClickListener(){
            @Override
            public void onUnlockedClick(View view) {
                PlaybackLauncher.launch(pendingSong, getActivity());
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                PlaybackLauncher.launch(pendingSong, getActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a view that is not yet bound or that has no player attached.
        if (playerView != null && playerView.getPlayer() != null) {
            savedPosition = playerView.getPlayer().getCurrentPosition();
        }
        // Releasing here stops playback while the fragment is paused; onResume builds a new player
        // instead of reusing this one.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after each view creation, because onCreateView has just
        // started playback. Later resumes rebuild the player that onPause released from
        // currentSong's mediaUrl (the asset uri for in-app items), with its completion callback;
        // with no song there is nothing to rebuild. Playback restarts from the beginning rather
        // than savedPosition.
        if (player != null && !firstResume && currentSong != null) {
            // Finds the view again if the field is null while rootView still exists.
            if (playerView == null && rootView != null) {
                playerView = (OurExoPlayerView) rootView.findViewById(R.id.exo_player);
            }

            player = new SongPlayer(null, currentSong.mediaUrl);
            player.setPlayerView(playerView);
            player.setCompletionCallback(completionCallback);
            player.play();
        }
        firstResume = false;
    }

    /**
     * When ClickListener.landscapeOnly is set, the toolbar shows only in landscape; otherwise it
     * always shows.
     */
    @Override
    public Boolean shouldShowToolbar() {
        return ClickListener.landscapeOnly ? getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE : true;
    }
}
