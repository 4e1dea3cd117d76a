/*
 * Creates collector service calls as deferred tasks. Each method builds a request listener from
 * the service URL, the namespace and its own arguments, attaches it to a new task of the matching
 * result kind (IntTask or LongTask) and returns that task without invoking the listener.
 */
package app.game.soap;

import app.task.IntTask;
import app.task.LongTask;
import app.task.TaskListener;

/** Client-side access to the collector SOAP service. */
public final class CollectorService {

	public static String collectorAsmxPath = "collector.asmx";
	public static String defaultNamespace = "http://game-server.example/";
	public static String defaultBaseUrl = "http://game-server.example/";

	public String serviceUrl;
	public String namespaceUri;

	/**
	 * Reads the public static defaults at construction, so reassigning defaultBaseUrl or
	 * collectorAsmxPath changes only instances built later.
	 */
	public CollectorService() {
		this.serviceUrl = defaultBaseUrl + collectorAsmxPath;
		this.namespaceUri = defaultNamespace;
	}

	public CollectorService(String serviceUrl, String namespaceUri) {
		this.serviceUrl = namespaceUri + serviceUrl;
		this.namespaceUri = defaultNamespace;
	}

	//------------------------------------------------------------------------
	// Public API
	//------------------------------------------------------------------------

	public final IntTask getCollectorResult(String sessionId, boolean b) {
		// The task and the listener are linked only through setListener; the caller gets the task
		// back and decides when it runs.
		IntTask result = new IntTask();
		TaskListener action =
				new GetCollectorResultRequest(serviceUrl, namespaceUri, sessionId, b);
		result.setListener(action);

		return result;
	}

	public final LongTask getNextTimestamp(String sessionId) {
		LongTask result = new LongTask();
		TaskListener action =
				new GetNextTimestampRequest(serviceUrl, namespaceUri, sessionId);
		result.setListener(action);

		return result;
	}

}
