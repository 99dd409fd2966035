package call.name.announcer.devani.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import call.name.announcer.devani.MainActivityNew;
import call.name.announcer.devani.R;

import spencerstudios.com.bungeelib.Bungee;

/**
 * The screen between the ads and the app, shown while the ad service has the ad screen on. Start
 * opens the home screen, the link opens the privacy policy, and Back opens the exit screen.
 */
public class AdActivityFirst extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_first);
        findViewById(R.id.start_button).setOnClickListener(this);
        findViewById(R.id.privacy_policy_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_button) {
            startActivity(new Intent(this, MainActivityNew.class));
            Bungee.split(this);
        } else {
            // ActivityPrivacyPolicy's Back opens this screen again.
            startActivity(new Intent(this, ActivityPrivacyPolicy.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, AdActivityLast.class));
        Bungee.diagonal(this);
        finish();
    }
}
