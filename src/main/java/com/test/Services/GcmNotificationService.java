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
import android.support.v4.app.aa;
import android.support.v7.app.n;
import android.util.Log;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.d.d;
import com.facebook.imagepipeline.l.b_2;
import com.rhymebox.rain.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppHelper;

import java.util.Random;

/**
 * Turns push message extras into a system notification and optionally fetches a large picture
 * first.
 */
public class GcmNotificationService extends IntentService {

    public GcmNotificationService() {
        super("GcmIntentService");
    }
    public GcmNotificationService(String name) {
        super(name);
    }

    /**
     * The callback path builds a big picture notification, which exists from API 16 on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fetchImageAndNotify(final Bundle extras){
        if(AppHelper.loggingEnabled)Log.d("gcm", "Preparing to send notification...: " + extras.toString());
        // With no "b_image" URL, the notification is posted at once without a picture.
        String largeIcon = extras.getString("b_image", null);

        if(largeIcon != null) {
            // The image pipeline is set up here before its shared instance is read on the next
            // lines.
            c_2.a(this);

            // The picture is resized to 720 by 300 dp, scaled to the screen density.
            d resizeOpts = new d(AppHelper.dpToPx(720, this), AppHelper.dpToPx(300, this));
            com.facebook.imagepipeline.l.a_2 requestBuilder = b_2.a(Uri.parse(largeIcon))
                                    .a(resizeOpts)
                                    .a(true)
                                    .n();

            final com.facebook.d.c_2 dataSource = c_2.c().a(requestBuilder, this);
            dataSource.a(new com.facebook.imagepipeline.f.b_2() {
                @Override
                public void a(Bitmap bitmap) {
                    // Only a finished result is used; a partial one is ignored.
                    if(dataSource.b()) {
                        if (bitmap != null) {
                            Log.d("Bitmap", "has come");
                            showNotification(extras, bitmap);
                            // The data source is closed only after the notification is built,
                            // because the bitmap belongs to it until then.
                            dataSource.h();
                        }
                    }
                }

                @Override
                public void f(com.facebook.d.c_2 dataSource) {
                    if (dataSource != null) {
                        dataSource.h();
                    }

                    // A failed fetch still posts the notification, only without the picture.
                    showNotification(extras, null);
                }
            }, com.facebook.common.b.a_2.a());
        }else{
            showNotification(extras, null);
        }
    }

    private void showNotification(Bundle extras, Bitmap largeIconBmp) {

        // The random value is the PendingIntent request code, which keeps pending intents from
        // overwriting each other.
        int m = new Random().nextInt();
        // "nID" is the notification id and is parsed as an int further down, so a value that is
        // not a number throws there.
        String notifId = extras.getString("nID","1000");

        if(AppHelper.loggingEnabled)Log.d("notification-id", "" + notifId);
        String BigVideo_url = null;
        BigVideo_url = extras.getString("video_id", null);
        String local_id = extras.getString("local_id", "3");
        String notificationType = extras.getString("ty");
        String title = extras.getString("title");
        extras.getString("text");
        String redirect_url = extras.getString("redirect_url");

        Intent intent = new Intent(this, DeepLinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        if(BigVideo_url != null) {
            intent.putExtra("video_id", BigVideo_url);
        }
        intent.putExtra("local_id", local_id);
        intent.putExtra("ty", notificationType);
        intent.putExtra("redirect_url", redirect_url);
        if(AppHelper.loggingEnabled)Log.d("title = ", title);
        PendingIntent pending = PendingIntent
                .getActivity(this, m, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The app logo is the large icon on both paths; the fetched image only goes into the
        // expanded view.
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
        aa.d compatNotifBuilder = null;

        // The platform builder with BigPictureStyle is used only when a picture arrived and the
        // device is API 16 or newer; in every other case the compat builder is used.
        if(largeIconBmp != null && Build.VERSION.SDK_INT >= 16) {


            Notification.Builder builder = new Notification.Builder(
                    this);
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
            compatNotifBuilder = new android.support.v7.app.n.b_2(
                    this)
                    .a(R.drawable.logo_white_temp)
                    .a(largeIcon)
                    .a(title)
                    .b(Notification.DEFAULT_SOUND)
                    .a("TinyTunes")
                    .c(Notification.PRIORITY_MAX)
                    .b(title)
                    .a(new aa.c_2().a(title))
                    .a(true)
                    .a(pending);

            if (largeIconBmp != null) {
                compatNotifBuilder.a(largeIconBmp);

            }
        }



        // Posting again with the same "nID" replaces the notification shown earlier instead of
        // adding a new one.
        if(notif != null){

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notifId), notif);
        }
        else if(compatNotifBuilder != null){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notifId), compatNotifBuilder.a());
        }

        AnalyticsTracker.trackNotification(notifId, extras.getString("title"), getApplicationContext(), "posted");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        String messageType = com.google.android.gms.b.b_2.a(this).a(intent);

        // Messages with no extras are dropped, whatever their type.
        if (extras != null && !extras.isEmpty()) {

            // Error, deleted and normal messages are all shown the same way.
            if ("send_error".equals(messageType)) {

                fetchImageAndNotify(extras);

            } else if ("deleted_messages".equals(messageType)) {

                fetchImageAndNotify(extras);

            } else if ("gcm".equals(messageType)) {

                if(AppHelper.loggingEnabled)Log.d("gcm", "extras getString titlegi..: " + extras.getString("title"));
                fetchImageAndNotify(extras);
            }
        }

    }
}
