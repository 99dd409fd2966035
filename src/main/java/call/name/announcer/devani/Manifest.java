/*
 * Holds string constants for two permission names, one app-specific and one for the flashlight.
 */
package call.name.announcer.devani;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "call.name.announcer.devani.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
