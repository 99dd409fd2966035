/*
 * Compares the music-stream volume with the last value it saw each time the observed content
 * changes. If the volume moved either up or down and the "volumeUpDown" preference is on (true by
 * default), it cancels the SMS notification and stops both the call and the SMS announcing
 * services. CallServices gets one through SMSServices.registerVolumeDetecor and unregisters it in
 * its onDestroy. lastVolume is the only state kept between changes.
 */
package call.name.announcer.devani.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import call.name.announcer.devani.services.CallServices;
import call.name.announcer.devani.services.SMSServices;

@SuppressLint("WrongConstant")
public class VolumeDetecor extends ContentObserver {

    public static boolean stopTalking = false;
    Context context;
    /**
     * Baseline music-stream volume, read at construction and updated only when a change in level
     * is seen. A change event that leaves the level the same does nothing.
     */
    int lastVolume;
    private SharedPreferences sharedPreferences;

    public VolumeDetecor(Context c, Handler handler) {
        super(handler);
        context = c;
        lastVolume = ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        sharedPreferences=context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A positive delta means the volume went down and a negative one means it went up; for
        // example, last 7 and now 5 gives 2. Both branches do the same work, so a step either way
        // stops the announcements.
        int delta = lastVolume - currentVolume;

        if(sharedPreferences.getBoolean("volumeUpDown",true)) {
            if (delta > 0) {
                lastVolume = currentVolume;
                try {
                    // mNotificationManager is a static field of SMSServices. If it is null, the
                    // NullPointerException is caught and logged, so both services are still
                    // stopped below.
                    SMSServices.mNotificationManager.cancel(SMSServices.NOTIFICATION_ID);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                context.stopService(new Intent(context, CallServices.class));
                context.stopService(new Intent(context, SMSServices.class));
            } else if (delta < 0) {
                lastVolume = currentVolume;
                try {
                    SMSServices.mNotificationManager.cancel(SMSServices.NOTIFICATION_ID);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                context.stopService(new Intent(context, CallServices.class));
                context.stopService(new Intent(context, SMSServices.class));
            }
        }

    }
}
