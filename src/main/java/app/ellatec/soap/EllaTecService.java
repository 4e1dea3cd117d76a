package app.ellatec.soap;

import app.tasks.QueuedObjectTask;

/**
 * Provides access to ellatec service methods.
 * <p>
 */
public final class EllaTecService {

	/** The name of the service file on the server. */
	public static String serviceFile = "ellatec.asmx";

	/** The base address. */
	public static String baseUrl = "http://service.example/";

	/** The default base address. */
	public static String defaultBaseUrl = "http://service.example/";

	/** The endpoint url for accessing the service. */
	public String url;

	/** The namespace to use in the soap calls. */
	public String namespace;

	/**
	 * Creates a new instance of the class {@link EllaTecService} using the default base url and default service
	 * file.
	 */
	public EllaTecService() {
		// The endpoint is built from defaultBaseUrl while the namespace is read from baseUrl, so
		// the two statics can hold different values. Both are read once here, so later changes to
		// them leave this instance unchanged.
		this.url = defaultBaseUrl + serviceFile;
		this.namespace = baseUrl;
	}

	/**
	 * Creates a new instance of the class {@link EllaTecService} using the specified service file and base url.
	 * 
	 * @param serviceFile the name of the service file on the server.
	 * @param baseUrl the base address to set for this instance; it must end with a '/'.
	 */
	public EllaTecService(String serviceFile, String baseUrl) {
		this.url = baseUrl + serviceFile;
		this.namespace = this.baseUrl;
	}

