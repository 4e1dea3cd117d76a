/*
 * Creates one QueuedObjectTask per zoo operation of a SOAP service and attaches a request listener
 * built from the client's endpoint URL, its namespace and the call's arguments. The endpoint is
 * fixed at construction by joining a root URL and the service file name, and each method reuses
 * it. Every operation here, including deletes and collects, yields an object-valued task, so
 * callers handle all results through the same task type.
 */
package app.ellatec.soap;

import app.tasks.QueuedObjectTask;

////// CLIENT CLASS THAT WILL MAKE A CALL TO THE SOAP-SERVICE //////

public final class ZooServiceClient {

    /**
     * Per-instance copies taken in the constructor; editing the statics later leaves this client's
     * endpoint and namespace unchanged.
     */
    public String url;
    public String soapNamespace;
    /**
     * Public static defaults read only by the no-argument constructor, apart from
     * defaultNamespace, which both constructors read.
     */
    public static String serviceFile = "zoo.asmx";
    public static String defaultNamespace = "http://service.example/";
    public static String baseUrl = "http://service.example/";

    /**
     * The default endpoint is baseUrl followed by zoo.asmx with no separator inserted, so baseUrl
     * needs its trailing slash.
     */
    public ZooServiceClient() {
        url = baseUrl+serviceFile;
        soapNamespace = defaultNamespace;
    }

    /**
     * root comes first in the URL even though it is the second parameter, so zoo.asmx and root/
     * yield root/zoo.asmx.
     */
    public ZooServiceClient(String service, String root) {
        url = root+service;
        soapNamespace = defaultNamespace;
    }

    /**
     * The returned task has its listener attached but nothing else set; its value comes from the
     * listener.
     */
    public final QueuedObjectTask loadCache(int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooLoadCacheCall(url, soapNamespace, 30));
        return task;
    }

    public final QueuedObjectTask loadEntities(String sessionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooLoadEntitiesCall(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedObjectTask deleteZooAttraction(String sessionId, int attractionNr) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new DeleteZooAttractionRequest(url, soapNamespace, sessionId, attractionNr));
        return task;
    }
    
    public final QueuedObjectTask replaceAttraction(String sessionId, int attractionNr, int attractionType) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ReplaceAttractionRequest2(url, soapNamespace, sessionId, attractionNr, attractionType));
        return task;
    }
    
    /**
     * Seven values are forwarded in the order given, with none of them checked here.
     */
    public final QueuedObjectTask buildItem(String sessionId, int attractionId, int slotId, int itemId, int itemDesignId, int itemPrice, boolean isDiamonds) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildItemRequest2(url, soapNamespace, sessionId, attractionId, slotId, itemId, itemDesignId, itemPrice, isDiamonds));
        return task;
    }
    
    public final QueuedObjectTask buildShopItem(String sessionId, int itemId, int itemDesignId, boolean isDiamonds) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildShopItemRequest(url, soapNamespace, sessionId, itemId, itemDesignId, isDiamonds));
        return task;
    }
    
    /**
     * nestType, attractionId, slotId and shopNr are declared short in several methods. A caller
     * holding an int must cast, and values outside -32768 to 32767 change on that cast.
     */
    public final QueuedObjectTask buildNest(String sessionId, short nestType) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildNestRequest(url, soapNamespace, sessionId, nestType));
        return task;
    }
    
    /**
     * finishAttraction takes attractionId as a short, while buildAttraction takes it as an int, so
     * the same ID needs a narrowing cast here.
     */
    public final QueuedObjectTask finishAttraction(String sessionId, short attractionId, int flowerCircus) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooFinishAttractionCall(url, soapNamespace, sessionId, attractionId, flowerCircus));
        return task;
    }
    
    public final QueuedObjectTask finishItem(String sessionId, short slotId, short attractionId, int flowerCircus) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooFinishItemCall(url, soapNamespace, sessionId, slotId, attractionId, flowerCircus));
        return task;
    }
    
    /**
     * buildLot and finishLot send nothing but the session ID.
     */
    public final QueuedObjectTask buildLot(String sessionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildLotRequest(url, soapNamespace, sessionId));
        return task;
    }
    
    public final QueuedObjectTask foundBalloon(String sessionId, int balloonId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new FoundBalloonRequest(url, soapNamespace, sessionId, balloonId));
        return task;
    }
    
    /**
     * adjustToLotSize and attractionId are plain ints passed to the request in that order.
     */
    public final QueuedObjectTask buildAttraction(String sessionId, int adjustToLotSize, int attractionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildAttractionRequest(url, soapNamespace, sessionId, adjustToLotSize, attractionId));
        return task;
    }
    
    public final QueuedObjectTask collectAttraction(String sessionId, short attractionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new CollectAttractionRequest2(url, soapNamespace, sessionId, attractionId));
        return task;
    }
        
    /**
     * finishAnimal pairs a short animalId with an int animalType; the types must match this
     * signature exactly.
     */
    public final QueuedObjectTask finishAnimal(String sessionId, short animalId, int animalType) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooFinishAnimalCall(url, soapNamespace, sessionId, animalId, animalType));
        return task;
    }
        
    public final QueuedObjectTask finishLot(String sessionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooFinishLotCall(url, soapNamespace, sessionId));
        return task;
    }
        
    public final QueuedObjectTask buildAnimal(String sessionId, int nestId, int animalType) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildAnimalRequest(url, soapNamespace, sessionId, nestId, animalType));
        return task;
    }
    
    public final QueuedObjectTask collectShop(String sessionId, short shopNr) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new CollectShopRequest2(url, soapNamespace, sessionId, shopNr));
        return task;
    }
        
    /**
     * gtype is forwarded untouched to the finish-shop call, together with the short shop number.
     */
    public final QueuedObjectTask finishShop(String sessionId, short shopNr, int gtype) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new ZooFinishShopCall(url, soapNamespace, sessionId, shopNr, gtype));
        return task;
    }
        
    /**
     * shopTypeId and shopSlotId are ints here, unlike the short shopNr used by collectShop and
     * finishShop.
     */
    public final QueuedObjectTask buildShop(String sessionId, int shopTypeId, int shopSlotId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildShopRequest2(url, soapNamespace, sessionId, shopTypeId, shopSlotId));
        return task;
    }
}
