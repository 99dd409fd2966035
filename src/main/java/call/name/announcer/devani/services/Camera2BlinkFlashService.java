/*
 * Runs a counted flash-alert loop on a background thread, taking the count and delay from the
 * feature named in the start intent. onStartCommand sets flashCount and flashSleep, then an
 * AsyncTask starts a BlinkThread. That thread calls startBlinkingFlash once per count and stops
 * the service at the end. For a call, each pass also requires the thread to be uninterrupted and
 * the call-off preference to be unset, and onDestroy interrupts the thread only for calls.
 */
package call.name.announcer.devani.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import call.name.announcer.devani.R;
import call.name.announcer.devani.Utils.AppDefaultValues;
import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;

public class Camera2BlinkFlashService extends Service {

    Thread blinkThread;
    /**
     * Written on the main thread in onStartCommand and read on the blink thread, hence volatile.
     */
    volatile boolean isCall = false;
    private int flashSleep, flashCount;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);

        try {
            // Reads the feature name from the intent extras under the R.string.feature_type key. A
            // null intent on a sticky restart, or an unknown name, throws; the catch logs it and
            // no blink task starts.
            switch (Feature.valueOf(intent.getExtras().getString(getString(R.string.feature_type)))) {
                case SMS:
                    flashCount = AppDefaultValues.getInstance().FLASH_SMS_COUNT;
                    flashSleep = 100;
                    break;
                case CALL:
                    isCall = true;
                    flashCount = AppDefaultValues.getInstance().FLASH_CALL_COUNT;
                    flashSleep = 100;
                    break;
                case NOTIFICATION:
                    flashCount = 3;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    break;
                default:
                    break;
            }

            // The AsyncTask only launches BlinkThread, so the loop runs on its own thread rather
            // than holding a pool thread.
            new flashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    void startBlinkThread() {
        blinkThread = new BlinkThread();
        blinkThread.start();
    }

    private void startBlinkingFlash() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("On Destroy", "Destroy");
        // Only a call's thread is interrupted; for other features the thread runs its full count
        // and calls stopSelf itself.
        if (blinkThread != null && isCall) {
            blinkThread.interrupt();
            blinkThread = null;
        }
    }

    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            startBlinkThread();
            return null;
        }
    }

    class BlinkThread extends Thread {
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            super.run();

            for (int i = 0; i < flashCount; i++) {

                try {
                    Log.e("loop ", "at " + i);
                    if (!isCall) {
                        startBlinkingFlash();
                    } else if (blinkThread != null && !blinkThread.isInterrupted()
                            && !Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                        startBlinkingFlash();
                    }
                } catch (Exception e) {
                    // Showing a toast from this looper-less thread can throw, in which case the
                    // service is stopped. If the toast succeeds, the thread returns without
                    // calling stopSelf.
                    try {
                        Toast.makeText(Camera2BlinkFlashService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                        stopSelf();
                        return;
                    }
                    return;
                }
            }
            stopSelf();
        }
    }
}
