/*
 * Enumerates five feature kinds: SMS, call, notification, test and SOS.
 */
package call.name.announcer.devani.Utils;

public enum Feature {
    SMS,
    CALL,
    NOTIFICATION,
    TEST,
    SOS
}
