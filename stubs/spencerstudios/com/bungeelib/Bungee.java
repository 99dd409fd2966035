/*
 * Small working replacement for the Bungee transition library, which no registry here serves: the
 * split and diagonal transitions that the app asks for, as window animations from stubs/res/anim.
 */
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public class Bungee {

    /** The new screen opens out from the middle while the old one closes into it. */
    public static void split(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.split_enter, R.anim.split_exit);
    }

    /** The new screen slides in from the bottom-right corner, pushing the old one off to the top-left. */
    public static void diagonal(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.diagonal_enter, R.anim.diagonal_exit);
    }
}
