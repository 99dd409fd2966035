/*
 * Holds the camera only while the torch is lit, with mCamera doubling as the on/off state. The
 * toggle, the SOS button and onDestroy all go through torchOff to release it. SOS frees the camera
 * before handing the blinking to CameraBlinkFlashServices.
 */
package call.name.announcer.devani;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.services.CameraBlinkFlashServices;

/**
 * The torch: one button turns the camera's torch on and off, one starts the SOS blink, and one
 * opens the white ScreenLight.
 */
public class Tourch extends AppCompatActivity implements View.OnClickListener {
    /** Held while the torch is on, released when it goes off. */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourch);
        findViewById(R.id.torch_switch_button).setOnClickListener(this);
        findViewById(R.id.sos_button).setOnClickListener(this);
        findViewById(R.id.screen_light_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.torch_switch_button:
                // A null camera means the torch is off, so this one button toggles it.
                if (mCamera == null) {
                    torchOn();
                } else {
                    torchOff();
                }
                break;
            case R.id.sos_button:
                // Only one holder can have the camera open at a time, so it is released here
                // before the blink service starts.
                torchOff();
                Shared.getInstance().startFlashBlinkService(Feature.SOS.name(), this,
                        CameraBlinkFlashServices.class.getSimpleName());
                break;
            case R.id.screen_light_button:
                startActivity(new Intent(this, ScreenLight.class));
                break;
        }
    }

    private void torchOn() {
        try {
            mCamera = Camera.open();
            // Torch mode is applied through the parameters, then the preview is started while the
            // camera stays held.
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            // Another app holds the camera.
            mCamera = null;
        }
    }

    private void torchOff() {
        if (mCamera != null) {
            // The flash is turned off and the preview stopped before release; the Camera object
            // must not be used after release, hence the null.
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen turns the torch off and frees the camera for other apps.
        torchOff();
        super.onDestroy();
    }
}
