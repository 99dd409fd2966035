/*
 * Receives a broadcast and only prints a marker line to standard output; it starts nothing and
 * keeps no state.
 */
package call.name.announcer.devani.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~RebootReceiver");
    }
}
