/*
 * Keeps flash settings in three places: the two switches in Announce_ON_CALL, the on and off times
 * in FlashOnCall, and the battery threshold through Shared under a string-resource key. Every
 * control is filled before its listener is attached, so opening the screen writes nothing. One
 * listener per kind of control serves all of them, telling them apart by tag or by view id. The
 * test button asks Shared to start CameraBlinkFlashServices in TEST mode.
 */
package call.name.announcer.devani;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import call.name.announcer.devani.Utils.AppDefaultValues;
import call.name.announcer.devani.Utils.Feature;
import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.services.CameraBlinkFlashServices;

/**
 * The flash settings: flash on calls and on SMS, the torch's on and off times of each blink, and
 * the battery level at or below which the flash stays dark. Each control opens on the value in use
 * and saves on change; Test blinks the flash once.
 */
public class Flash_ON_Call_SMS extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SharedPreferences callPreferences, flashPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_on_call_sms);
        callPreferences = getSharedPreferences("Announce_ON_CALL", MODE_PRIVATE);
        flashPreferences = getSharedPreferences("FlashOnCall", MODE_PRIVATE);

        initSwitch(R.id.caller_flash_switch, "caller_flash_alert_switch");
        initSwitch(R.id.sms_flash_switch, "sms_flash_alert_switch");
        // Both times default to 13 when unset, in the bar's own progress units.
        initSeekBar(R.id.flash_on_time_seekBar, flashPreferences.getInt("mypref_on_time", 13));
        initSeekBar(R.id.flash_off_time_seekBar, flashPreferences.getInt("mypref_off_time", 13));
        // The battery bar's default comes from AppDefaultValues.FLASH_PERCENT.
        initSeekBar(R.id.battery_seekBar, Shared.getInstance().getIntValueFromPreference(
                getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, this));

        findViewById(R.id.test_flash_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.getInstance().startFlashBlinkService(Feature.TEST.name(), Flash_ON_Call_SMS.this,
                        CameraBlinkFlashServices.class.getSimpleName());
            }
        });
    }

    private void initSwitch(int id, String key) {
        SwitchCompat flashSwitch = findViewById(id);
        // Both flash alerts count as on until first switched.
        flashSwitch.setChecked(callPreferences.getBoolean(key, true));
        // The preference key rides on the view's tag so the shared onCheckedChanged knows where to
        // save without checking ids.
        flashSwitch.setTag(key);
        flashSwitch.setOnCheckedChangeListener(this);
    }

    private void initSeekBar(int id, int value) {
        SeekBar seekBar = findViewById(id);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The cast relies on initSwitch having set a String tag on every switch that uses this
        // listener.
        callPreferences.edit().putBoolean((String) compoundButton.getTag(), isChecked).apply();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.flash_on_time_seekBar:
                flashPreferences.edit().putInt("mypref_on_time", progress).apply();
                break;
            case R.id.flash_off_time_seekBar:
                flashPreferences.edit().putInt("mypref_off_time", progress).apply();
                break;
            // Any bar other than the two time bars is treated as the battery bar, so a new bar
            // wired to this listener needs its own case.
            default:
                Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent), progress, this);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
