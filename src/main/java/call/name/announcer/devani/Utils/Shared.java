/*
 * Gathers app-wide helpers behind one lazily created singleton: typed reads and writes to a single
 * private preferences file, styled snackbars and dialogs, a pulsing scale animation, and checks on
 * permissions, accessibility services and running services. The preferences handle is shared
 * state. It is opened by initPref or by whichever accessor runs first, then reused, so every
 * accessor works on the same file. Starting and stopping the flash blink service both go through
 * isFlashBlinkRunning. A start also clears the call-off flag and requires AppDefaultValues to
 * report enough battery.
 */
package call.name.announcer.devani.Utils;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import call.name.announcer.devani.R;
import call.name.announcer.devani.services.CameraBlinkFlashServices;

/**
 * This is used for general purpose and to reduce LOC !!!
 */

@SuppressLint("WrongConstant")
public class Shared {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Shared ourInstance;
    /**
     * Opened from the app_pref_name file in private mode on first use. Once set, it is only
     * replaced by initPref.
     */
    SharedPreferences preferences;
    /**
     * Each save replaces this with a fresh editor and commits it before returning.
     */
    SharedPreferences.Editor editor;
    /**
     * Permission groups for hasPermissionsGranted; the SMS group holds camera plus phone-state
     * access.
     */
    public final String CAMERA[] = {Manifest.permission.CAMERA};
    public final String SMS[] = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    /**
     * Rebuilt on every setAnim call, so only the latest array is held.
     */
    private PropertyValuesHolder[] scaleValues;

    private Shared() {
    }

