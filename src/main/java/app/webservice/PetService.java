package app.webservice;

import app.worker.ObjectArrayResult;
import app.worker.ObjectResult;

/** Class for web-service communication with the Pet web-service. **/
public final class PetService {
	// Url of the web-service
	public String url;
	// Namespace of web-service
	public String namespace;

	// Service file name
	public static String serviceFile = "pet.asmx";
	// Default namespace of web-service
	public static String defaultNamespace = "http://service.example/";
	// Default url of web-service
	public static String defaultBaseUrl = "http://service.example/";

	/** Create a new webservice */
	public PetService() {
		this(serviceFile, defaultBaseUrl);
	}
	
	/** Create a new webservice
	 * @param serviceFileName File name of service
	 * @param urlBase Base url of service
	 */
	public PetService(final String serviceFileName, final String urlBase) {
		// urlBase must end with "/", because the file name is appended directly.
		this.url = urlBase + serviceFileName;
		this.namespace = defaultNamespace;
	}
	
	/** Get pet status
	 * @param sessionId The current session id
	 * @param buildingId Building id of pet shop
	 * @param floorNr Floor number of pet shop
	 * @param petId Id of pet to get info of
	 */
	public ObjectResult getPetStatus(final String sessionId, final int buildingId, final int floorNr, final int petId) {
		ObjectResult tmp = new ObjectResult();

		// Ids are forwarded unchecked in the order building, floor, pet.
		tmp.execute(new BuildConsumableRequest(this.url, this.namespace, sessionId, buildingId, floorNr, petId));

		return tmp;
	}
	
	/** Rename pet
	 * @param sessionId The current session id
	 * @param buildingId Building id of pet shop
	 * @param floorNr Floor number of pet shop
	 * @param petName new pet name
	 */
	public ObjectResult renamePet(final String sessionId, final int buildingId, final int floorNr, final String petName) {
		ObjectResult tmp = new ObjectResult();
		
		// petName is forwarded as given; this method does no trimming or length check.
		tmp.execute(new BuildPetFloor2Request(this.url, this.namespace, sessionId, buildingId, floorNr, petName));
		
		return tmp;
	}

	/** Get pet details
	 * 
	 * @param sessionId The current session id
	 * @param buildingId Building id of pet shop
	 * @param floorNr Floor number of pet shop
	 * @param petId Id of pet
	 * @param name Name of pet to get
	 */
	public ObjectResult getPetDetails(final String sessionId, final int buildingId, final int floorNr, final int petId, final String name) {
		ObjectResult tmp = new ObjectResult();

		// Both petId and name are sent; this method does not check that they match.
		tmp.execute(new RenamePetCall(this.url, this.namespace, sessionId, buildingId, floorNr, petId, name));

		return tmp;
	}
	

	/** Update stats of pets
	 * @param sessionId The current session id
	 * @param buildingIds Building ids of pet shops
	 * @param floorNrs Floor numbers of pet shops
	 * @param petIds Ids of pets
	 */
	public ObjectResult updatePetStats(final String sessionId, final int[] buildingIds, final int[] floorNrs, final int[] petIds) {
		ObjectResult tmp = new ObjectResult();
		
		// The three arrays are handed over as given. This method checks neither their lengths nor
		// null.
		tmp.execute(new BundlePetCollect2Request(this.url, this.namespace, sessionId, buildingIds, floorNrs, petIds));
		
		return tmp;
	}
	
	/** Get pet feedlist
	 * 
	 * @param sessionId The current session id
	 * @param mode Mode
	 * @param flag Ignored
	 */
	public ObjectArrayResult getPetFeedList(final String sessionId, final int mode, final int flag) {
		// This returns an ObjectArrayResult, unlike the ObjectResult of the other calls here.
		ObjectArrayResult tmp = new ObjectArrayResult();

		// The flag argument is ignored and the fixed value 25 is always sent.
		tmp.execute(new GetPetHighscoreRequest(this.url, this.namespace, sessionId, mode, 25));

		return tmp;
	}

	/** Feed pet
	 * @param sessionId The current session id
	 * @param buildingId Building id of pet shop
	 * @param floorNr Floor number of pet shop
	 * @param petId Id of pet to feed
	 */
	public ObjectResult feedPet(final String sessionId, final int buildingId, final int floorNr, final int petId) {
		ObjectResult tmp = new ObjectResult();
		
		// Same argument order as getPetStatus: building, floor, pet.
		tmp.execute(new PetCollectRequest(this.url, this.namespace, sessionId, buildingId, floorNr, petId));
		
		return tmp;
	}
}
