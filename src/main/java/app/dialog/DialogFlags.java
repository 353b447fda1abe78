/*
 * Shared volatile flags; skipAuthCheck true makes RealNameAuthDialog.showAuthNameIfNeeded return
 * early.
 */
package app.dialog;

public class DialogFlags {
    public static volatile boolean loginInProgress;
    public static volatile boolean skipAuthCheck;
}
