/*
 * Handles phone-state broadcasts to announce incoming callers and flash the camera light. On
 * ringing, it looks up the caller's contact name into the static callerName. It starts
 * CallServices when no call is already off-hook and the ringer mode and switches allow it, and it
 * starts the flash service in normal ringer mode. Off-hook and idle stop CallServices and the
 * flash, and store the call status in the "SpeakCallerName" preferences. A receiver instance is
 * built for each broadcast, so the stored CALL_STATUS and the static fields are what carry state
 * from one broadcast to the next.
 */
package call.name.announcer.devani.broadcast;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import call.name.announcer.devani.R;
import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.services.CallServices;
import call.name.announcer.devani.services.CameraBlinkFlashServices;
import call.name.announcer.devani.services.SMSServices;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.List;

@SuppressLint("WrongConstant")
public class CallReceiver extends BroadcastReceiver {

    /**
     * Reset to 1 on every broadcast.
     */
    static int active = 1;
    private AudioManager audioManager;
    Context appContext;
    Intent callServiceIntent, smsServiceIntent;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;

    public CallReceiver() {
    }


    /**
     * Static, so it outlives this receiver instance. It is set on ringing, to "Unknown" when no
     * contact matches, and cleared only in the final else branch, not on idle or off-hook.
     */
    public static String callerName;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TEST", "CallReceiver");
        appContext = context;
        // Both switches read below live in this file and default to on when never saved.
        sharedPref = appContext.getSharedPreferences("Announce_ON_CALL", Context.MODE_PRIVATE);
        callServiceIntent = new Intent(appContext, CallServices.class);
        smsServiceIntent = new Intent(appContext, SMSServices.class);
        active = 1;
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Looked up before any check, so callerName is updated even when nothing is announced.
            callerName = getContactName(number);
            boolean callMode = sharedPref.getBoolean("announce_call", true);
            boolean flash_switch = sharedPref.getBoolean("caller_flash_alert_switch", true);

            Log.d("TEST", "callMode-->" + callMode);
            Log.d("TEST", "getCallStatus-->" + getCallStatus(context));
            Log.d("TEST", "getRingerMode-->" + audioManager.getRingerMode());

            // CALL_STATUS is true between an off-hook broadcast and the next idle one, so a second
            // call ringing during an active call is not announced, though its flash may still
            // start.
            if (!getCallStatus(context)) {
                // One branch per ringer mode: silent and vibrate announce only while the
                // announce-in-silent switch is on.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && callMode) {
                    Log.d("TEST", "startCallService");
                    startCallService(context);
                }
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && SettingsPreferences.isAnnounceSilentOn(appContext) && callMode) {
                    Log.d("TEST", "startCallService");
                    startCallService(context);
                }
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && SettingsPreferences.isAnnounceSilentOn(appContext) && callMode) {
                    Log.d("TEST", "startCallService");
                    startCallService(context);
                }
            }

            // The flash check ignores CALL_STATUS. RingingMode returns true only in normal ringer
            // mode, so silent and vibrate never flash.
            if (flash_switch) {
                if (RingingMode(context)) {
                    if (Shared.getInstance().isNotMarshMallow()) {
                        Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                    } else {
                        Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                    }
                }
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            // Idle means the call ended or was missed; clearing CALL_STATUS lets the next ring be
            // announced.
            stopCallService(appContext);
            setCallStatus(false, context);
            setCallStatus(false, context);
            // Marks the call as over under the call-off key; RingingMode sets the same key to
            // false when a ring starts flashing.
            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
            } else {
                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            stopCallService(appContext);
            // Off-hook means a call is answered or dialled; storing true blocks announcements
            // until the next idle.
            setCallStatus(true, context);
            setCallStatus(true, context);
            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
            } else {
                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
            }
        } else {
            // Any other state string clears the caller name and stops the announcement.
            callerName = "";
            stopCallService(appContext);
        }
    }

    /**
     * True only for AudioManager.RINGER_MODE_NORMAL; silent and vibrate give false. In that
     * case it also clears the call-off flag as a side effect.
     */
    private boolean RingingMode(Context context) {
        boolean ringingMode = false;
        // Uses appContext rather than the parameter, so it must run after onReceive has set that
        // field.
        AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:

                Shared.getInstance().saveBooleanToPreferences(appContext.getString(R.string.pref_call_off_key), false, appContext);
                ringingMode = true;

                break;
        }

        return ringingMode;
    }

    /**
     * Reads CALL_STATUS, which is false when it has never been written.
     */
    private boolean getCallStatus(Context context) {
        SharedPreferences devPreferences = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        return devPreferences.getBoolean("CALL_STATUS", false);
    }

    /**
     * apply writes to disk asynchronously, but a later getCallStatus in this process sees the new
     * value at once.
     */
    private void setCallStatus(boolean currentCallStatus, Context context) {
        SharedPreferences devPreferences = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        prefEditor = devPreferences.edit();
        prefEditor.putBoolean("CALL_STATUS", currentCallStatus);
        prefEditor.apply();
    }

    /**
     * Returns true when CallServices appears among the running services, matched by full class
     * name; any exception from the lookup is logged and gives false.
     */
    public boolean isTextToSpeechRunning(Context context) {
        boolean isServiceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                String serviceName = serviceInfo.service.getClassName();
                if (CallServices.class.getName().equals(serviceName)) {
                    isServiceRunning = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "isTextToSpeechRunning err->" + e.getLocalizedMessage());
        }
        return isServiceRunning;
    }

    /**
     * The running check prevents a second start while an announcement is already in progress.
     */
    public void startCallService(Context context) {
        if (!isTextToSpeechRunning(context)) {
            Intent intent = new Intent(context, CallServices.class);
            context.startService(intent);
        }
    }

    /**
     * Stops CallServices only if it is found running, so idle or off-hook with no announcement
     * does nothing here.
     */
    public void stopCallService(Context context) {
        if (isTextToSpeechRunning(context)) {

            Intent intent = new Intent(context, CallServices.class);
            context.stopService(intent);
        }
    }

    /**
     * Queries the contacts PhoneLookup table for the number and returns the first match's display
     * name. It returns "Unknown" when there is no match or any exception occurs, for example a
     * null cursor.
     */
    public String getContactName(String phoneNumber) {
        String name = "Unknown";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null);
            // When several contacts share the number, the first row returned wins.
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
