/*
 * Holds one flag shared across threads, volatile so every thread sees the latest write.
 */
package app.dialog;

/**
 * Whether the config lets the float ball show its banner (config float_ball.is_show_banner == 1).
 */
public class BannerDialog {

    public static volatile boolean canShow;
}
