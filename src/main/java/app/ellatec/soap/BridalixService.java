package app.ellatec.soap;

import app.tasks.QueuedObjectTask;

/**
 * Provides access to bridalix service methods.
 * <p>
 */
public final class BridalixService {

	/** The name of the service file on the server. */
	public static String serviceFile = "popstars.asmx";

	/** The base address. */
	public static String baseUrl = "http://service.example/";

	/** The default base address. */
	public static String defaultBaseUrl = "http://service.example/";

	/** The endpoint url for accessing the service. */
	public String url;

	/** The namespace to use in the soap calls. */
	public String namespace;

	/**
	 * Creates a new instance of the class {@link BridalixService} using the default base url and default service file.
	 */
	public BridalixService() {
		// The endpoint uses defaultBaseUrl and the namespace uses baseUrl. Both are read once, so
		// later edits to the statics do not reach this instance.
		this.url = defaultBaseUrl + serviceFile;
		this.namespace = baseUrl;
	}

	/**
	 * Creates a new instance of the class {@link BridalixService} using the specified service file and base url.
	 * 
	 * @param serviceFile the name of the service file on the server.
	 * @param baseUrl the base address to set for this instance; it must end with a '/'.
	 */
	public BridalixService(String serviceFile, String baseUrl) {
		this.url = baseUrl + serviceFile;
		this.namespace = this.baseUrl;
	}

	/**
	 * Calls the 'LoadCache' method on the service.
	 * 
	 * @param languageId not used; the value 30 is always sent.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createLoadCacheRequest(int languageId) {
		// Like every factory here, this only attaches a request to a new task and posts nothing.
		QueuedObjectTask task = new QueuedObjectTask();
		// The fields are copied when the task is made, so reassigning url or namespace later does
		// not change this request.
		// languageId is ignored and 30 is always sent, through LoadCacheRequest2 rather than the
		// EllaTecService request.
		task.setListener(new LoadCacheRequest2(url, namespace, 30));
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
		// Uses LoadEntitiesRequest2, not the LoadEntitiesRequest of EllaTecService.
		task.setListener(new LoadEntitiesRequest2(url, namespace, sessionId));
		return task;
	}

	/**
	 * Calls the 'PopstarsBuildSong' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param lotId the lot id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildSongRequest(String sessionId, int lotId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new PopstarsBuildSongRequest(url, namespace, sessionId, lotId));
		return task;
	}

	/**
	 * Calls the 'PopstarsBuildItem' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param itemId the item id.
	 * @param slotNr the user slot number.
	 * @param slotType the slot type.
	 * @param points the points.
	 * @param gold the gold.
	 * @param available the availability flag.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildItemRequest(String sessionId, int itemId, int slotNr, int slotType,
			int points, int gold, boolean available) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Arguments are passed in the order itemId, slotNr, slotType, points, gold, available.
		// points and gold are adjacent ints, so a swap compiles.
		task.setListener(new PopstarsBuildItemRequest(url, namespace, sessionId, itemId, slotNr, slotType, points,
				gold, available));
		return task;
	}

	/**
	 * Calls the 'PopstarsBuildAcc' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param lotNr the lot number.
	 * @param itemId the item id.
	 * @param slot the item accessory slot flag.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildAccRequest(String sessionId, int lotNr, int itemId, boolean slot) {
		QueuedObjectTask task = new QueuedObjectTask();
		// The slot flag is a boolean.
		task.setListener(new PopstarsBuildAccRequest(url, namespace, sessionId, lotNr, itemId, slot));
		return task;
	}

	/**
	 * Calls the 'PopstarsBuildMember' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param musicTypeId the music type id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildMemberRequest(String sessionId, short musicTypeId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// musicTypeId is a short; int ids above 32767 wrap when cast.
		task.setListener(new PopstarsBuildMemberRequest(url, namespace, sessionId, musicTypeId));
		return task;
	}

	/**
	 * Creates a task running a {@link FinishItemRequest2}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotId the slot id.
	 * @param payoutType the payout type.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishItemRequest(String sessionId, short slotId, int payoutType) {
		QueuedObjectTask task = new QueuedObjectTask();
		// The short slotId goes before payoutType.
		task.setListener(new FinishItemRequest2(url, namespace, sessionId, slotId, payoutType));
		return task;
	}

	/**
	 * Calls the 'StartConcert' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createStartConcertRequest(String sessionId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new StartConcertRequest(url, namespace, sessionId));
		return task;
	}

	/**
	 * Calls the 'FinishConcertCooldown' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param payoutType the payout type.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishConcertCooldownRequest(String sessionId, int payoutType) {
		QueuedObjectTask task = new QueuedObjectTask();
		// payoutType is an int here but a short in createFinishConcertRequest.
		task.setListener(new FinishConcertCooldownRequest(url, namespace, sessionId, payoutType));
		return task;
	}

	/**
	 * Calls the 'FinishConcert' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param payoutType the payout type.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createFinishConcertRequest(String sessionId, short payoutType) {
		QueuedObjectTask task = new QueuedObjectTask();
		// payoutType is a short, so int callers must cast. Values above 32767 wrap.
		task.setListener(new FinishConcertRequest(url, namespace, sessionId, payoutType));
		return task;
	}

}
