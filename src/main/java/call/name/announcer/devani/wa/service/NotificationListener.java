package call.name.announcer.devani.wa.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import call.name.announcer.devani.R;
import call.name.announcer.devani.Utils.Shared;

/**
 * Hears the notifications the phone posts. While reading WhatsApp aloud is on, it hands each
 * WhatsApp message's sender (the notification's title) and text to NotificationService.
 */
public class NotificationListener extends NotificationListenerService {

    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!WHATSAPP_PACKAGE.equals(sbn.getPackageName())
                || !Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_whatsapp_key), false, this)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra(NotificationService.EXTRA_SENDER, extras.getCharSequence(Notification.EXTRA_TITLE));
        intent.putExtra(NotificationService.EXTRA_TEXT, extras.getCharSequence(Notification.EXTRA_TEXT));
        startService(intent);
    }
}
