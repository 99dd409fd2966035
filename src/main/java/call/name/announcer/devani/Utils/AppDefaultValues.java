/*
 * Holds fixed flash defaults in one eagerly created singleton. It also reads the battery level
 * from the sticky battery-changed broadcast to decide whether a flash feature may run on the
 * remaining charge.
 */
package call.name.announcer.devani.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import call.name.announcer.devani.R;

public class AppDefaultValues {

    private static AppDefaultValues ourInstance = new AppDefaultValues();
    public final int FLASH_CALL_COUNT=350, FLASH_OFF_TIME=10, FLASH_ON_TIME=1550, FLASH_PERCENT=15, FLASH_SLEEP=50, FLASH_SMS_COUNT=3;
    public final int FLASH_SOS=1005,FLASH_TEST_COUNT=3;

    public static AppDefaultValues getInstance() {
        return ourInstance;
    }

    private AppDefaultValues() {
    }

    public int getBatteryPercentage(Context context) {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // so nothing stays registered. EXTRA_LEVEL is returned raw, or -1 if absent, and is not
        // divided by EXTRA_SCALE.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public boolean isBatteryAvailable(Context context) {
        boolean ret=false;
        // The comparison is strictly greater: with the default threshold of 15, a level of 15
        // returns false and 16 returns true.
        if(getBatteryPercentage(context)>Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT,context)){
            ret=true;
        }
        return ret;
    }

}
