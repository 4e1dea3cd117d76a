package app.ellatec.soap;

import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedObjectTask;

/**
 * Provides access to pet service methods.
 * <p>
 */
public final class PetService {

	/** The name of the service file on the server. */
	public static String serviceFile = "pet.asmx";

	/** The base address. */
	public static String baseUrl = "http://service.example/";

	/** The default base address. */
	public static String defaultBaseUrl = "http://service.example/";

	/** The endpoint url for accessing the service. */
	public String url;

	/** The namespace to use in the soap calls. */
	public String namespace;

	/**
	 * Creates a new instance of the class {@link PetService} using the default base url and default service file.
	 */
	public PetService() {
		// The endpoint comes from defaultBaseUrl and the namespace from baseUrl, both read once
		// here.
		this.url = defaultBaseUrl + serviceFile;
		this.namespace = baseUrl;
	}

	/**
	 * Creates a new instance of the class {@link PetService} using the specified service file and base url.
	 * 
	 * @param serviceFile the name of the service file on the server.
	 * @param baseUrl the base address to set for this instance; it must end with a '/'.
	 */
	public PetService(String serviceFile, String baseUrl) {
		this.url = baseUrl + serviceFile;
		this.namespace = this.baseUrl;
	}

	/**
	 * Calls the 'BuildConsumable' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param consumableId consumable id.
	 * @param floorNr the floor number.
	 * @param buildingId the building id.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildConsumableRequest(String sessionId, int consumableId, int floorNr, int buildingId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Order is consumableId, floorNr, buildingId, with buildingId last, unlike the other
		// methods in this class.
		task.setListener(new BuildConsumableRequest(url, namespace, sessionId, consumableId, floorNr, buildingId));
		return task;
	}

	/**
	 * Calls the 'BuildPetFloor' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param petFloorId the petfloor id.
	 * @param petId the pet id.
	 * @param floorNr the floor number.
	 * @param surveyText the survey text.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBuildPetFloorRequest(String sessionId, int petFloorId, int petId, int floorNr,
			String surveyText) {
		QueuedObjectTask task = new QueuedObjectTask();
		// Arguments are passed in the order petFloorId, petId, floorNr, surveyText.
		task.setListener(new BuildPetFloorRequest(url, namespace, sessionId, petFloorId, petId, floorNr, surveyText));
		return task;
	}

	/**
	 * Calls the 'RenamePet' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param petId the pet id.
	 * @param floorNr the pet slot.
	 * @param petName the pet name.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createPetNameRequest(String sessionId, int petId, int floorNr, String petName) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new RenamePetRequest(url, namespace, sessionId, petId, floorNr, petName));
		return task;
	}

	/**
	 * Calls the 'GetPetHighscore' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @param floorNr not used; the value 25 is always sent.
	 * @return a new task for receiving the result as an array.
	 */
	public final QueuedObjectArrayTask createPetListRequest(String sessionId, int buildingId, int floorNr) {
		// floorNr is ignored and 25 is always sent. The result arrives on an array task, not an
		// object task.
		QueuedObjectArrayTask task = new QueuedObjectArrayTask();
		task.setListener(new GetPetHighscoreRequest(url, namespace, sessionId, buildingId, 25));
		return task;
	}

	/**
	 * Calls the 'BundlePetCollect' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingIds the building ids to collect from.
	 * @param floorNrs the pet floor numbers to collect from.
	 * @param consumables consumable ids.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createBundlePetCollectRequest(String sessionId, int[] buildingIds, int[] floorNrs,
			int[] consumables) {
		QueuedObjectTask task = new QueuedObjectTask();
		// The three arrays are passed on as given; nothing here checks that their lengths match.
		task.setListener(new BundlePetCollectRequest(url, namespace, sessionId, buildingIds, floorNrs, consumables));
		return task;
	}

	/**
	 * Calls the 'PetCollect' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param buildingId the building id.
	 * @param floorNr the pet slot.
	 * @param getPet the get pet value.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask createPetCollectRequest(String sessionId, int buildingId, int floorNr,
			int getPet) {
		QueuedObjectTask task = new QueuedObjectTask();
		// getPet is an int value, not a boolean.
		task.setListener(new PetCollectRequest(url, namespace, sessionId, buildingId, floorNr, getPet));
		return task;
	}

}
