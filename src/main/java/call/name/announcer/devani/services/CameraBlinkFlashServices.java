/*
 * Blinks the camera flash through the legacy Camera API for a call, SMS, notification, test or SOS
 * alert. onStartCommand reads the feature from the start intent to set flashCount. Unless a call
 * start finds the call-off preference set, an AsyncTask then runs openAndFlash, which opens the
 * camera, starts a preview and calls pulseFlash once per count. pulseFlash toggles the torch on,
 * sleeps the on time, toggles it off and sleeps the off time, with both times taken from the
 * "FlashOnCall" preferences. The service stops itself after the loop or on any failure.
 */
package call.name.announcer.devani.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import call.name.announcer.devani.R;
import call.name.announcer.devani.Utils.AppDefaultValues;
import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;

@SuppressLint("WrongConstant")
public class CameraBlinkFlashServices extends Service {

    private Camera mCamera = null;
    private Camera.Parameters params;
    /**
     * Flipped by flashOnOff and false at first, so a full pulse turns the torch on and then leaves
     * it off.
     */
    private boolean isFlashOn;
    private boolean isCall;
    private int flashSleep, flashCount, flash_on_time, flash_off_time;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void openAndFlash() {
        try {
            try {
                // Fails if another app holds the camera. The inner catch then releases a camera
                // that did open, shows a toast and stops the service.
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                for (int i = 0; i < flashCount; i++) {
                    Log.e("loop ", "at " + i);
                    // The call-off flag is checked before each pulse for every feature. For
                    // example, with flashCount 10 and the flag set after three pulses, only three
                    // pulses run.
                    if (Shared.getInstance().getBooleanValueFromPreference(
                            getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                        break;
                    }
                    pulseFlash();

                }
                // The preview is stopped and the camera released before the service stops, so the
                // camera is free for other apps.
                mCamera.stopPreview();
                mCamera.release();
                this.stopSelf();
            } catch (Exception e) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                // This runs on the task's thread, which has no looper, so the main thread shows it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraBlinkFlashServices.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
                this.stopSelf();
            }

        } catch (Exception e) {
            this.stopSelf();
        }
    }

    /**
     * One on/off cycle. The on and off times default to 13 ms each, so a pulse takes about 26 ms
     * plus the time spent setting parameters.
     */
    void pulseFlash() {

        flashOnOff();
        try {
            Thread.currentThread().sleep(sharedPreferences.getInt("mypref_on_time", 13));
            flashOnOff();
            try {
                Thread.currentThread().sleep(sharedPreferences.getInt("mypref_off_time", 13));
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("Interrupt 2", e.toString());
                // Re-sets the interrupt flag that the sleep cleared, so any later sleep on this
                // thread throws at once.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // If the first sleep is interrupted, the second toggle is skipped, leaving the torch
            // in the state the first toggle set.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);

        try {

            // On a sticky restart the intent is null, and an unknown feature name makes valueOf
            // throw: the catch then stops the service without flashing. A start other than a
            // call's does not check the call-off flag.
            isCall = false;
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
                case SOS:
                    flashCount = AppDefaultValues.getInstance().FLASH_SOS;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    break;
                default:
                    break;
            }

            // A call start honours the call-off flag before any camera work: if the flag is set,
            // the service stops right away.
            if (isCall) {
                if (Shared.getInstance().getBooleanValueFromPreference(
                        getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    this.stopSelf();
                } else {
                    new flashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                new flashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.stopSelf();
        }

        return START_STICKY;
    }

    private void flashOnOff() {
        if (isFlashOn) {
            // Changed parameters take effect only when written back with setParameters; each
            // branch does so and then records the new state.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "Thread");
    }

    /**
     * Moves openAndFlash, whose sleeps block, off the main thread onto the thread pool.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            openAndFlash();
            return null;
        }
    }

}
