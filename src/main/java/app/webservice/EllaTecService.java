package app.webservice;

import app.worker.ObjectResult;

/** Class for web-service communication with the Horse ranch web-service. **/
public final class EllaTecService {
	// Url of the web-service
	public String url;
	// Namespace of web-service
	public String namespace;

	// Service file name
	public static String serviceFile = "ellatec.asmx";
	// Default namespace of web-service
	public static String defaultNamespace = "http://service.example/";
	// Default url of web-service
	public static String defaultBaseUrl = "http://service.example/";

	/** Create a new webservice */
	public EllaTecService() {
		// The static defaults are read only here, so changing them later affects only services
		// built afterwards; existing instances keep their url and namespace.
		this(serviceFile, defaultBaseUrl);
	}
	
	/** Create a new webservice
	 * @param serviceFileName File name of service
	 * @param urlBase Base url of service
	 */
	public EllaTecService(final String serviceFileName, final String urlBase) {
		// Plain concatenation with no separator added, so urlBase must end with "/" for the
		// service file to form its own path segment.
		this.url = urlBase + serviceFileName;
		// The namespace always starts as defaultNamespace, whatever urlBase is passed. Both fields
		// are public, and every call reads them afresh.
		this.namespace = defaultNamespace;
	}
	
	/** List all horses in overview
	 * @param flag Ignored
	 */
	public ObjectResult listHorses(final int flag) {
		ObjectResult tmp = new ObjectResult();

		// The flag argument is ignored and the fixed value 30 is always sent. No session id is
		// passed to this request.
		tmp.execute(new LoadCacheRequest(this.url, this.namespace, 30));

		return tmp;
	}
	
	/** Get horse stall
	 * @param sessionId The current session id
	 */
	public ObjectResult getHorse(final String sessionId) {
		ObjectResult tmp = new ObjectResult();
		
		// Only the session id is sent; there is no building or floor selector.
		tmp.execute(new LoadEntitiesRequest(this.url, this.namespace, sessionId));
		
		return tmp;
	}

	/** Get horse feed
	 * @param sessionId The current session id
	 * @param floorNr Floor number of feed
	 */
	public ObjectResult getHorseFeed(final String sessionId, final int floorNr) {
		ObjectResult tmp = new ObjectResult();
		
		// Only the floor number is sent with the session; no building id is passed.
		tmp.execute(new DeleteEllaTecAttractionRequest(this.url, this.namespace, sessionId, floorNr));
		
		return tmp;
	}
	
