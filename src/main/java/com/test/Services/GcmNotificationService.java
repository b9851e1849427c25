/*
 * Turns an incoming GCM message into a system notification that opens DeepLinkActivity.
 * onHandleIntent accepts the send_error, deleted_messages and gcm message types when the extras
 * are non-empty, and hands the extras to fetchImageAndNotify. That method either fetches the
 * picture named by "b_image" through Fresco or goes straight to showNotification with no picture.
 * showNotification reads the payload keys and builds a one-shot PendingIntent carrying video_id,
 * local_id, ty and redirect_url. It then posts the notification under the numeric id in "nID" and
 * reports it to AnalyticsTracker.
 */
package com.test.Services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DisplayUtils;

import java.util.Random;

public class GcmNotificationService extends IntentService {

    /**
     * The platform uses this no-argument constructor when it starts the service from the explicit
     * component set by GcmBroadcastReceiver; the string names the IntentService worker thread.
     */
    public GcmNotificationService() {
        super("GcmIntentService");
    }
    public GcmNotificationService(String name) {
        super(name);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fetchImageAndNotify(final Bundle extras){
        if(DisplayUtils.loggingEnabled)Log.d("gcm", "Preparing to send notification...: " + extras.toString());
        // b_image is optional; without it no image request is made and the notification uses the
        // plain layout.
        String largeIcon = extras.getString("b_image", null);

        if(largeIcon != null) {
            // Fresco must be initialized before getImagePipeline is called, and here that happens
            // on every message that carries an image.
            Fresco.initialize(this);

            // Decoding is capped at 720 by 300 dp converted to pixels, so a large remote picture
            // is not decoded at full size.
            ResizeOptions resizeOpts = new ResizeOptions(DisplayUtils.dpToPx(720, this), DisplayUtils.dpToPx(300, this));
            com.facebook.imagepipeline.request.ImageRequest requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(largeIcon))
                                    .setResizeOptions(resizeOpts)
                                    .setAutoRotateEnabled(true)
                                    .build();

            // fetchDecodedImage returns a data source that can deliver intermediate results before
            // the final one; the subscriber below acts only on the finished result.
            final com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(requestBuilder, this);
            // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, so
            // showNotification may run off the IntentService worker thread.
            dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // Intermediate results, such as progressive decodes, are ignored, so one fetch
                    // posts one notification.
                    if(dataSource.isFinished()) {
                        if (bitmap != null) {
                            Log.d("Bitmap", "has come");
                        }
                        // Without a bitmap the notification is posted without the picture. The
                        // data source is closed only after the notification is built, because the
                        // bitmap belongs to it until then.
                        showNotification(extras, bitmap);
                        dataSource.close();
                    }
                }

                // A failed download still posts the notification without the picture, so a bad
                // image URL does not drop the message.
                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                    if (dataSource != null) {
                        dataSource.close();
                    }

                    showNotification(extras, null);
                }
            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        }else{
            showNotification(extras, null);
        }
    }

    private void showNotification(Bundle extras, Bitmap largeIconBmp) {

        // A random request code keeps each PendingIntent distinct; with a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of a still-visible earlier notification
        // that targets the same activity.
        int requestCode = new Random().nextInt();
        // nID is the notification id, so messages that share an id replace each other in the tray,
        // and every message without one shares 1000. The value is passed to Integer.parseInt at
        // the notify calls, which throws NumberFormatException on non-numeric text.
        String notifId = extras.getString("nID","1000");

        if(DisplayUtils.loggingEnabled)Log.d("notification-id", "" + notifId);
        String videoId = extras.getString("video_id", null);
        // local_id falls back to "3" when absent; video_id is put on the intent only when present.
        String local_id = extras.getString("local_id", "3");
        String notificationType = extras.getString("ty");
        String title = extras.getString("title");
        String text = extras.getString("text");
        String redirect_url = extras.getString("redirect_url");

        Intent intent = new Intent(this, DeepLinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        if(videoId != null) {
            intent.putExtra("video_id", videoId);
        }
        intent.putExtra("local_id", local_id);
        intent.putExtra("ty", notificationType);
        intent.putExtra("redirect_url", redirect_url);
        if(DisplayUtils.loggingEnabled)Log.d("title = ", title);
        PendingIntent pending = PendingIntent
                .getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = null;
        try {
            largeIcon = BitmapFactory.decodeResource(getApplication()
                    .getResources(), R.drawable.logo);
        } catch (Exception e){
            largeIcon = BitmapFactory.decodeResource(getApplication()
                    .getResources(),R.drawable.logo);
        }

        Notification.BigPictureStyle notificationStyle = null;
        Notification notif = null;
        NotificationCompat.Builder compatNotifBuilder = null;

        // The big-picture layout needs both a fetched bitmap and API 16. Otherwise the compat
        // builder with a big-text layout is used, and the bitmap, if any, only becomes the large
        // icon.
        if(largeIconBmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            Notification.Builder builder = new Notification.Builder(
                    this);
            // In this layout the app name is the collapsed title and the message title is the body
            // text; the message text appears only as the expanded summary.
            builder.setContentTitle("TinyTunes")
                    .setAutoCancel(true)
                    .setContentText(extras.getString("title"))
                    .setSmallIcon(R.drawable.logo_white_temp)
                    .setLargeIcon(largeIcon)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pending)
                    .setDefaults(Notification.DEFAULT_SOUND);



            notificationStyle = new Notification.BigPictureStyle().bigPicture(largeIconBmp).setBigContentTitle(extras.getString("title"))
                    .setSummaryText(extras.getString("text"));

            builder.setStyle(notificationStyle);
            notif = builder.build();
        }else {
            // setContentTitle is called twice and the later call wins, so the title shown is the
            // app name. The message title goes into the content text, and the full text goes into
            // the expanded view.
            compatNotifBuilder = new android.support.v7.app.NotificationCompat.Builder(
                    this)
                    .setSmallIcon(R.drawable.logo_white_temp)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle("TinyTunes")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setContentIntent(pending);

            if (largeIconBmp != null) {
                compatNotifBuilder.setLargeIcon(largeIconBmp);

            }
        }



        // The branch above sets exactly one of notif and compatNotifBuilder, so exactly one notify
        // call runs.
        if(notif != null){

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notifId), notif);
        }
        else if(compatNotifBuilder != null){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notifId), compatNotifBuilder.build());
        }

        // The notification is reported as posted after notify returns, whichever layout was used.
        AnalyticsTracker.trackNotification(notifId, extras.getString("title"), getApplicationContext(), "posted");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // getMessageType separates send errors, server-side deletions and normal messages. All
        // three lead to the same notification path, and any other type is dropped.
        String messageType = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        // An intent without extras has no payload to show, so it is ignored.
        if (extras != null && !extras.isEmpty()) {

            if ("send_error".equals(messageType)) {

                fetchImageAndNotify(extras);

            } else if ("deleted_messages".equals(messageType)) {

                fetchImageAndNotify(extras);

            } else if ("gcm".equals(messageType)) {

                if(DisplayUtils.loggingEnabled)Log.d("gcm", "extras getString titlegi..: " + extras.getString("title"));
                fetchImageAndNotify(extras);
            }
        }

    }
}
