package app.game.soap;

import app.task.ObjectTask;

/**
 * SOAP request factory for the zoo service (zoo.asmx).
 * Each method creates a task and binds the matching SOAP request listener to it.
 */
public final class ZooRequestFactory {

    /**
     * Read only by the constructors, so reassigning these affects factories built afterwards, not
     * existing ones.
     */
    public static String serviceFile = "zoo.asmx";
    public static String baseUrl      = "http://service.example/";
    public static String defaultNamespace = "http://service.example/";

    /**
     * Handed to every listener this factory creates. Reassigning it changes only tasks created
     * afterwards.
     */
    public String url;
    public String namespace;

    // ── Constructors ──────────────────────────────────────────────────────────

    public ZooRequestFactory() {
        this.url       = baseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    public ZooRequestFactory(String serviceFile, String urlPrefix) {
        this.url       = urlPrefix + serviceFile;
        this.namespace = defaultNamespace;
    }

    /** Attach LoadCacheCall to an ObjectTask. */
    public final ObjectTask createZooTimedRequest(int timeout) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadCacheCall(url, namespace, 30));
        return task;
    }

    /** Attach LoadEntitiesCall to an ObjectTask. */
    public final ObjectTask createZooRequest(String sessionId) {
        // Every factory method builds a new task and a new listener per call. Calls share nothing
        // but the url and namespace strings.
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadEntitiesCall(url, namespace, sessionId));
        return task;
    }

    /** Attach DeleteZooAttractionRequest to an ObjectTask. */
    public final ObjectTask createZooRequestWithInt(String sessionId, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new DeleteZooAttractionRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach ZooReplaceAttractionRequest to an ObjectTask. */
    public final ObjectTask createZooRequestWithRange(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        task.setListener(new ZooReplaceAttractionRequest(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach BuildItemRequest to an ObjectTask. */
    public final ObjectTask createZooListRequest(String sessionId, int v1, int v2, int v3, int v4, int v5, boolean flag) {
        ObjectTask task = new ObjectTask();
        // The five ints and the flag are forwarded in declaration order. Swapping two of them at a
        // call site goes unnoticed by the compiler.
        task.setListener(new BuildItemRequest(url, namespace, sessionId, v1, v2, v3, v4, v5, flag));
        return task;
    }

    /** Attach BuildShopItemRequest to an ObjectTask. */
    public final ObjectTask createZooToggleRequest(String sessionId, int id, int amount, boolean flag) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildShopItemRequest(url, namespace, sessionId, id, amount, flag));
        return task;
    }

    /** Attach BuildNestRequest to an ObjectTask. */
    public final ObjectTask createZooShortRequest(String sessionId, short id) {
        ObjectTask task = new ObjectTask();
        // The id stays a short end to end. Callers holding an int must narrow it, and values
        // outside -32768..32767 wrap.
        task.setListener(new BuildNestRequest(url, namespace, sessionId, id));
        return task;
    }

    /** Attach FinishNestCall to an ObjectTask. */
    public final ObjectTask createZooShortWithInt(String sessionId, short id, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishNestCall(url, namespace, sessionId, id, index));
        return task;
    }

    /** Attach FinishItemCall to an ObjectTask. */
    public final ObjectTask createZooShortPairRequest(String sessionId, short id1, short id2, int index) {
        ObjectTask task = new ObjectTask();
        // The two short ids are forwarded in declaration order. Swapping them at a call site goes
        // unnoticed by the compiler.
        task.setListener(new FinishItemCall(url, namespace, sessionId, id1, id2, index));
        return task;
    }

    /** Attach BuildLotRequest to an ObjectTask. */
    public final ObjectTask createZooItemRequest(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildLotRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach ZooValueRequest to an ObjectTask. */
    public final ObjectTask createZooItemRequestWithInt(String sessionId, int value) {
        ObjectTask task = new ObjectTask();
        task.setListener(new ZooValueRequest(url, namespace, sessionId, value));
        return task;
    }

    /** Attach BuildAttractionRequest to an ObjectTask. */
    public final ObjectTask createZooItemRequestWithRange(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildAttractionRequest(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach CollectAttractionRequest2 to an ObjectTask. */
    public final ObjectTask createZooItemShortRequest(String sessionId, short id) {
        ObjectTask task = new ObjectTask();
        task.setListener(new CollectAttractionRequest2(url, namespace, sessionId, id));
        return task;
    }

    /** Attach FinishAttractionCall to an ObjectTask. */
    public final ObjectTask createZooItemShortWithInt(String sessionId, short id, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishAttractionCall(url, namespace, sessionId, id, index));
        return task;
    }

    /** Attach FinishLotCall to an ObjectTask. */
    public final ObjectTask createZooCountRequest(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishLotCall(url, namespace, sessionId));
        return task;
    }

    /** Attach BuildAnimalRequest to an ObjectTask. */
    public final ObjectTask createZooCountRequestWithRange(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildAnimalRequest(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach CollectShopRequest2 to an ObjectTask. */
    public final ObjectTask createZooCountShortRequest(String sessionId, short id) {
        ObjectTask task = new ObjectTask();
        task.setListener(new CollectShopRequest2(url, namespace, sessionId, id));
        return task;
    }

    /** Attach FinishShopCall to an ObjectTask. */
    public final ObjectTask createZooCountShortWithInt(String sessionId, short id, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishShopCall(url, namespace, sessionId, id, index));
        return task;
    }

    /** Attach BuildShopRequest2 to an ObjectTask. */
    public final ObjectTask createZooStatusRequest(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildShopRequest2(url, namespace, sessionId, v1, v2));
        return task;
    }
}