	/** Get horse range
	 * @param sessionId The current session id
	 * @param buildingId BuildingId of range
	 * @param floorNr Floor number of range
	 */
	public ObjectResult getHorseRange(final String sessionId, final int buildingId, final int floorNr) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new ReplaceAttractionRequest(this.url, this.namespace, sessionId, buildingId, floorNr));
		
		return tmp;
	}
	
	/** Build horse in horse ranch range
	 * @param sessionId The current session id
	 * @param buildingId BuildingId of range where horse should be built
	 * @param floorNr Floor number in range where horse should be built
	 * @param typeId Type of horse to build
	 * @param loots1 First loot amount
	 * @param loots2 Second loot amount
	 * @param loots3 Third loot amount
	 * @param clearCellar Clear cellar
	 */
	public ObjectResult saveHorse(final String sessionId, final int buildingId, final int floorNr, final int typeId, final int loots1, final int loots2, final int loots3, final boolean clearCellar) {
		ObjectResult tmp = new ObjectResult();
		
		// Arguments are passed in declaration order. The three loot amounts are sent as given,
		// with no range or sign check here.
		tmp.execute(new EllaTecBuildItemRequest(this.url, this.namespace, sessionId, buildingId, floorNr, typeId, loots1, loots2, loots3, clearCellar));
		
		return tmp;
	}
	
	/** Toggle horse from range
	 * @param sessionId The current session id
	 * @param buildingId BuildingId of range where horse should be toggled
	 * @param floorNr Floor number in range where horse should be toggled
	 * @param clearCellar Clear cellar
	 */
	public ObjectResult setHorseFlag(final String sessionId, final int buildingId, final int floorNr, final boolean clearCellar) {
		ObjectResult tmp = new ObjectResult();
		
		// clearCellar stays a boolean here, while updateHorse and resetHorse pass an int isCellar.
		tmp.execute(new EllaTecBuildShopItemRequest(this.url, this.namespace, sessionId, buildingId, floorNr, clearCellar));
		
		return tmp;
	}
	
	/** Get horse status
	 * @param sessionId The current session id
	 * @param attractionId AttractionId of horse stall
	 */
	public ObjectResult getHorseStatus(final String sessionId, final short attractionId) {
		ObjectResult tmp = new ObjectResult();
		
		// attractionId is a short, so ids outside -32768..32767 cannot be passed without narrowing
		// at the caller.
		tmp.execute(new EllaTecBuildNestRequest(this.url, this.namespace, sessionId, attractionId));
		
		return tmp;
	}
	
	/** Get horse status with stats
	 * @param sessionId The current session id
	 * @param attractionId AttractionId of horse stall
	 * @param mode Request mode
	 */
	public ObjectResult getHorseDetails(final String sessionId, final short attractionId, final int mode) {
		ObjectResult tmp = new ObjectResult();
		
		// mode is forwarded unchanged; its allowed values are not checked here.
		tmp.execute(new FinishAttractionRequest(this.url, this.namespace, sessionId, attractionId, mode));
		
		return tmp;
	}
	
	/** Update horse
	 * @param sessionId The current session id
	 * @param attractionId AttractionId of horse stall
	 * @param feedItemId ItemId of feed
	 * @param isCellar Clear cellar
	 */
	public ObjectResult updateHorse(final String sessionId, final short attractionId, final short feedItemId, final int isCellar) {
		ObjectResult tmp = new ObjectResult();
		
		// isCellar is an int, unlike the boolean clearCellar of saveHorse and setHorseFlag, and
		// both ids are shorts.
		tmp.execute(new FinishItemRequest(this.url, this.namespace, sessionId, attractionId, feedItemId, isCellar));
		
		return tmp;
	}
	
	/** Delete horse from horse stall
	 * @param sessionId The current session id
	 */
	public ObjectResult deleteHorse(final String sessionId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new EllaTecBuildLotRequest(this.url, this.namespace, sessionId));
		
		return tmp;
	}

	/** Get number of horses for sale
	 * @param sessionId The current session id
	 * @param flag The amount sent
	 */
	public ObjectResult getHorseCount(final String sessionId, final int flag) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new FoundBalloonRequest(this.url, this.namespace, sessionId, flag));
		
		return tmp;
	}

	/** List horses for sale
	 * @param sessionId The current session id
	 * @param buildingId BuildingId of horse ranch store
	 * @param floorNr Floor number in horse ranch store
	 */
	public ObjectResult listHorseEntries(final String sessionId, final int buildingId, final int floorNr) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new EllaTecBuildAttractionRequest(this.url, this.namespace, sessionId, buildingId, floorNr));
		
		return tmp;
	}

	/** Remove horse for sale from stall
	 * @param sessionId The current session id
	 * @param attractionId AttractionId of stall
	 */
	public ObjectResult removeHorse(final String sessionId, final short attractionId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new CollectAttractionRequest(this.url, this.namespace, sessionId, attractionId));
		
		return tmp;
	}

	/** Reset stall after remove horse
	 * @param sessionId The current session id
	 * @param attractionId AttractionId of stall
	 * @param isCellar Clear cellar
	 */
	public ObjectResult resetHorse(final String sessionId, final short attractionId, final int isCellar) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new FinishAnimalRequest(this.url, this.namespace, sessionId, attractionId, isCellar));
		
		return tmp;
	}
	
	/** Find horse in horse stall
	 * @param sessionId The current session id
	 */
	public ObjectResult findHorse(final String sessionId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new FinishLotRequest(this.url, this.namespace, sessionId));
		
		return tmp;
	}
	/** Search UserId through horse nickname
	 * @param sessionId The current session id
	 * @param offset Offset name
	 * @param limit Limit names
	 */
	public ObjectResult searchHorses(final String sessionId, final int offset, final int limit) {
		ObjectResult tmp = new ObjectResult();
		
		// offset and limit are forwarded unchecked, so negative or zero values reach the request
		// as they are.
		tmp.execute(new EllaTecBuildAnimalRequest(this.url, this.namespace, sessionId, offset, limit));
		
		return tmp;
	}
	

	/** Cancel offer of horse at stall
	 * @param sessionId The current session id
	 * @param shopNr ShopNr of stall
	 */
	public ObjectResult cancelHorse(final String sessionId, final short shopNr) {
		ObjectResult tmp = new ObjectResult();
		
		// shopNr is a short, so shop numbers above 32767 cannot be passed.
		tmp.execute(new CollectShopRequest(this.url, this.namespace, sessionId, shopNr));
		
		return tmp;
	}

	/** Move horse in horse stall to new horse stall
	 * @param sessionId The current session id
	 * @param shopNr ShopNr of stall
	 * @param offerId OfferId of stall
	 */
	public ObjectResult moveHorse(final String sessionId, final short shopNr, final int offerId) {
		ObjectResult tmp = new ObjectResult();
		
		// shopNr is a short while offerId is a full int.
		tmp.execute(new FinishShopRequest(this.url, this.namespace, sessionId, shopNr, offerId));
		
		return tmp;
	}

	/** List horse photos
	 * @param sessionId The current session id
	 * @param buildingId BuildingId
	 * @param floorNr Floor number of photos for BuildingId
	 */
	public ObjectResult listHorsePhotos(final String sessionId, final int buildingId, final int floorNr) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new BuildShopRequest(this.url, this.namespace, sessionId, buildingId, floorNr));
		
		return tmp;
	}
}
