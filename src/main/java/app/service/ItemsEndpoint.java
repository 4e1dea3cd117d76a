/*
 * Holds a service address, where the URL is the namespace plus a path; by default both come from
 * the static base and path. newSignInRequest makes a new object task with a SignInRequest as its
 * listener and returns it without starting it.
 */
package app.service;

import app.tasks.QueuedObjectTask;

public final class ItemsEndpoint {
    public String url;
    public String namespace;
    public static String v1Path;
    public static String baseUrl;

    public ItemsEndpoint() {
        this.url = baseUrl + v1Path;
        this.namespace = baseUrl;
    }

    public ItemsEndpoint(String path, String ns) {
        this.url = ns + path;
        this.namespace = ns;
    }

    public final QueuedObjectTask newSignInRequest(int idType, String identifier, String platform,
                                                   int screenWidth, int screenHeight, int version, int gameId) {
        QueuedObjectTask task = new QueuedObjectTask();
        SignInRequest req = new SignInRequest(this.url, this.namespace, idType, identifier, platform, screenWidth, screenHeight, version, gameId);
        task.setListener(req);
        return task;
    }

    static {
        v1Path = "v1.asmx";
        baseUrl = "http://live.host.example/";
    }
}
