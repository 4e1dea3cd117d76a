package app.ellatec.soap;

import app.tasks.QueuedObjectTask;

/**
 * Provides access to hotel service methods.
 * <p>
 */
public final class HotelService {

	/** The name of the service file on the server. */
	public static String serviceFile = "hotel.asmx";

	/** The base address. */
	public static String baseUrl = "http://service.example/";

	/** The default base address. */
	public static String defaultBaseUrl = "http://service.example/";

	/** The endpoint url for accessing the service. */
	public String url;

	/** The namespace to use in the soap calls. */
	public String namespace;

	/**
	 * Creates a new instance of the class {@link HotelService} using the default base url and default service file.
	 */
	public HotelService() {
		// The endpoint comes from defaultBaseUrl and the namespace from baseUrl. Both are read
		// once, so later edits to the statics leave this instance unchanged.
		this.url = defaultBaseUrl + serviceFile;
		this.namespace = baseUrl;
	}

	/**
	 * Creates a new instance of the class {@link HotelService} using the specified service file and base url.
	 * 
	 * @param serviceFile the name of the service file on the server.
	 * @param baseUrl the base address to set for this instance; it must end with a '/'.
	 */
	public HotelService(String serviceFile, String baseUrl) {
		this.url = baseUrl + serviceFile;
		this.namespace = this.baseUrl;
	}

	/**
	 * Calls the 'DeleteTopFloor' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param slotNr the slot number of the top floor.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask deleteTopFloorRequest(String sessionId, int slotNr) {
		// Like every factory here, this only attaches a request to a new task; no call is posted
		// in this method.
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new DeleteTopFloorRequest(url, namespace, sessionId, slotNr));
		return task;
	}

	/**
	 * Calls the 'BuildFloor' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id for which to add a floor.
	 * @param slotNr the slot number on which to build the floor.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask buildFloorRequest(String sessionId, int buildingId, int slotNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// buildingId goes before slotNr, matching the parameter order.
		task.setListener(new BuildFloorRequest(url, namespace, sessionId, buildingId, slotNr));
		return task;
	}

	/**
	 * Calls the 'FinishItem2' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @param style the style family id.
	 * @param waveCount the number of waves to finish.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask finishItem2Request(String sessionId, int buildingId, int style, int waveCount) {
		QueuedObjectTask task = new QueuedObjectTask();
		// The arguments are passed on in the order buildingId, style, waveCount.
		task.setListener(new FinishItem2Request(url, namespace, sessionId, buildingId, style, waveCount));
		return task;
	}

	/**
	 * Calls the 'BuildItem' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param userId the user id.
	 * @param attractionId the attraction id.
	 * @param musicTypeId the music type id.
	 * @param crowns the number of crowns required to buy the item.
	 * @param rubies the number of rubies required to buy the item.
	 * @param sapphires the number of sapphires required to buy the item.
	 * @param slotNr the slot number on the hotel floor.
	 * @param floorNr the hotel floor number.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask buildItemRequest(String sessionId, int userId, int attractionId, int musicTypeId,
			int crowns, int rubies, int sapphires, int slotNr, int floorNr) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Currency order here is crowns, rubies, sapphires. EllaTecService puts rubies first,
		// so moving a call between the two silently swaps the amounts.
		task.setListener(new BuildItemRequest(url, namespace, sessionId, userId, attractionId, musicTypeId, crowns,
				rubies, sapphires, slotNr, floorNr));
		return task;
	}

	/**
	 * Calls the 'ReplaceFloor' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @param style the floor id.
	 * @param floorNr the floor number.
	 * @param orientation the slot orientation.
	 * @param oldFamilyId the old style family id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask replaceFloorRequest(String sessionId, int buildingId, int style, int floorNr,
			int orientation, String oldFamilyId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// oldFamilyId is the only id passed as a String; the other identifiers are ints.
		task.setListener(new ReplaceFloorRequest(url, namespace, sessionId, buildingId, style, floorNr, orientation,
				oldFamilyId));
		return task;
	}

	/**
	 * Calls the 'BuildBuilding' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask buildBuildingRequest(String sessionId, short buildingId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// buildingId is a short here but an int in the other methods of this class. Int values
		// above 32767 wrap when cast.
		task.setListener(new BuildBuildingRequest(url, namespace, sessionId, buildingId));
		return task;
	}

	/**
	 * Calls the 'SelectJukeboxSong' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask selectJukeboxSongRequest(String sessionId, int buildingId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Select and buy take identical arguments, so a swapped call compiles; only the request
		// type tells them apart.
		task.setListener(new SelectJukeboxSongRequest(url, namespace, sessionId, buildingId));
		return task;
	}

	/**
	 * Calls the 'BuyJukeboxSong' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask buyJukeboxSongRequest(String sessionId, int buildingId) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new BuyJukeboxSongRequest(url, namespace, sessionId, buildingId));
		return task;
	}

}
