/*
 * Saves catalog rhymes for offline playback, at most one file per handled intent. onHandleIntent
 * walks the list from RhymeCatalog and skips items that already report both a cached image and a
 * saved video. For the first incomplete item it downloads the missing image, or the video when the
 * image is present. While work remains, a notification with id 101 stays up, and only a run that
 * finds nothing left to save cancels it. lastSavedId and repeatCount carry over between intents
 * handled by the same service instance and limit repeated attempts on one file.
 */
package com.test.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Utils.AppEvents;
import com.test.Utils.FileUtils;
import com.test.Utils.MainThread;
import com.test.Utils.SyncPrefs;
import com.test.Utils.events.EventManager;
import com.test.choice.VideoItem;
import com.test.d.RhymeCatalog;

import org.json.JSONArray;

public class SaveRhymeJobService extends IntentService {

    /**
     * The destination of the previous download, compared with the current target to detect
     * repeats.
     */
    private String lastSavedId;
    /**
     * The number of consecutive attempts on lastSavedId.
     */
    private int repeatCount = 0;

    public SaveRhymeJobService() {
        super("");
    }
    public SaveRhymeJobService(String name) {
        super(name);
    }

    private void showSavingNotification(){
        Intent intent = new Intent(this, DeepLinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("redirect_url", "");
        // The current time as request code gives each PendingIntent its own identity.
        PendingIntent pending = PendingIntent
                .getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;

        Bitmap largeIcon = null;
        try {
            largeIcon = BitmapFactory.decodeResource(getApplication()
                    .getResources(), R.drawable.logo);
        } catch (Exception e){
            largeIcon = BitmapFactory.decodeResource(getApplication()
                    .getResources(),R.drawable.logo);
        }
        // The notification is posted only on API 16 and above; on older devices saving runs with
        // no notification.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Notification.Builder builder = new Notification.Builder(
                    this);
            // The notification is not auto-cancelled, so it stays up until a run with nothing left
            // to save cancels id 101.
            builder.setContentTitle("Baby Rhymes")
                    .setAutoCancel(false)
                    .setContentText("Baby Rhymes: Saving offline rhyme!")
                    .setSmallIcon(R.drawable.logo_white)
                    .setLargeIcon(largeIcon)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pending);

            notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService
                    (NOTIFICATION_SERVICE);
            notificationManager.notify(101, notification);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing happens until MainThread reports ready, and a null catalog also does nothing; in
        // both cases the notification stays as it is.
        if(MainThread.isReady()) {
            JSONArray items = RhymeCatalog.buildRhymeVideos();
            if (items != null) {
                boolean blocking = false;
                for (int i = 0; i < items.length(); i++) {
                    VideoItem item = new VideoItem(items.optJSONObject(i));
                    if (item.hasCachePath() && item.hasMediaUrl()) {
                        continue;
                    }

                    showSavingNotification();
                    blocking = true;
                    // Downloads one file per run; gives up after two attempts in a row on the same file.
                    if (!item.hasCachePath()) {
                        // For a file that never completes, runs 1 and 2 download it (repeatCount
                        // 1, then 2). Run 3 sees 2, resets the count to 0 and returns without
                        // downloading. Run 4 downloads again with count 1, and the pattern
                        // repeats.
                        if(lastSavedId != null && lastSavedId.equals(item.cachePath) && repeatCount >= 2){
                            repeatCount = 0;
                            return;
                        }

                        // A different file starts a fresh count.
                        if(lastSavedId == null || !lastSavedId.equals(item.cachePath)){
                            repeatCount = 0;
                        }

                        lastSavedId = item.cachePath;
                        repeatCount++;
                        FileUtils.downloadFile(item.imageUrl, item.cachePath, ".png");
                        // Only one download happens per intent; later items wait for the next
                        // start of the service.
                        break;
                    }

                    if (!item.hasMediaUrl()) {
                        // Reposting under id 101 replaces the notification shown just above
                        // instead of adding a second one.
                        showSavingNotification();
                        if (lastSavedId != null && lastSavedId.equals(item.mediaUrl) && repeatCount >=2 ) {
                            repeatCount = 0;
                            return;
                        }

                        if(lastSavedId == null || !lastSavedId.equals(item.mediaUrl)){
                            repeatCount = 0;
                        }

                        lastSavedId = item.mediaUrl;
                        repeatCount++;
                        FileUtils.downloadFile(item.videoUrl, item.mediaUrl, ".mp4");
                        // Only a video that passes isValidFile is recorded offline and announced.
                        // A failed video download is tried again on later runs, subject to the
                        // repeat limit.
                        if (FileUtils.isValidFile(item.mediaUrl)) {
                            SyncPrefs.addOffline(item.itemId, item.toJson());
                            EventManager.getInstance().post(AppEvents.RHYME_SAVED);
                        }
                        break;
                    }
                }

                // blocking stays false only when every item was already complete, so this is the
                // only place the saving notification is removed.
                if (!blocking) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(101);
                }
            }
        }
    }
}
