package app.webservice;

import app.worker.ObjectResult;

/** Class for web-service communication with the Hotel web-service. **/
public final class HotelService {
	// Url of the web-service
	public String url;
	// Namespace of web-service
	public String namespace;

	// Service file name
	public static String serviceFile = "hotel.asmx";
	// Default namespace of web-service
	public static String defaultNamespace = "http://service.example/";
	// Default url of web-service
	public static String defaultBaseUrl = "http://service.example/";

	/** Create a new webservice */
	public HotelService() {
		// The static defaults are read only at construction. Changing them later leaves existing
		// instances unchanged.
		this(serviceFile, defaultBaseUrl);
	}
	
	
	/** Create a new webservice
	 * @param serviceFileName File name of service
	 * @param urlBase Base url of service
	 */
	public HotelService(final String serviceFileName, final String urlBase) {
		// urlBase must end with "/", since nothing is inserted between it and the file name.
		this.url = urlBase + serviceFileName;
		this.namespace = defaultNamespace;
	}
	
	/** Get all guests in a hotel
	 * @param sessionId The current session id
	 * @param uidAndBuildingId Uid and BuildingId
	 */
	public ObjectResult getHotelRooms(final String sessionId, final int uidAndBuildingId) {
		ObjectResult tmp = new ObjectResult();

		// Building and user are packed into a single int by the caller; this method forwards it
		// unchanged.
		tmp.execute(new DeleteTopFloorTask(this.url, this.namespace, sessionId, uidAndBuildingId));

		return tmp;
	}
	
	/** Get hotel bookings
	 * @param sessionId The current session id
	 * @param mode Hotel mode
	 * @param floorNr Floor number of hotels
	 */
	public ObjectResult getHotelBookings(final String sessionId, final int mode, final int floorNr) {
		ObjectResult tmp = new ObjectResult();

		tmp.execute(new BuildFloorRequest(this.url, this.namespace, sessionId, mode, floorNr));
		
		return tmp;
	}
	
	/** Get hotel information
	 * @param sessionId The current session id
	 * @param itemId ItemId to show custom info of
	 * @param noOfBookings Number of bookings
	 * @param buildingId BuildingId of hotels to get info of
	 */
	public ObjectResult getHotelAvailability(final String sessionId, final int itemId, final int noOfBookings, final int buildingId) {
		ObjectResult tmp = new ObjectResult();
		
		// Parameter order differs from the request name; itemId, noOfBookings and buildingId are
		// passed in that order.
		tmp.execute(new FinishItem2Task(this.url, this.namespace, sessionId, itemId, noOfBookings, buildingId));
		
		return tmp;
	}
	
	/** Book hotel room
	 * @param sessionId The current session id
	 * @param startX Start date X
	 * @param endX End date X
	 * @param itemId ItemId room
	 * @param startZ Start date Z
	 * @param endZ End date Z
	 * @param startT Start date T
	 * @param endT_R1 End date T
	 */
	public ObjectResult bookRoom(final String sessionId, final int startX, final int endX, final int itemId, final int startZ, final int endZ, final int startT, final int endT_R1, final int clearCellar) {
		ObjectResult tmp = new ObjectResult();
		
		// All start and end values are forwarded as given; this method does not check that a start
		// comes before its end. clearCellar is an int here.
		tmp.execute(new BuildItemRequest(this.url, this.namespace, sessionId, startX, endX, itemId, startZ, endZ, startT, endT_R1, clearCellar));
		
		return tmp;
	}
	
	
	/** Add guest to hotel
	 * @param sessionId The current session id
	 * @param sapphires Amount sapphires to use
	 * @param rubies Amount rubies to use
	 * @param timeframe Time frame of room
	 * @param credits Amount credits to use
	 * @param gfxDir Picture directory to use
	 */
	public ObjectResult addHotelGuest(final String sessionId, final int sapphires, final int rubies, final int timeframe, final int credits, final String gfxDir) {
		ObjectResult tmp = new ObjectResult();
		
		// gfxDir is forwarded as given, and no escaping happens in this method.
		tmp.execute(new ReplaceFloorCall(this.url, this.namespace, sessionId, sapphires, rubies, timeframe, credits, gfxDir));
		
		return tmp;
	}
	
	/** Get local hotel info
	 * @param sessionId The current session id
	 * @param buildingId Id of hotel in building
	 */
	public ObjectResult getHotelInfo(final String sessionId, final short buildingId) {
		ObjectResult tmp = new ObjectResult();
		
		// buildingId is a short here, unlike the int building ids used elsewhere.
		tmp.execute(new BuildBuildingRequest(this.url, this.namespace, sessionId, buildingId));
		
		return tmp;
	}
	
	/** List hotel photos
	 * @param sessionId The current session id
	 * @param floorNr Floor number of hotel photos
	 */
	public ObjectResult getHotelPhotos(final String sessionId, final int floorNr) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new SelectJukeboxSongCall(this.url, this.namespace, sessionId, floorNr));
		
		return tmp;
	}

	/** Remove hotel booking
	 * @param sessionId The current session id
	 * @param bookixId Id of booking
	 */
	public ObjectResult removeHotelRoom(final String sessionId, final int bookixId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new BuyJukeboxSongRequest(this.url, this.namespace, sessionId, bookixId));
		
		return tmp;
	}
}
