/*
 * Stops the SMS speaking service as soon as it is launched and closes at once, without showing any
 * screen of its own.
 */
package call.name.announcer.devani;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import call.name.announcer.devani.services.SMSServices;

public class StopSmsSpeakingServices extends Activity{

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Sends stopService for SMSServices; if the service is not running, the call has no
        // effect.
        context.stopService(new Intent(context, SMSServices.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
