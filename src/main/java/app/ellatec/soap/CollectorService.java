/*
 * Builds collector tasks against one SOAP service URL, which is the static defaults joined with
 * collector.asmx unless another is given. Each method returns a fresh task whose listener is a
 * request object carrying serviceUrl, namespace and the caller's arguments. No call is made here.
 */
package app.ellatec.soap;

import app.tasks.QueuedIntTask;
import app.tasks.QueuedLongTask;

public final class CollectorService {
	public static String defaultBaseUrl = "http://service.example/";
	public static String collectorEndpointName = "collector.asmx";
	public static String baseUrl = "http://service.example/";
	public String namespace;
	public String serviceUrl;
	/**
	 * The baseUrl parameter shadows the static field. It prefixes the URL, while namespace still
	 * reads the static CollectorService.baseUrl.
	 */
	public CollectorService(String endpointName, String baseUrl) {
		this.serviceUrl = baseUrl + endpointName;
		this.namespace = CollectorService.baseUrl;
	}

	public CollectorService() {
		this.serviceUrl = defaultBaseUrl + collectorEndpointName;
		this.namespace = CollectorService.baseUrl;
	}

	/**
	 * Returns a long-valued task, unlike getCollectorResult, which returns an int task.
	 */
	public final QueuedLongTask getNextTimestamp(String sessionId) {
		QueuedLongTask ret = new QueuedLongTask();
		ret.setListener(new GetNextTimestampRequest(serviceUrl, namespace, sessionId));
		return ret;
	}

	public final QueuedIntTask getCollectorResult(String sessionId, boolean winRequest) {
		QueuedIntTask ret = new QueuedIntTask();
		ret.setListener(new GetCollectorResultRequest(serviceUrl, namespace, sessionId, winRequest));
		return ret;
	}
}
