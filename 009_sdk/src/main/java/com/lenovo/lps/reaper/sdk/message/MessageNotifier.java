/*
 * Builds and posts one status-bar notification that uses the application's own icon, the given
 * title and text, and the given id. Tapping it fires an ACTION_VIEW intent, and the stored url is
 * used only when action equals "View".
 */
package com.lenovo.lps.reaper.sdk.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class MessageNotifier {

    private Context context;

    private int notificationId;

    private String title;

    private String text;

    private String action;

    private String url;

    public MessageNotifier(Context context, int notificationId, String title, String text, String action, String url) {
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.text = text;
        this.action = action;
        this.url = url;
    }

    public final void show() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = context.getApplicationInfo().icon;
        // The message text doubles as the ticker shown when the notification arrives.
        CharSequence tickerText = this.text;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Context context2 = context;
        CharSequence contentTitle = title;
        CharSequence contentText = text;

        String action = this.action;
        String url = this.url;

        Intent notificationIntent = null;
        // equals is called on the literal, so a null action does not throw and simply takes the
        // else branch.
        if ("View".equals(action)) {
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
        }

        // With request code 0 and flags 0, an existing matching PendingIntent is returned as is
        // rather than replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(context2, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context2, contentTitle, contentText, contentIntent);
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding a second one.
        notificationManager.notify(notificationId, notification);
    }

}
