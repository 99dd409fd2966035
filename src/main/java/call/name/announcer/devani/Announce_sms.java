/*
 * Shows and edits the SMS announcement settings: two switches stored as booleans in the
 * "Announce_ON_SMS" preferences file, and two text fields for the name and message prefixes kept
 * through SettingsPreferences. onCreate loads the stored values into the widgets. The text
 * watchers are attached only after the fields are filled, so loading writes nothing. The switches
 * already have their listener when they are set, so loading can write through it. While the master
 * switch is off, the content switch is unchecked and disabled, and its stored value follows to
 * false.
 */
package call.name.announcer.devani;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * Serves as the listener for both switches; onCheckedChanged tells them apart by view id.
 */
public class Announce_sms extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener {
    private SwitchCompat announce_sms_content_switch, announce_sms_switch;
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initilizeComponents to set the first switch states; later toggles write the
     * preferences but never update these fields.
     */
    private Boolean announce_sms, announce_sms_content;
    private Context mContext;
    private EditText msg_prefix_edittext, name_prefix_edittext;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_sms);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        initilizeComponents();

        initPrefixFields();

        hideActionbar();
    }

    private void hideActionbar() {
        try {
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // logs the resulting exception instead of crashing onCreate.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets up the name and message prefix fields
    private void initPrefixFields() {
        msg_prefix_edittext = findViewById(R.id.msg_prefix_edittext);
        name_prefix_edittext = findViewById(R.id.name_prefix_edittext);

        // The text is set before the watchers are added below, so showing the saved prefixes does
        // not fire onTextChanged and store them again.
        name_prefix_edittext.setText(SettingsPreferences.getNamePrefix(mContext));
        msg_prefix_edittext.setText(SettingsPreferences.getMessagePrefix(mContext));
        msg_prefix_edittext.addTextChangedListener(new MessagePrefixWatcher());
        name_prefix_edittext.addTextChangedListener(new NamePrefixWatcher());

        RelativeLayout layout = findViewById(R.id.nativeadview);
    }

    /**
     * Initilization all the components
     */
    private void initilizeComponents() {
        announce_sms_switch = findViewById(R.id.announce_sms_switch);
        announce_sms_content_switch = findViewById(R.id.announce_sms_content_switch);

        // The listeners are attached before the stored states are applied below, so each
        // setChecked that actually changes a switch runs onCheckedChanged and writes its
        // preference. sharedPreferences is assigned before the first such call, so that write
        // finds the field set.
        announce_sms_switch.setOnCheckedChangeListener(this);
        announce_sms_content_switch.setOnCheckedChangeListener(this);

        // Both keys default to true when nothing is stored yet.
        sharedPreferences = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);
        //this is used to get whether SMS and SMS content are announced or not
        announce_sms = sharedPreferences.getBoolean("announce_sms_pref", true);
        announce_sms_content = sharedPreferences.getBoolean("announce_sms_content_pref", true);

        if (announce_sms_content)
            announce_sms_content_switch.setChecked(true);

        // Example: with announce_sms false and announce_sms_content true, the content switch is
        // checked above and then unchecked here, and that uncheck stores announce_sms_content_pref
        // as false through the listener.
        if (announce_sms)
            announce_sms_switch.setChecked(true);
        else {
            announce_sms_content_switch.setChecked(false);
            announce_sms_content_switch.setEnabled(false);
        }

    }

    //This is used to track the status of toggle button
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Turning the master switch off also unchecks the content switch, which re-enters this
        // method in the content case and stores false there too. Turning it back on only
        // re-enables the content switch and leaves it unchecked.
        switch (compoundButton.getId()) {
            case R.id.announce_sms_content_switch:
                if (isChecked) {
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("announce_sms_content_pref", true);
                    // commit writes synchronously; the master switch below uses apply, which
                    // updates memory at once and writes to disk in the background.
                    prefEditor.commit();
                } else {
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("announce_sms_content_pref", false);
                    prefEditor.commit();
                }
                break;

            case R.id.announce_sms_switch:
                if (isChecked) {
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("announce_sms_pref", true);
                    prefEditor.apply();

                    announce_sms_content_switch.setEnabled(true);
                } else {
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("announce_sms_pref", false);
                    prefEditor.apply();

                    announce_sms_content_switch.setChecked(false);
                    announce_sms_content_switch.setEnabled(false);
                }
                break;

            default:
                break;
        }

    }

    //This is option to go back
    @Override
    public void onBackPressed() {
        finish();
    }

    class NamePrefixWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every keystroke and stores the field's whole current text, not just the
            // changed span, so the saved prefix always matches the field.
            SettingsPreferences.setNamePrefix(mContext, name_prefix_edittext.getText().toString());
        }
    }

    class MessagePrefixWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The same per-keystroke save, for the message prefix.
            SettingsPreferences.setMessagePrefix(mContext, msg_prefix_edittext.getText().toString());
        }
    }
}