    /**
     * Returns true only if every permission is granted, stopping at the first denied one. An empty
     * array yields true because bCheck starts true. Example: {CAMERA, READ_PHONE_STATE} with only
     * camera granted passes the first check, fails the second and returns false.
     */
    public boolean hasPermissionsGranted(String[] permission, Context context) {
        boolean bCheck = true;
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(context, p)
                    != PackageManager.PERMISSION_GRANTED) {
                bCheck = false;
                break;
            } else {
                bCheck = true;
            }
        }
        return bCheck;
    }

    public static Shared getInstance() {
        if (ourInstance == null)
            ourInstance = new Shared();
        return ourInstance;
    }

    /**
     * Writes use commit, so the value is persisted before the method returns.
     */
    public void saveIntToPreferences(String key, int value, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Lets callers tell a stored value apart from the default a getter would return.
     */
    public boolean containsKey(String key, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);
        }
        return preferences.contains(key);
    }

    /**
     * Returns defValue when the key is missing. A key stored with another type makes getInt throw
     * ClassCastException.
     */
    public int getIntValueFromPreference(String key, int defValue, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        return preferences.getInt(key, defValue);
    }

    public void saveStringToPreferences(String key, String value, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveBooleanToPreferences(String key, Boolean value, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveLongToPreferences(String key, long value, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Boxes the stored primitive into a Boolean. The result cannot be null because defValue is a
     * primitive.
     */
    public Boolean getBooleanValueFromPreference(String key, boolean defValue, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);


        }
        return preferences.getBoolean(key, defValue);
    }

    public long getLongValueFromPreference(String key, long defValue, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);
        }
        return preferences.getLong(key, defValue);
    }

    public String getStringValueFromPreference(String key, String defValue, Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

        }
        return preferences.getString(key, defValue);
    }

    /**
     * Opens the preferences at once, replacing any handle already held. The getters and setters
     * otherwise open it lazily on first use.
     */
    public void initPref(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.app_pref_name), Activity.MODE_PRIVATE);

    }

    /**
     * Shows a long snackbar with its message recolored. Its typeface is loaded from the app assets
     * anew on each call.
     */
    public void showSnackBar(View v, Activity activity, String text, int color) {
        Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        // R.id.snackbar_text is the message TextView inside the support library's snackbar layout.
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "CaviarDreams.ttf");
        textView.setTypeface(typeface);
        snackbar.show();
    }

    /**
     * Styled like showSnackBar, plus a Settings action that opens this app's system details page,
     * where the user can change its permissions.
     */
    public void showSnackBarWithAction(View v, Activity activity, String text, int colorToBeUsed) {
        Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG)
                .setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInstalledAppDetailsActivity(activity);
                    }
                });

        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(colorToBeUsed);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "CaviarDreams.ttf");
        textView.setTypeface(typeface);
        snackbar.show();
    }

    /**
     * Opens the system details page for this package. A null activity makes it return without
     * doing anything.
     */
    public void startInstalledAppDetailsActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI picks which app's details page is shown.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // These flags put the settings page in its own task, keep it off the back stack and out of
        // the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, 13);
    }

    public String getPackageName(Activity activity) {
        return activity.getPackageName();
    }


    /**
     * Dialog listener that only dismisses; it is the negative button in showAlertMessage.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }

    /**
     * Builds an animator that scales the view to 110% over 750 ms and back, repeating without end.
     * It does not start it, so the caller must start it and later cancel it.
     */
    public ObjectAnimator setAnim(ImageView imageButton) {
        scaleValues = new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f),};
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageButton,
                scaleValues);
        objectAnimator.setDuration(750);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        return objectAnimator;
    }

    /**
     * Looks for the given id among enabled accessibility services of every feedback type. It
     * matches only on exact equality with AccessibilityServiceInfo.getId, so id must be in that
     * format.
     */
    public boolean isAccessibilityEnabled(Context context, String id) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean enabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            for (AccessibilityServiceInfo service : accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK))
                if (id.equals(service.getId())) {
                    enabled = true;
                    break;
                }
        }
        return enabled;
    }

    @SuppressLint("ResourceType")
    public void showAlertDialog( final String message, final Activity activity, DialogInterface.OnClickListener positiveLisetener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton
                    (activity.getString(android.R.string.yes), positiveLisetener);

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    public void showAlertMessage(String title, String message, final Activity activity) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton
                    (activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    }).setNegativeButton(activity.getString(android.R.string.no), new DismissClickListener());

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fully qualified name as package + ".services." + className and compares it with
     * every running service. For example, CameraBlinkFlashServices becomes
     * <package>.services.CameraBlinkFlashServices. Newer Android versions list only this app's own
     * services here. Any exception yields false.
     */
    public boolean isFlashBlinkRunning(Context context, String className) {
        try {
            String service = context.getPackageName() + ".services." + className;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startFlashBlinkService(Context context, String className, String from) {
    }

    public void startFlashBlinkService(String from, Context context, String className) {
        // Starts only if not already running, so a running service does not receive the new
        // feature extra. The check uses className while the intent always targets
        // CameraBlinkFlashServices, so className should name that class.
        // Starts only while the battery is above the threshold set on the flash screen. The level
        // is checked once here; the blinking loop does not watch it.
        if (!getInstance().isFlashBlinkRunning(context, className)
                && AppDefaultValues.getInstance().isBatteryAvailable(context)) {
            // A call's end leaves the call-off flag set, which would cut this blinking short.
            saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
            Intent intent = new Intent(context, CameraBlinkFlashServices.class);
            // The trigger string travels under the key given by the feature_type string resource.
            intent.putExtra(context.getString(R.string.feature_type), from);
            context.startService(intent);
        }
    }

    /**
     * Stops only when the named service is found running. The intent always targets
     * CameraBlinkFlashServices, whatever className names.
     */
    public void stopFlashBlinkService(Context context, String className) {
        if (getInstance().isFlashBlinkRunning(context, className)) {
            Intent intent = new Intent(context, CameraBlinkFlashServices.class);
            context.stopService(intent);
        }
    }

    public void stopCamera2FlashBlinkService(Context context, String className) {
    }

    public void showErrorLog(String tag, String message) {
        Log.e(tag, message);
    }
    /**
     * True below API 23, where permissions are granted at install time rather than at runtime.
     */
    public boolean isNotMarshMallow() { return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M); }
}
