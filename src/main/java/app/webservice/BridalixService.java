package app.webservice;

import app.worker.ObjectResult;

/** Class for web-service communication with the Bridalix web-service. **/
public final class BridalixService {
	// Url of the web-service
	public String url;
	// Namespace of web-service
	public String namespace;

	// Service file name
	public static String serviceFile = "popstars.asmx";
	// Default namespace of web-service
	public static String defaultNamespace = "http://service.example/";
	// Default url of web-service
	public static String defaultBaseUrl = "http://service.example/";

	/** Create a new webservice */
	public BridalixService() {
		// The static defaults are read only at construction, so later changes affect only new
		// instances.
		this(serviceFile, defaultBaseUrl);
	}
	
	/** Create a new webservice
	 * @param serviceFileName File name of service
	 * @param urlBase Base url of service
	 */
	public BridalixService(final String serviceFileName, final String urlBase) {
		// urlBase must end with "/", because the file name is appended without a separator.
		this.url = urlBase + serviceFileName;
		this.namespace = defaultNamespace;
	}
	
	/** Get bridalix list
	 * @param flag Ignored
	 */
	public ObjectResult getBridalixList(final int flag) {
		ObjectResult tmp = new ObjectResult();
		// The flag argument is ignored and the fixed value 30 is always sent. No session id is
		// passed.
		tmp.execute(new LoadCacheCall(this.url, this.namespace, 30));
		return tmp;
	}
	
	/** Get bridalix stall
	 * @param sessionId The current session id
	 */
	public ObjectResult getBridalix(final String sessionId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new LoadEntitiesCall(this.url, this.namespace, sessionId));
		
		return tmp;
	}

	/** Get bridalix fans
	 * @param sessionId The current session id
	 * @param bandId Band id of fan
	 */
	public ObjectResult getBridalixFans(final String sessionId, final int bandId) {
		ObjectResult tmp = new ObjectResult();
		
		// bandId is an int here, but a short in getBridalixRank and getBridalixRanking.
		tmp.execute(new BridalixBuildSongRequest(this.url, this.namespace, sessionId, bandId));
		
		return tmp;
	}
	
	/** Vote for bridalix band
	 * @param sessionId The current session id
	 * @param bandId Id of band of bridalix
	 * @param itemId ItemId of band
	 * @param amount1 Amount 1
	 * @param amount2 Amount 2
	 * @param amount3 Amount 3
	 * @param price Price flag
	 */
	public ObjectResult voteForBridalix(final String sessionId, final int bandId, final int itemId, final int amount1, final int amount2, final int amount3, final boolean price) {
		ObjectResult tmp = new ObjectResult();
		
		// The three amounts are forwarded unchecked, and price is a plain boolean.
		tmp.execute(new BridalixBuildItemRequest(this.url, this.namespace, sessionId, bandId, itemId, amount1, amount2, amount3, price));
		
		return tmp;
	}
	
	/** Write notes to bridalix stall
	 * @param sessionId The current session id
	 * @param fanId Id of fan
	 * @param bookingId Booking id of fan
	 * @param fallbackId Fallback flag
	 */
	public ObjectResult sendBridalixMessage(final String sessionId, final int fanId, final int bookingId, final boolean fallbackId) {
		ObjectResult tmp = new ObjectResult();
		
		// fallbackId is a boolean, passed after fanId and bookingId.
		tmp.execute(new BridalixBuildAccRequest(this.url, this.namespace, sessionId, fanId, bookingId, fallbackId));
		
		return tmp;
	}
	
	/** Get rank at bridalix stall
	 * @param sessionId The current session id
	 * @param bandId Id of band in stall
	 */
	public ObjectResult getBridalixRank(final String sessionId, final short bandId) {
		ObjectResult tmp = new ObjectResult();
		
		// bandId is a short, so ids above 32767 cannot be passed.
		tmp.execute(new BridalixBuildMemberRequest(this.url, this.namespace, sessionId, bandId));
		
		return tmp;
	}
	
	/** Get ranking at bridalix stall
	 * @param sessionId The current session id
	 * @param bandId Band id to get ranking for
	 * @param amount Amount to add to ranking
	 */
	public ObjectResult getBridalixRanking(final String sessionId, final short bandId, final int amount) {
		ObjectResult tmp = new ObjectResult();
		
		// amount is forwarded without a sign or range check.
		tmp.execute(new FinishItemCall(this.url, this.namespace, sessionId, bandId, amount));
		
		return tmp;
	}
	
	/** Get bridalix profile
	 * @param sessionId The current session id
	 */
	public ObjectResult getBridalixProfile(final String sessionId) {
		ObjectResult tmp = new ObjectResult();
		
		tmp.execute(new StartConcertCall(this.url, this.namespace, sessionId));
		
		return tmp;
	}
	
	/** Get bridalix photos
	 * @param sessionId The current session id
	 * @param offset Offset for photos
	 */
	public ObjectResult getBridalixPhotos(final String sessionId, final int offset) {
		ObjectResult tmp = new ObjectResult();
		
		// offset is forwarded unchecked, so negative values reach the request.
		tmp.execute(new FinishConcertCooldownCall(this.url, this.namespace, sessionId, offset));
		
		return tmp;
	}

	/** Get bridalix news
	 * @param sessionId The current session id
	 * @param limit Limit for news
	 */
	public ObjectResult getBridalixNews(final String sessionId, final short limit) {
		ObjectResult tmp = new ObjectResult();
		
		// limit is a short, so values above 32767 cannot be passed.
		tmp.execute(new FinishConcertCall(this.url, this.namespace, sessionId, limit));
		
		return tmp;
	}
}
