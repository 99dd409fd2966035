/*
 * Whenever it receives a broadcast, starts the SMS and call announcement services and then the two
 * notification services; the intent's action is not checked.
 */
package call.name.announcer.devani.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import call.name.announcer.devani.services.CallServices;
import call.name.announcer.devani.services.SMSServices;
import call.name.announcer.devani.wa.service.NotificationListener;
import call.name.announcer.devani.wa.service.NotificationService;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SMSServices.class));
        context.startService(new Intent(context, CallServices.class));

        // Only the notification service starts are guarded. An exception there is printed, and if
        // the first start throws, the second is not attempted.
        try {
            context.startService(new Intent(context, NotificationListener.class));
            context.startService(new Intent(context, NotificationService.class));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
