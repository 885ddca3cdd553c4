package com.evnezo.android.remotix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evnezo.android.NLocalized;

import java.util.ArrayList;
import java.util.Calendar;

//некий сборник нотификаций на одном месте
public abstract class NotificationCenter {
    /**
     * Notification channels exist from API 26 (Android O) onward.
     */
    public static final boolean SHOULD_USE_CHANNELS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * The channel ids register the channels with the system. Changing an id creates a separate
     * channel, and user settings for the old channel do not carry over.
     */
    enum channels {
        bgWork("work in background"),
        screenshot("screenshots")
        ;

        private String id;
        public String id() { return this.id; }

        channels(String aID) { this.id = aID; }
    }

    enum types {
        /**
         * Notification ids, kept distinct per type.
         */
        bgWork(38239, channels.bgWork),
        screenshot(38240, channels.screenshot)
        ;

        private int id;
        public int id() { return this.id; }
        private channels channel;
        public channels channel() { return this.channel; }

        types(int aID, channels aChannel) {
            this.id = aID;
            this.channel = aChannel;
        }
    }

    /**
     * Registers both channels with low importance and no lights or vibration. Calling this again
     * with the same ids only updates names and descriptions.
     */
    static void tuneChannels()
    {
        if (!SHOULD_USE_CHANNELS) return;
        final Context context = RXApp.get();
        // Returns quietly when the application context is not available.
        if (context == null) return;

            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        ArrayList< NotificationChannel > list = new ArrayList<>();

        {
            //channel #1
            String name = NLocalized.localize("Background work", "[droid] channels stuff");
            String desc = NLocalized.localize("Indicates active background connection you can resume", "[droid] channels stuff");
            NotificationChannel channel = new NotificationChannel(channels.bgWork.id(), name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(desc);
            channel.enableLights(false);
            channel.enableVibration(false);
            list.add(channel);
        }
        {
            //channel #2
            String name = NLocalized.localize("Screenshot done", "[droid] channels stuff");
            String desc = NLocalized.localize("Indicates screenshot ready to watch, share or delete", "[droid] channels stuff");
            NotificationChannel channel = new NotificationChannel(channels.screenshot.id(), name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(desc);
            channel.enableLights(false);
            channel.enableVibration(false);
            list.add(channel);
        }

        notificationManager.createNotificationChannels(list);
    }

    /**
     * Short form with no thumbnail and no share or delete actions.
     */
    static Notification get(types aType, String aTitle, String aText, PendingIntent aPendingIntent) {
        return get(aType, aTitle, aText, null, aPendingIntent, null, null);
    }

    static Notification get(types aType, String aTitle, String aText, Bitmap aThumbnail, PendingIntent aPendingIntent, PendingIntent aShareIntent, PendingIntent aDeleteIntent) {
        RXApp context = RXApp.get();
        // Returns null without an application context, so callers must handle null.
        if (context == null) return null;

        NotificationCompat.Builder b;
        if (SHOULD_USE_CHANNELS) {
            b = new NotificationCompat.Builder(context, aType.channel().id());
        }
        else {
            // Before API 26, the builder takes no channel.
            b = new NotificationCompat.Builder(context);
        }

        switch (aType) {
            case bgWork: {
                b.setSmallIcon(R.drawable.icon_notification_pause);
                b.setShowWhen(false);
                // Ongoing, so it cannot be swiped away, but it is removed when tapped.
                b.setOngoing(true); //positional mening - втупляем всегда открытым
                b.setAutoCancel(true); //чтоб по тапу пропадала

                break;
            }
            case screenshot: {
                b.setSmallIcon(R.drawable.icon_notification_screenshot);
                // The timestamp is the moment the notification is built.
                b.setShowWhen(true).setWhen(Calendar.getInstance().getTimeInMillis());
                b.setOngoing(false);
                b.setAutoCancel(false);

                NotificationCompat.BigPictureStyle bs = new NotificationCompat.BigPictureStyle();
                // The screenshot type expects a thumbnail plus share and delete intents. The short
                // overload passes null for all three.
                bs.bigPicture(aThumbnail);
                bs.setSummaryText(aText);
                b.setStyle(bs);

                b.addAction(
                        android.R.drawable.ic_menu_share,
                        NLocalized.localize("Share", "[droid] screenshot notification"),
                        aShareIntent
                        );
                b.addAction(
                        android.R.drawable.ic_menu_delete,
                        NLocalized.localize("Delete", "[droid] screenshot notification"),
                        aDeleteIntent
                        );
                break;
            }
        }

        b.setContentIntent(aPendingIntent);

        b.setContentTitle(aTitle).setContentText(aText);

        // Shows the full content on the lock screen.
        b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC); //на лок-сркрине можно и показывать свое

        return b.build();
    }
}
