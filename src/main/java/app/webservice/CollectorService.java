package app.webservice;

import app.worker.IntResult;
import app.worker.LongResult;

/**
 * Provides methods for calling the collector web service.
 */
public final class CollectorService {
	/**
	 * The default base url for the web service.
	 */
	public static String defaultBaseUrl = "http://game.example/";
	/**
	 * The virtual path of the ASMX web service file.
	 */
	public static String collectorAsmxPath = "collector.asmx";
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
	 * Creates a new CollectorService instance using default settings.
	 */
	public CollectorService() {
		// The static defaults are read here; later changes to them leave this instance unchanged.
		serviceUrl = defaultBaseUrl + collectorAsmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a new CollectorService using the specified parameters.
	 * @param asmxPath The virtual path of the ASMX web service file.
	 * @param baseUrl The scheme and domain of the web service.
	 */
	public CollectorService(final String asmxPath, final String baseUrl) {
		// baseUrl and asmxPath are concatenated directly, so baseUrl must end with '/'.
		serviceUrl = baseUrl + asmxPath;
		namespace = defaultNamespace;
	}

	/**
	 * Creates a result running a GetCollectorResultTask.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final IntResult collectCoins(final String sessionId, final boolean a) {
		// Each call creates its own IntResult; nothing is shared between calls.
		IntResult result = new IntResult();
		result.isAvailable(new GetCollectorResultTask(serviceUrl, namespace, sessionId, a));
		return result;
	}

	/**
	 * Creates a result running a GetNextTimestampRequest.
	 * @param sessionId The session id.
	 * @return The result of the call.
	 */
	public final LongResult fetchCollectorInfo(final String sessionId) {
		// This call returns a LongResult, unlike the IntResult of collectCoins.
		LongResult result = new LongResult();
		result.isAvailable(new GetNextTimestampRequest(serviceUrl,
			namespace, sessionId));
		return result;
	}
}
