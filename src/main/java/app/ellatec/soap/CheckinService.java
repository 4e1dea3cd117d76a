/*
 * Builds check-in tasks against one SOAP service URL. checkIn only attaches a PingRequest as the
 * listener of a new task and sends nothing itself.
 */
package app.ellatec.soap;

import app.tasks.QueuedIntTask;

public final class CheckinService {
	public static String defaultBaseUrl = "http://service.example/";
	public static String checkinEndpointName = "checkin.asmx";
	public static String baseUrl = "http://service.example/";
	public String namespace;
	public String serviceUrl;
	/**
	 * The baseUrl parameter only prefixes endpointName. The namespace always reads the static
	 * CheckinService.baseUrl, whatever value is passed here.
	 */
	public CheckinService(String endpointName, String baseUrl) {
		this.serviceUrl = baseUrl + endpointName;
		this.namespace = CheckinService.baseUrl;
	}

	public CheckinService() {
		this.serviceUrl = defaultBaseUrl + checkinEndpointName;
		this.namespace = CheckinService.baseUrl;
	}

	public final QueuedIntTask checkIn(String platform, String appVersion) {
		QueuedIntTask ret = new QueuedIntTask();
		ret.setListener(new PingRequest(serviceUrl, namespace, platform, appVersion));
		return ret;
	}
}
