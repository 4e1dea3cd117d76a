/*
 * Builds ObjectTask instances for the ellatec.asmx service. Each factory method creates a new task
 * and sets a request object as its listener, built from this instance's url and namespace plus the
 * method's arguments. Nothing here starts the task. url and namespace are set once in a
 * constructor, and each factory call reads them at that moment, so changing the public fields
 * later affects only tasks created afterwards. The method names describe only the shape of the
 * arguments, so the request class passed to setListener is the reliable guide to what each call
 * does.
 */
package app.game.soap;

import app.task.ObjectTask;

public final class EllaTecService {
    /**
     * Only the constructors read this, so changing it later does not alter existing instances.
     * Both constructors use it, so no constructor sets a different namespace.
     */
    public static String defaultNamespace = "http://soap.example/";

    public String namespace;

    /**
     * Joined to serviceFile by plain string concatenation with no separator added, so the trailing
     * slash here is what separates the two parts in url.
     */
    public static String defaultBaseUrl = "http://soap.example/";

    public static String serviceFile= "ellatec.asmx";

    public String url;

    /**
     * Captures the static defaults as they are when the instance is built.
     */
    public EllaTecService() {
        this.url = defaultBaseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    /**
     * Takes the file name first and the base second, but joins them base first. For example,
     * ("a.asmx", "base/") gives "base/a.asmx", and ("a.asmx", "base") gives "basea.asmx". The
     * namespace still comes from defaultNamespace.
     */
    public EllaTecService(String serviceFilename, String baseUrl) {
        this.url = baseUrl + serviceFilename;
        this.namespace = defaultNamespace;
    }

    // The argument is ignored; the request always uses 30.
    public final ObjectTask newTimeoutCall(int timeout) {
        // A fresh task per call, so no two calls share a task. The listener holds the request
        // parameters.
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadCacheRequest(url, namespace, 30));
        return task;
    }

    public final ObjectTask newSessionCall(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadEntitiesRequest(url, namespace, sessionId));
        return task;
    }

    /**
     * sessionId and pieceId go to DeleteEllaTecAttractionRequest in that order.
     */
    public final ObjectTask newIdCall(String sessionId, int pieceId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new DeleteEllaTecAttractionRequest(url, namespace, sessionId, pieceId));
        return task;
    }

    public final ObjectTask newRangeCall(String sessionId, int siloId, int fillUpByUserId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new ReplaceAttractionRequest(url, namespace, sessionId, siloId, fillUpByUserId));
        return task;
    }

    /**
     * The eight values after sessionId are passed positionally to EllaTecBuildItemRequest.
     * Swapping two int parameters still compiles, so the order must match that constructor exactly
     * when editing.
     */
    public final ObjectTask newFlaggedCall(String sessionId, int fieldNr, int questions, int trapdoorID, int coinType, int priceFeta, int priceQuark, boolean isInBag) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildItemRequest(url, namespace, sessionId, fieldNr, questions, trapdoorID, coinType, priceFeta, priceQuark, isInBag));
        return task;
    }

    public final ObjectTask newFlagCall(String sessionId, int xPos, int yPos, boolean isInBag) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildShopItemRequest(url, namespace, sessionId, xPos, yPos, isInBag));
        return task;
    }

    /**
     * xPos is a short, so a caller holding an int must cast it, and values outside -32768..32767
     * wrap on that cast.
     */
    public final ObjectTask newShortCall(String sessionId, short xPos) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildNestRequest(url, namespace, sessionId, xPos));
        return task;
    }

    public final ObjectTask newShortIntCall(String sessionId, short pos, int howMuch) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishAttractionRequest(url, namespace, sessionId, pos, howMuch));
        return task;
    }

    /**
     * Both coordinates are shorts and stableId is an int, passed in that order to
     * FinishItemRequest.
     */
    public final ObjectTask newShortPairCall(String sessionId, short xPos, short yPos, int stableId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishItemRequest(url, namespace, sessionId, xPos, yPos, stableId));
        return task;
    }

    public final ObjectTask newNamedCall(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildLotRequest(url, namespace, sessionId));
        return task;
    }

    public final ObjectTask newIntCall(String sessionId, int stableId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FoundBalloonRequest2(url, namespace, sessionId, stableId));
        return task;
    }

    public final ObjectTask newIntRangeCall(String sessionId, int areaId, int levelCap) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildAttractionRequest(url, namespace, sessionId, areaId, levelCap));
        return task;
    }

    public final ObjectTask newShortNamedCall(String sessionId, short pos) {
        ObjectTask task = new ObjectTask();
        task.setListener(new CollectAttractionRequest(url, namespace, sessionId, pos));
        return task;
    }

    public final ObjectTask newShortIntNamedCall(String sessionId, short pos, int newSize) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishAnimalRequest(url, namespace, sessionId, pos, newSize));
        return task;
    }

    public final ObjectTask newQueryCall(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishLotRequest(url, namespace, sessionId));
        return task;
    }

    public final ObjectTask newQueryRangeCall(String sessionId, int areaId, int typeId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new EllaTecBuildAnimalRequest(url, namespace, sessionId, areaId, typeId));
        return task;
    }

    public final ObjectTask newQueryShortCall(String sessionId, short areaId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new CollectShopRequest(url, namespace, sessionId, areaId));
        return task;
    }

    public final ObjectTask newQueryShortIntCall(String sessionId, short shopId, int newSize) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishShopRequest(url, namespace, sessionId, shopId, newSize));
        return task;
    }

    /**
     * The last factory here. areaId and seqNr are passed unchanged to BuildShopRequest.
     */
    public final ObjectTask newPageCall(String sessionId, int areaId, int seqNr) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildShopRequest(url, namespace, sessionId, areaId, seqNr));
        return task;
    }
}
