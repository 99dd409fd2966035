/*
 * The switch's state is kept through Shared under pref_whatsapp_key, default off, and is shown
 * before the listener is attached, so opening the screen saves nothing. Each change is saved
 * first. Only turning it on while this package is missing from the enabled notification listeners
 * opens the access settings.
 */
package call.name.announcer.devani;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import call.name.announcer.devani.Utils.Shared;

/**
 * Turns reading WhatsApp messages aloud on and off. Turning it on while the app may not read
 * notifications sends the user to the system's notification-access settings.
 */
public class WhatsAppSpeakingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_speaking);
        SwitchCompat whatsapp_switch = findViewById(R.id.whatsapp_switch);
        whatsapp_switch.setChecked(Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_whatsapp_key), false, this));
        whatsapp_switch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_whatsapp_key), isChecked, this);
        // Turning the switch off only changes the saved flag and leaves any granted notification
        // access in place.
        if (isChecked && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }
}
