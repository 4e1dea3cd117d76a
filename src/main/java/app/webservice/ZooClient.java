/*
 * Builds request objects for a second SOAP endpoint the same way as SbvClient. Every factory here
 * creates a fresh ObjectResult, attaches a listener carrying the endpoint url, the namespace and
 * the call's arguments, and returns it without sending anything itself. Because all factories
 * return ObjectResult, each listener must accept that type when its task completes.
 */
package app.webservice;

import app.worker.ObjectResult;

public final class ZooClient
{
  /**
   * Endpoint address handed to every listener. It is public, so callers can replace it, but that
   * only affects requests created afterwards.
   */
  public String url;
  public String namespace;

  /**
   * Mutable statics read by the default constructor at construction time; zooFile is appended to
   * defaultNamespace to form the url.
   */
  public static String zooFile = "zoo.asmx";
  public static String baseNamespace = "http://service.example/";
  public static String defaultNamespace = "http://service.example/";

  public ZooClient()
  {
    this.url = (defaultNamespace + zooFile);
    this.namespace = baseNamespace;
  }

  /**
   * The namespace argument only builds the url; the namespace field is taken from baseNamespace.
   */
  public ZooClient(String serviceFile, String namespace)
  {
    this.url = (namespace + serviceFile);
    this.namespace = baseNamespace;
  }

  public final ObjectResult createZooCountRequest(int languageID)
  {
    ObjectResult result = new ObjectResult();
    LoadCacheRequest2 listener = new LoadCacheRequest2(this.url, this.namespace, 30);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooNameRequest(String sessionID)
  {
    ObjectResult result = new ObjectResult();
    LoadEntitiesRequest2 listener = new LoadEntitiesRequest2(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  /**
   * itemID is forwarded as an int, while several item-ID factories below take a short.
   */
  public final ObjectResult createZooNameIntRequest(String sessionID, int itemID)
  {
    ObjectResult result = new ObjectResult();
    DeleteZooAttractionTask listener = new DeleteZooAttractionTask(this.url, this.namespace, sessionID, itemID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooRangeRequest(String sessionId, int confId, int boosterType)
  {
    ObjectResult result = new ObjectResult();
    ReplaceAttractionRequest2 listener = new ReplaceAttractionRequest2(this.url, this.namespace, sessionId, confId, boosterType);
    result.setListener(listener);
    return result;
  }

  /**
   * Seven call arguments, five of them ints in a row, are forwarded positionally, so their order
   * must match BuildItemRequest2's constructor; the compiler will not catch two ints swapped.
   */
  public final ObjectResult createZooDetailRequest(String sessionID, int itemID, int itemType, int slots, int nrStars, int itemNumber, boolean confId)
  {
    ObjectResult result = new ObjectResult();
    BuildItemRequest2 listener = new BuildItemRequest2(this.url, this.namespace, sessionID, itemID, itemType, slots, nrStars, itemNumber, confId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooFlagRequest(String sessionId, int confId, int boosterType, boolean isFullBooster)
  {
    ObjectResult result = new ObjectResult();
    // isFullBooster goes last, after the two ints confId and boosterType.
    BuildShopItemRequest listener = new BuildShopItemRequest(this.url, this.namespace, sessionId, confId, boosterType, isFullBooster);
    result.setListener(listener);
    return result;
  }

  /**
   * Short parameters limit IDs to -32768 to 32767; callers holding an int must cast, and values
   * out of range wrap, so (short)40000 is -25536.
   */
  public final ObjectResult createZooShortRequest(String sessionID, short itemID)
  {
    ObjectResult result = new ObjectResult();
    BuildNestRequest listener = new BuildNestRequest(this.url, this.namespace, sessionID, itemID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooShortIntRequest(String sessionID, short itemID, int nrStars)
  {
    ObjectResult result = new ObjectResult();
    FinishAttractionRequest2 listener = new FinishAttractionRequest2(this.url, this.namespace, sessionID, itemID, nrStars);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooShortPairRequest(String sessionID, short itemID, short itemType, int nrStars)
  {
    ObjectResult result = new ObjectResult();
    // itemID and itemType are both shorts, passed in that order ahead of nrStars.
    FinishItemRequest2 listener = new FinishItemRequest2(this.url, this.namespace, sessionID, itemID, itemType, nrStars);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooListRequest(String sessionID)
  {
    ObjectResult result = new ObjectResult();
    BuildLotRequest listener = new BuildLotRequest(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooListIntRequest(String sessionID, int minigameID)
  {
    ObjectResult result = new ObjectResult();
    FoundBalloonTask listener = new FoundBalloonTask(this.url, this.namespace, sessionID, minigameID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooListRangeRequest(String sessionId, int confId, int boosterType)
  {
    ObjectResult result = new ObjectResult();
    BuildAttractionRequest listener = new BuildAttractionRequest(this.url, this.namespace, sessionId, confId, boosterType);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooListShortRequest(String sessionID, short queueID)
  {
    ObjectResult result = new ObjectResult();
    // queueID is a short, so the same range limit applies as for the item-ID factories.
    CollectAttractionRequest2 listener = new CollectAttractionRequest2(this.url, this.namespace, sessionID, queueID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooListShortIntRequest(String sessionID, short queueID, int nrStars)
  {
    ObjectResult result = new ObjectResult();
    FinishAnimalRequest2 listener = new FinishAnimalRequest2(this.url, this.namespace, sessionID, queueID, nrStars);
    result.setListener(listener);
    return result;
  }

  /**
   * Takes only a session ID, like createZooNameRequest and createZooListRequest, and differs from
   * them only in the listener it builds.
   */
  public final ObjectResult createZooFetchRequest(String sessionID)
  {
    ObjectResult result = new ObjectResult();
    FinishLotRequest2 listener = new FinishLotRequest2(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooFetchRangeRequest(String sessionID, int attractionNumber, int slots)
  {
    ObjectResult result = new ObjectResult();
    // attractionNumber and slots are two ints passed positionally.
    BuildAnimalRequest listener = new BuildAnimalRequest(this.url, this.namespace, sessionID, attractionNumber, slots);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooFetchShortRequest(String sessionID, short queueID)
  {
    ObjectResult result = new ObjectResult();
    CollectShopRequest2 listener = new CollectShopRequest2(this.url, this.namespace, sessionID, queueID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooFetchShortIntRequest(String sessionID, short queueID, int nrStars)
  {
    ObjectResult result = new ObjectResult();
    FinishShopRequest2 listener = new FinishShopRequest2(this.url, this.namespace, sessionID, queueID, nrStars);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createZooRemoveRangeRequest(String sessionID, int animalID, int itemType)
  {
    ObjectResult result = new ObjectResult();
    // animalID precedes itemType; both are ints, so swapping them would still compile.
    BuildShopRequest2 listener = new BuildShopRequest2(this.url, this.namespace, sessionID, animalID, itemType);
    result.setListener(listener);
    return result;
  }
}
