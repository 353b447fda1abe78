/*
 * Holds one flag shared across threads, volatile so every thread sees the latest write.
 */
package app.dialog;

/**
 * Whether the game is still launching: meanwhile rank banners are not shown and the real-name
 * dialog is put off (RealNameAuthDialog.skipAuth).
 */
public class LaunchState {

    public static volatile boolean launching;
}
