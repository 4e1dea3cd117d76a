/*
 * Builds check-in service calls: ping wraps its label and value in a PingCall listener, attaches
 * it to a fresh IntTask and returns that task without invoking the listener, leaving the caller to
 * decide when it runs.
 */
package app.game.soap;

import app.task.IntTask;
import app.task.TaskListener;

/** Client-side access to the check-in SOAP service. */
public final class CheckInService {

	public static String checkinAsmxPath = "checkin.asmx";
	public static String defaultNamespace = "http://game-server.example/";
	public static String defaultBaseUrl = "http://game-server.example/";

	public String serviceUrl;
	public String namespaceUri;

	/**
	 * The default endpoint is defaultBaseUrl followed by checkinAsmxPath, read once here, so
	 * reassigning those public statics affects only services created afterwards.
	 */
	public CheckInService() {
		this.serviceUrl = defaultBaseUrl + checkinAsmxPath;
		this.namespaceUri = defaultNamespace;
	}

	public CheckInService(String serviceUrl, String namespaceUri) {
		this.serviceUrl = namespaceUri + serviceUrl;
		this.namespaceUri = defaultNamespace;
	}

	//------------------------------------------------------------------------
	// Public API
	//------------------------------------------------------------------------

	public final IntTask ping(String label, String value) {
		IntTask result = new IntTask();
		TaskListener action = new PingCall(serviceUrl, namespaceUri, label, value);
		result.setListener(action);

		return result;
	}

}
