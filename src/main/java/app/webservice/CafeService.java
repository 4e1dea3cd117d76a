package app.webservice;

import app.worker.IntResult;
import app.worker.ObjectResult;

/**
 * Provides methods for calling the cafe web service.
 */
public final class CafeService {
	/**
	 * The virtual path of the ASMX web service file.
	 */
	public static String cafeAsmxPath = "cafe.asmx";
	/**
	 * The default namespace of the web service.
	 */
	public static String defaultNamespace = "http://game.example/";
	/**
	 * The default base url for the web service.
	 */
	public static String defaultBaseUrl = "http://game.example/";
	/**
	 * The url of the web service.
	 */
	public String serviceUrl;
	/**
	 * The namespace of the web service.
	 */
	public String namespace;

	/**
	 * Creates a new CafeService instance using default settings.
	 */
	public CafeService() {
		// The static defaults are read once here; changing them later does not affect instances
		// already built.
		serviceUrl = defaultBaseUrl + cafeAsmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a new CafeService using the specified parameters.
	 * @param asmxPath The virtual path of the ASMX web service file.
	 * @param baseUrl The scheme and domain of the web service.
	 */
	public CafeService(final String asmxPath, final String baseUrl) {
		// The two strings are joined with no separator, so baseUrl needs its trailing '/' before
		// asmxPath; namespace still comes from the static default.
		serviceUrl = baseUrl + asmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a result running a ServeFood2Call.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final IntResult fetchCafeTask(final String sessionId,
		final int a, final int b, final int c)
	{
		// Each call makes a new result; the request gets this service's url and namespace plus the
		// arguments in the order given.
		IntResult result = new IntResult();
		result.isAvailable(new ServeFood2Call(
			serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}

	/**
	 * Creates a result running an UpdateFoodCall.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult fetchCafeInfo(final String sessionId) {
		ObjectResult result = new ObjectResult();
		result.isAvailable(new UpdateFoodCall(
			serviceUrl, namespace, sessionId));
		return result;
	}

	/**
	 * Creates a result running a CookPay2Request.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult fetchCafeRange(final String sessionId, final int startIndex, final int endIndex) {
		ObjectResult result = new ObjectResult();
		// startIndex and endIndex are passed through in that order without range checks.
		result.isAvailable(new CookPay2Request(serviceUrl,
			namespace, sessionId, startIndex, endIndex));
		return result;
	}

	/**
	 * Creates a result running a BuildCookRequest.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult fetchCafeItems(final String sessionId, final int a, final int b, final int c) {
		ObjectResult result = new ObjectResult();
		// The method names do not mirror the request classes, so check the Javadoc to see which
		// request runs.
		result.isAvailable(new BuildCookRequest(serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}

	/**
	 * Creates a result running a BuildStove2Request.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult fetchCafeDetails(final String sessionId, final int a, final int b, final int c, final int d) {
		ObjectResult result = new ObjectResult();
		// The four integers are forwarded by position; swapping two changes the request without
		// any compile error.
		result.isAvailable(new BuildStove2Request(serviceUrl, namespace, sessionId, a, b, c, d));
		return result;
	}

	/**
	 * Creates a result running a SellFood2Call.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult fetchCafeArrays(final String sessionId, final int[] a, final int[] b, final int[] c) {
		ObjectResult result = new ObjectResult();
		// The three arrays are handed over as given, with no length or null checks here.
		result.isAvailable(new SellFood2Call(serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}

	/**
	 * Creates a result running a BuildBuffetRequest.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult sendCafeAction(final String sessionId, final int a, final int b, final int c) {
		ObjectResult result = new ObjectResult();
		result.isAvailable(new BuildBuffetRequest(serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}

	/**
	 * Creates a result running a BuildFoodRequest.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult sendCafeActionWithCount(final String sessionId, final int a, final int b, final int c, final int d) {
		ObjectResult result = new ObjectResult();
		// Unlike sendCafeAction, this variant forwards a fourth integer d.
		result.isAvailable(new BuildFoodRequest(serviceUrl, namespace, sessionId, a, b, c, d));
		return result;
	}

	/**
	 * Creates a result running a PrepareFoodCall.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult sendCafeOrder(final String sessionId, final int a, final int b, final int c) {
		ObjectResult result = new ObjectResult();
		result.isAvailable(new PrepareFoodCall(serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}

	/**
	 * Creates a result running a FinishFood2Task.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final ObjectResult sendCafeGift(final String sessionId, final int a, final int b, final int c) {
		ObjectResult result = new ObjectResult();
		result.isAvailable(new FinishFood2Task(serviceUrl, namespace, sessionId, a, b, c));
		return result;
	}
}
