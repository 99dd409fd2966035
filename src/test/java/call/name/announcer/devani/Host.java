package call.name.announcer.devani;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part in the tests: the system starting the services the app asks for, the contacts
 * app's provider, the speech engine coming up, the battery broadcast and the passing of time.
 */
public final class Host {
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The system starting the service the app asked for last: created, given its start command and
     * listed among the running services.
     */
    public static <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
            if (intent == null) {
                throw new AssertionError(type.getSimpleName() + " was not started");
            }
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), type);
        running.clear();
        running.add(info);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return controller;
    }

    /** The system ending a service: destroyed and gone from the running services. */
    public static void end(ServiceController<?> controller) {
        controller.destroy();
        running.clear();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** What the speech engine has said so far. */
    public static List<String> spoken(TextToSpeech tts) {
        return shadowOf(tts).getSpokenTextList();
    }

    /** The speech engine binding: the last TextToSpeech made is bound and hears that it is ready. */
    public static TextToSpeech ttsReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((Engine) Shadow.extract(tts)).bound = true;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return tts;
    }

    /** The speech rate and pitch last set on a TextToSpeech, as the engine gets them (times 100). */
    public static int[] rateAndPitch(TextToSpeech tts) {
        android.os.Bundle params = ReflectionHelpers.getField(tts, "mParams");
        return new int[]{params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE), params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH)};
    }

    /** Drops the screens that earlier steps asked for, so the next one asked for can be read. */
    public static void forgetStartedActivities() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // What earlier screens asked for is behind us.
        }
    }

    /** A speech engine that, like the phone's, speaks nothing until it is bound. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        volatile boolean bound;

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, android.os.Bundle params, String utteranceId) {
            return bound ? super.speak(text, queueMode, params, utteranceId) : TextToSpeech.ERROR;
        }
    }

    /** Lets a background announcement run for a while, for checks that nothing was said. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void forgetStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
            // What earlier steps started is behind us.
        }
    }

    public static void battery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** Registers the contacts app's phone lookup, knowing the given numbers by name. */
    public static void contacts(String... numberThenName) {
        Contacts.names.clear();
        for (int i = 0; i < numberThenName.length; i += 2) {
            Contacts.names.put(numberThenName[i], numberThenName[i + 1]);
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The contacts app's provider, answering ContactsContract.PhoneLookup. */
    public static class Contacts extends ContentProvider {
        static final Map<String, String> names = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            String name = names.get(uri.getLastPathSegment());
            if (name != null) {
                cursor.addRow(new Object[]{name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
