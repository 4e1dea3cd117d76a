/*
 * Builds ObjectTask instances for the popstars.asmx service. Each factory creates a new task and
 * sets a request listener that carries this instance's url and namespace plus the call's
 * arguments. The task is returned without being started. url is fixed at construction as a base
 * URL followed directly by a file name, and namespace always comes from defaultNamespace.
 */
package app.game.soap;

import app.task.ObjectTask;

public final class PopstarsService {
    public static String defaultNamespace = "http://soap.example/";

    public String namespace;

    /**
     * Concatenated with serviceFile without a separator, so the trailing slash must stay.
     */
    public static String defaultBaseUrl = "http://soap.example/";

    public static String serviceFile= "popstars.asmx";

    public String url;

    public PopstarsService() {
        this.url = defaultBaseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    /**
     * Argument order is file then base, but url is built base first. For example, ("a.asmx",
     * "base/") gives "base/a.asmx".
     */
    public PopstarsService(String serviceFilename, String baseUrl) {
        this.url = baseUrl + serviceFilename;
        this.namespace = defaultNamespace;
    }

    // The argument is ignored; the request always uses 30.
    public final ObjectTask newTimeoutCall(int timeout) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadCacheRequest2(url, namespace, 30));
        return task;
    }

    /**
     * Only the session id is sent, through LoadEntitiesRequest2.
     */
    public final ObjectTask newNamedCall(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadEntitiesRequest2(url, namespace, sessionId));
        return task;
    }

    public final ObjectTask newIdCall(String sessionId, int uid) {
        ObjectTask task = new ObjectTask();
        task.setListener(new PopstarsBuildSongRequest(url, namespace, sessionId, uid));
        return task;
    }

    /**
     * Six values after sessionId are passed positionally to PopstarsBuildItemRequest. Swapping two
     * of the int parameters compiles silently, so keep the order matched to that constructor.
     */
    public final ObjectTask newFlaggedCall(String sessionId, int slotSize, int row, int col, int rot, int price, boolean isInBag) {
        ObjectTask task = new ObjectTask();
        task.setListener(new PopstarsBuildItemRequest(url, namespace, sessionId, slotSize, row, col, rot, price, isInBag));
        return task;
    }

    public final ObjectTask newFlagCall(String sessionId, int floorNr, int buildingNr, boolean isInBag) {
        ObjectTask task = new ObjectTask();
        task.setListener(new PopstarsBuildAccRequest(url, namespace, sessionId, floorNr, buildingNr, isInBag));
        return task;
    }

    /**
     * bowlId is a short, so an int from a caller must be cast, and it wraps outside -32768..32767.
     */
    public final ObjectTask newShortCall(String sessionId, short bowlId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new PopstarsBuildMemberRequest(url, namespace, sessionId, bowlId));
        return task;
    }

    /**
     * uid is a short here but an int in newIdCall, so callers may need a cast.
     */
    public final ObjectTask newShortIntCall(String sessionId, short uid, int style) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishItemRequest2(url, namespace, sessionId, uid, style));
        return task;
    }

    public final ObjectTask newQueryCall(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new StartConcertRequest(url, namespace, sessionId));
        return task;
    }

    /**
     * newSize is forwarded unchanged to FinishConcertCooldownRequest.
     */
    public final ObjectTask newIntCall(String sessionId, int newSize) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishConcertCooldownRequest(url, namespace, sessionId, newSize));
        return task;
    }

    /**
     * i is a short passed to FinishConcertRequest.
     */
    public final ObjectTask newShortNamedCall(String sessionId, short i) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishConcertRequest(url, namespace, sessionId, i));
        return task;
    }
}
