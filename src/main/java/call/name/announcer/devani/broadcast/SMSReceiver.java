/*
 * Handles incoming SMS broadcasts. It joins the message parts into the static message, resolves
 * the sender into the static senderName, may start the camera flash service, and restarts
 * SMSServices to announce. It then swaps in a new static PhoneStateListener that starts or stops
 * SMSServices whenever a call goes off-hook. The public static fields keep the latest message and
 * sender after the receiver instance is gone, and the static listener outlives each broadcast.
 */
package call.name.announcer.devani.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import call.name.announcer.devani.R;
import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.services.CallServices;
import call.name.announcer.devani.services.CameraBlinkFlashServices;
import call.name.announcer.devani.services.SMSServices;

@SuppressLint("WrongConstant")
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Reset to "" before each message is joined, so text from two messages is never mixed.
     */
    public static String message = "";
    /**
     * null until the first SMS; afterwards it holds a contact name or "Unknown".
     */
    public static String senderName = null;
    final SmsManager smsManager = SmsManager.getDefault();
    AudioManager audioManager;
    private SharedPreferences sharedPref, callPref;
    Context appContext;
    Intent callServiceIntent, smsServiceIntent;
    private static PhoneStateListener callStateListener;

    public SMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callServiceIntent = new Intent(context, CallServices.class);
        smsServiceIntent = new Intent(context, SMSServices.class);
        appContext = context;
        Bundle bundle = intent.getExtras();
        sharedPref = context.getSharedPreferences("Announce_ON_SMS", Context.MODE_PRIVATE);
        callPref = context.getSharedPreferences("Announce_ON_CALL", Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        if (bundle != null) {
            try {
                // A multipart SMS arrives as several PDUs. The sender is taken from the first
                // part, and the parts' bodies are appended as they are and the whole message
                // trimmed once, so "Hello " + "there" becomes "Hello there".
                Object[] pdus = (Object[]) bundle.get("pdus");

                // One SmsMessage per PDU; a missing pdus extra throws here and is caught below.
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                message = "";
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    if (i == 0) {
                        senderName = getContactName(messages[i].getDisplayOriginatingAddress());
                    }
                    message += messages[i].getDisplayMessageBody();
                }
                message = message.trim();

                boolean smsMode = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_sms_mode_key), true, context);
                // The announcement switch lives in the "Announce_ON_SMS" file and defaults to on.
                boolean smsOrMms = sharedPref.getBoolean("announce_sms_pref", true);

                // The SMS flash switch is stored in the call preferences file, not the SMS one,
                // and defaults to on.
                boolean smsSwitch = callPref.getBoolean("sms_flash_alert_switch", true);
                if (smsSwitch) {
                    // RingingMode always returns true here. The flash therefore depends on the
                    // switch and, when isNotMarshMallow is false, on the SMS permissions being
                    // granted.
                    if (RingingMode(context)) {

                        if (Shared.getInstance().isNotMarshMallow()) {
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                        } else {
                            if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().SMS, context)) {
                                Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                            }
                        }
                    }
                }

                if (smsOrMms) {
                    // Stopping before starting makes SMSServices begin again as a new service for
                    // this message, even if it was still running for an earlier one.
                    context.stopService(new Intent(context, SMSServices.class));
                    context.startService(new Intent(context, SMSServices.class));
                }

            } catch (Exception e) {
                // Any parse failure skips both flash and announcement for this message.
                e.printStackTrace();
            }
        }

        // Runs whether or not the extras held PDUs or parsing failed.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each SMS broadcast replaces the previous broadcast's listener, so only one listens. On
        // off-hook, it starts or stops the SMS service according to announceWhenCallReceived,
        // which defaults to off and is read from the SMS preferences.
        if (callStateListener != null) {
            // Unregisters the previous broadcast's listener before replacing it, so repeated
            // messages do not stack listeners.
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The anonymous listener holds this receiver instance, its context and smsServiceIntent,
        // and the static field keeps them reachable after onReceive returns.
        callStateListener = new PhoneStateListener() {
          @Override
          public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
              case TelephonyManager.CALL_STATE_OFFHOOK:
                // Reads the preferences of the receiver instance that created this listener; other
                // call states are ignored.
                boolean callRecStatus = SMSReceiver.this.sharedPref.getBoolean("announceWhenCallReceived", false);
                if (callRecStatus) {

                  context.startService(smsServiceIntent);
                } else {
                  context.stopService(smsServiceIntent);
                }
                break;
            }
          }
        };
        telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Unlike CallReceiver's version, this ignores the ringer mode: it always clears the call-off
     * flag and returns true. It uses appContext, which is set in onReceive, not its parameter.
     */
    private boolean RingingMode(Context context) {
        boolean ringingMode = false;

        Shared.getInstance().saveBooleanToPreferences(appContext.getString(R.string.pref_call_off_key), false, appContext);
        ringingMode = true;

        return ringingMode;
    }


    /**
     * Same lookup as in CallReceiver. It returns "Unknown" when nothing matches or when any
     * exception occurs, including a null cursor, so the message is still flashed and announced.
     */
    public String getContactName(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String name = "Unknown";

        try {
            Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null);
            // When several contacts share the number, the first row's name is used.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
