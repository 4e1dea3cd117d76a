package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * A soap web service request for accessing the 'IsUnreadMessage'.
 * <p>
 */
public final class IsUnreadMessageRequest implements TaskListener {

	/** The endpoint url to access the soap service. */
	private String endpointUrl;

	/** The namespace to use in the soap call. */
	private String namespace;

	/** The session id for the invocation. */
	public String sessionId;

	/**
	 * Creates a new instance of the {@link IsUnreadMessageRequest} class.
	 * 
	 * @param endpointUrl the endpoint url for the soap service being accessed.
	 * @param namespace the namespace to use in the soap call.
	 * @param sessionId the session id for the invocation.
	 */
	public IsUnreadMessageRequest(String endpointUrl, String namespace, String sessionId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	/**
	 * Initiates the soap call request when the service class has set this instance on the given service task.
	 * 
	 * @param task the service task.
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedBooleanTask, which MessageService.isUnreadMessage supplies.
		QueuedBooleanTask serviceTask = (QueuedBooleanTask) task;
		// The session id is escaped so markup characters cannot break the envelope. A null id is
		// written as the text "null".
		String envelopeContents = SoapEnvelope.header + "<isUnreadMessage xmlns=\"" + namespace + "\">" + "<sessionID>"
				+ escapeXml(sessionId) + "</sessionID>" + "</isUnreadMessage>" + SoapEnvelope.footer;
		QueuedStringTask postTask = HttpClient.post(endpointUrl, envelopeContents, ContentTypes.soap);
		postTask.finish();
		XmlParser result;
		if (!postTask.isReady()) {
			serviceTask.setError(postTask.getCode(), postTask.getMessage());
		} else if ((result = XmlParser.findElement(new XmlParser(postTask.value), "isUnreadMessageResult")) == null) {
			// -500 marks a reply without an isUnreadMessageResult element.
			serviceTask.setError(-500, "Failed to parse result from soap call.");
		} else {
			// Case is ignored, but any other text, such as "1" or "true" with spaces around it,
			// yields false.
			serviceTask.value = "true".equals(result.getContent().toLowerCase());
			serviceTask.markReady();
		}
	}

	/**
	 * Entity-escapes &, <, >, " and '. Null is returned unchanged.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
