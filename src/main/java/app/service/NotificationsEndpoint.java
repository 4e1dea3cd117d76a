/*
 * Holds the notification service address: the URL is the host plus a path, by default the static
 * base plus the notifications path.
 */
package app.service;

public final class NotificationsEndpoint {
    public String url;
    public String host;
    public static String notificationsPath;
    public static String baseUrl;

    public NotificationsEndpoint() {
        this.url = baseUrl + notificationsPath;
        this.host = baseUrl;
    }

    public NotificationsEndpoint(String path, String hostUrl) {
        this.url = hostUrl + path;
        this.host = hostUrl;
    }

    static {
        notificationsPath = "notifications.asmx";
        baseUrl = "http://live.host.example/";
    }
}
