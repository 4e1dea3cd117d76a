package app.webservice;

import app.worker.IntResult;

/**
 * Provides methods for calling the checkin web service.
 */
public final class CheckinService {
	/**
	 * The default base url for the web service.
	 */
	public static String defaultBaseUrl = "http://game.example/";
	/**
	 * The virtual path of the ASMX web service file.
	 */
	public static String checkinAsmxPath = "checkin.asmx";
	/**
	 * The default namespace of the web service.
	 */
	public static String defaultNamespace = "http://game.example/";
	/**
	 * The url of the web service.
	 */
	public String serviceUrl;
	/**
	 * The namespace of the web service.
	 */
	public String namespace;

	/**
	 * Creates a new CheckinService instance using default settings.
	 */
	public CheckinService() {
		// The static defaults are read here; later changes to them leave this instance unchanged.
		serviceUrl = defaultBaseUrl + checkinAsmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a new CheckinService using the specified parameters.
	 * @param asmxPath The virtual path of the ASMX web service file.
	 * @param baseUrl The scheme and domain of the web service.
	 */
	public CheckinService(final String asmxPath, final String baseUrl) {
		// baseUrl and asmxPath are concatenated directly, so baseUrl must end with '/'.
		serviceUrl = baseUrl + asmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a result running a PingRequest.
	 * @param deviceID The device id.
	 * @param a The second request parameter.
	 * @return The result of the call.
	 */
	public final IntResult checkIn(final String deviceID, final String a) {
		// deviceID and a go to PingRequest in that order; no session id is involved.
		IntResult result = new IntResult();
		result.isAvailable(new PingRequest(serviceUrl, namespace, deviceID, a));
		return result;
	}
}
