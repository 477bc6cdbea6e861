/*
 * Builds, posts and cancels the app's single status-bar notification through one shared instance.
 * with(context) must run first: it stores the context and fetches the NotificationManager that
 * create, add and clear rely on. create returns a builder whose dismissal sends a broadcast to
 * MyBroadcastReceiver. add posts that builder and clear removes it, both under notification id 1,
 * and a static flag records which of the two ran last.
 */
package com.daldelin.flashlight;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class Notifyer {

    private static Notifyer notifyer;
    private static NotificationManager mNotificationManager;
    private static boolean isOn = false;
    /**
     * Counts calls to add; nothing in this class reads it back.
     */
    private static int cont;
    private Context context;

    private Notifyer() {

    }

    public static synchronized Notifyer getInstance() {
        if (notifyer == null) {
            notifyer = new Notifyer();
        }
        return notifyer;
    }

    private void init() {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Stores the context on the object it is called on but returns the singleton, so chained calls
     * reach the same object only when with is called on getInstance().
     */
    public Notifyer with(Context context) {
        this.context = context;
        init();
        return getInstance();
    }

    public NotificationCompat.Builder create() {
        NotificationCompat.Builder mBuilder;
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Fires when the user dismisses the notification (see setDeleteIntent below) and carries
        // fromNotification=true; request code 1, no flags.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        mBuilder = new NotificationCompat.Builder(context, "0")
                .setContentTitle(context.getResources().getString(R.string.title_not))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(context.getResources().getString(R.string.off_screen_mes))
                .setColor(context.getResources().getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setSmallIcon(R.drawable.icon_notification);
        else
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Timings in milliseconds alternate pause and vibration: wait 1 s, buzz 1 s, wait, buzz,
        // wait.
        mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        mBuilder.setDeleteIntent(pendingIntent);
        return mBuilder;
    }

    public void add(NotificationCompat.Builder mBuilder) {
        // Always id 1, so a second add replaces the shown notification instead of stacking
        // another.
        mNotificationManager.notify(1, mBuilder.build());
        cont++;
        isOn = true;
    }

    public void clear() {
        mNotificationManager.cancel(1);
        isOn = false;
    }

    public boolean isActive() {
        return isOn;
    }
}
