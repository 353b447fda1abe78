/*
 * Shared base addresses in volatile statics, empty until set, visible across threads.
 */
package d1;

/**
 * Base addresses of the backend: from the host's AW_SWITCH_IP meta-data first, then from the
 * config's domain.
 */
public class ApiConfig {
    public static volatile String baseUrl = "";
    public static volatile String eventUrl = "";
    public static volatile String payUrl = "";
}
