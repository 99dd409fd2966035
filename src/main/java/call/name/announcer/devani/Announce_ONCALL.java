/*
 * Reads and writes two preference files, Announce_ON_CALL for the call switch and SpeakCallerName
 * for the delay and the spoken words, and goes through SettingsPreferences for the unknown-number
 * switch and the repeat count. onCreate fills every control from its stored value before attaching
 * its listener. From then on each listener writes straight back on every change, so the activity
 * keeps no state beyond the two preference handles.
 */
package call.name.announcer.devani;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * The call settings: whether calls and unknown numbers are announced, how many times, the pause
 * between announcements, and the words around the name. Each control opens on the value that
 * CallReceiver and CallServices use now and saves on change.
 */
public class Announce_ONCALL extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences callPreferences, speechPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_oncall);
        // Both handles must be set before the bind calls and listeners below, which read and write
        // through them.
        callPreferences = getSharedPreferences("Announce_ON_CALL", MODE_PRIVATE);
        speechPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        SwitchCompat announce_call_switch = findViewById(R.id.announce_call_switch);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // write it back; every control here keeps that order.
        announce_call_switch.setChecked(callPreferences.getBoolean("announce_call", true));
        announce_call_switch.setOnCheckedChangeListener(this);
        SwitchCompat unknown_number_switch = findViewById(R.id.unknown_number_switch);
        unknown_number_switch.setChecked(SettingsPreferences.isUnknwonNumberAnnounceOn(this));
        unknown_number_switch.setOnCheckedChangeListener(this);

        EditText repeat_count_edittext = findViewById(R.id.repeat_count_edittext);
        repeat_count_edittext.setText(SettingsPreferences.getTimeAnnounceValue(this));
        // A null key marks this watcher as the repeat-count one, which writes through
        // SettingsPreferences instead of SpeakCallerName.
        repeat_count_edittext.addTextChangedListener(new PrefixWatcher(null));

        SeekBar delay_seekBar = findViewById(R.id.delay_seekBar);
        // The delay is stored in milliseconds straight from the bar's progress, default 2000, so
        // the bar's maximum also bounds what can be saved.
        delay_seekBar.setProgress(speechPreferences.getInt("DelayInMilliSeconds", 2000));
        delay_seekBar.setOnSeekBarChangeListener(new DelaySeekBarListener());

        // Each default is what the field shows until the user first edits it.
        bindText(R.id.before_name_edittext, "Before_announcment_pref", "Hey!");
        bindText(R.id.after_name_edittext, "After_announcment_pref", "is calling you");
        bindText(R.id.unknown_name_edittext, "Specific_name_4_unknown", "an unknown");
    }

    /** Shows the saved words (or CallServices' default) and saves them under key as they change. */
    private void bindText(int id, String key, String defaultText) {
        EditText editText = findViewById(id);
        editText.setText(speechPreferences.getString(key, defaultText));
        editText.addTextChangedListener(new PrefixWatcher(key));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only two switches use this listener, so anything other than the announce-call switch is
        // taken as the unknown-number switch.
        if (compoundButton.getId() == R.id.announce_call_switch) {
            callPreferences.edit().putBoolean("announce_call", isChecked).apply();
        } else {
            SettingsPreferences.setUnknwonNumberAnnounceOn(this, isChecked);
        }
    }

    /** Saves a field's text under its key in SpeakCallerName, or as the repeat count when the key is null. */
    class PrefixWatcher implements TextWatcher {
        private final String key;

        PrefixWatcher(String key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (key == null) {
                // Saved exactly as typed, even when empty or not a number; nothing is parsed here.
                SettingsPreferences.setTimeAnnounceValue(Announce_ONCALL.this, s.toString());
            } else {
                // Every keystroke saves the whole current text, so the last edit wins with no
                // separate save step.
                speechPreferences.edit().putString(key, s.toString()).apply();
            }
        }
    }

    class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for every step while dragging, each one an asynchronous apply(); fromUser is
            // not checked, so any change to the progress after setup is saved too.
            speechPreferences.edit().putInt("DelayInMilliSeconds", progress).apply();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