	/**
	 * Calls the 'LoadCache' method on the service.
	 * 
	 * @param language not used; the value 30 is always sent.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createLoadCacheRequest(int language) {
		// Like every factory in this class, this only pairs a new task with its request listener;
		// nothing is posted here.
		QueuedObjectTask task = new QueuedObjectTask();
		// The fields are copied into the request when the task is made. Reassigning url or
		// namespace later does not reach a request that was already created.
		task.setListener(new LoadCacheRequest(url, namespace, 30));
		return task;
	}

	/**
	 * Calls the 'LoadEntities' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createLoadEntitiesRequest(String sessionId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new LoadEntitiesRequest(url, namespace, sessionId));
		return task;
	}

	/**
	 * Creates a task running a {@link DeleteEllaTecAttractionRequest}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param id the attraction id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createDeleteAttractionRequest(String sessionId, int id) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new DeleteEllaTecAttractionRequest(url, namespace, sessionId, id));
		return task;
	}

	/**
	 * Creates a task running a {@link ReplaceAttractionRequest}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param attractionId the attraction id to insert.
	 * @param floorNr the building slot for placing the attraction.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createReplaceAttractionRequest(String sessionId, int attractionId, int floorNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// attractionId goes before floorNr.
		task.setListener(new ReplaceAttractionRequest(url, namespace, sessionId, attractionId, floorNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildItem' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotNr the slot number.
	 * @param itemType the item (attraction or shop) type id.
	 * @param rubies the number of rubies required to buy the item.
	 * @param crowns the number of crowns required to buy the item.
	 * @param sapphires the number of sapphires required to buy the item.
	 * @param count the count value.
	 * @param getNewItem get a new item instead of a selected one.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildItemRequest(String sessionId, int slotNr, int itemType, int rubies,
			int crowns, int sapphires, int count, boolean getNewItem) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Currency arguments go in the order rubies, crowns, sapphires.
		// HotelService.buildItemRequest takes crowns before rubies, so a call copied between the
		// two compiles but swaps the amounts.
		task.setListener(new EllaTecBuildItemRequest(url, namespace, sessionId, slotNr, itemType, rubies, crowns,
				sapphires, count, getNewItem));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildShopItem' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param itemId the item id.
	 * @param floorNr the shop item slot number.
	 * @param getNewItem get a new item instead of a selected one.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildShopItemRequest(String sessionId, int itemId, int floorNr,
			boolean getNewItem) {
		QueuedObjectTask task = new QueuedObjectTask();
		// floorNr is passed in the position the javadoc names the shop item slot number.
		task.setListener(new EllaTecBuildShopItemRequest(url, namespace, sessionId, itemId, floorNr, getNewItem));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildNest' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotNr the slot number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildNestRequest(String sessionId, short slotNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// slotNr is a short, so int callers must cast. A cast keeps only the low 16 bits, so 40000
		// becomes -25536.
		task.setListener(new EllaTecBuildNestRequest(url, namespace, sessionId, slotNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecFinishAttraction' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotNr the slot number.
	 * @param payoutType the payout type.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishAttractionRequest(String sessionId, short slotNr, int payoutType) {
		QueuedObjectTask task = new QueuedObjectTask();
		// slotNr is a short and payoutType an int here. createFinishShopRequest takes payoutType
		// as a short, so one value may need different casts.
		task.setListener(new FinishAttractionRequest(url, namespace, sessionId, slotNr, payoutType));
		return task;
	}

	/**
	 * Calls the 'EllaTecFinishItem' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotNr the slot number.
	 * @param slotId the slot value.
	 * @param payoutType the payout type.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishItemRequest(String sessionId, short slotNr, short slotId, int payoutType) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Both slot arguments are shorts and are passed in the order slotNr, slotId.
		task.setListener(new FinishItemRequest(url, namespace, sessionId, slotNr, slotId, payoutType));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildLot' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildLotRequest(String sessionId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new EllaTecBuildLotRequest(url, namespace, sessionId));
		return task;
	}

	/**
	 * Creates a task running a {@link FoundBalloonRequest2}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param lotNr the amount sent.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFoundBalloonRequest(String sessionId, int lotNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new FoundBalloonRequest2(url, namespace, sessionId, lotNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildAttraction' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @param floorNr the building slot number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildAttractionRequest(String sessionId, int buildingId, int floorNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// buildingId goes before floorNr.
		task.setListener(new EllaTecBuildAttractionRequest(url, namespace, sessionId, buildingId, floorNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecCollectAttraction' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param floorNr the floor number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createCollectAttractionRequest(String sessionId, short floorNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// floorNr is a short here, while the other floor arguments in this class are ints.
		task.setListener(new CollectAttractionRequest(url, namespace, sessionId, floorNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecFinishAnimal' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param isAnimal the animal indicator.
	 * @param floorNr the floor number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishAnimalRequest(String sessionId, short isAnimal, int floorNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// isAnimal is a short indicator, not a boolean, and goes before floorNr.
		task.setListener(new FinishAnimalRequest(url, namespace, sessionId, isAnimal, floorNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecFinishLot' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishLotRequest(String sessionId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new FinishLotRequest(url, namespace, sessionId));
		return task;
	}

	/**
	 * Calls the 'EllaTecBuildAnimal' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param floorNr the lot number.
	 * @param wing the wing.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildAnimalRequest(String sessionId, int floorNr, int wing) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new EllaTecBuildAnimalRequest(url, namespace, sessionId, floorNr, wing));
		return task;
	}

	/**
	 * Calls the 'EllaTecCollectShop' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param shopNr the shop floor id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createCollectShopRequest(String sessionId, short shopNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// shopNr is a short; values above 32767 must be cast and will wrap.
		task.setListener(new CollectShopRequest(url, namespace, sessionId, shopNr));
		return task;
	}

	/**
	 * Calls the 'EllaTecFinishShop' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param payoutType the payout type.
	 * @param shopNr the shop floor number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishShopRequest(String sessionId, short payoutType, int shopNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// payoutType is a short here but an int in createFinishAttractionRequest and createFinishItemRequest.
		task.setListener(new FinishShopRequest(url, namespace, sessionId, payoutType, shopNr));
		return task;
	}

	/**
	 * Creates a task running a {@link BuildShopRequest}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param floorNr the shop family number.
	 * @param lotNr the shop floor number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildShopRequest(String sessionId, int floorNr, int lotNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// floorNr and lotNr are passed in that order. The javadoc calls floorNr the shop family
		// number and lotNr the shop floor number.
		task.setListener(new BuildShopRequest(url, namespace, sessionId, floorNr, lotNr));
		return task;
	}

}
