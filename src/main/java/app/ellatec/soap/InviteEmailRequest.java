package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * A soap web service request for sending an invitation e-mail to a specified address.
 * <p>
 */
public final class InviteEmailRequest implements TaskListener {

	/** The endpoint url to access the soap service. */
	private String endpointUrl;

	/** The namespace to use in the soap call. */
	private String namespace;

	/** The session id for the invocation. */
	public String sessionId;

	/** The e-mail address to send a message to. */
	public String emailAddress;

	/** The preferred language for the message we are sending. */
	public int languageId;

	/**
	 * Creates a new instance of the {@link InviteEmailRequest} class.
	 * 
	 * @param endpointUrl the endpoint url for the soap service being accessed.
	 * @param namespace the namespace to use in the soap call.
	 * @param sessionId the session id for the invocation.
	 * @param emailAddress the e-mail address to send a message to.
	 * @param languageId the preferred language for the message we are sending.
	 */
	public InviteEmailRequest(String endpointUrl, String namespace, String sessionId, String emailAddress,
			int languageId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.emailAddress = emailAddress;
		this.languageId = languageId;
	}

	/**
	 * Initiates the soap call request when the service class has set this instance on the given service task.
	 * 
	 * @param task the service task.
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires this listener to be set on a QueuedIntTask; any other task type throws
		// ClassCastException.
		QueuedIntTask serviceTask = (QueuedIntTask) task;
		// Text values are escaped so that '&' or '<' cannot break the envelope, for example "a&b"
		// becomes "a&amp;b". The namespace is inserted as is, and languageId needs no escaping. A
		// null value is written as the text "null".
		String envelopeContents = SoapEnvelope.header + "<inviteEmailSend xmlns=\"" + namespace + "\">" + "<sessionID>"
				+ escapeXml(sessionId) + "</sessionID>" + "<emailAddress>" + escapeXml(emailAddress) + "</emailAddress>"
				+ "<languageId>"
				+ languageId + "</languageId>" + "</inviteEmailSend>" + SoapEnvelope.footer;
		QueuedStringTask postTask = HttpClient.post(endpointUrl, envelopeContents, ContentTypes.soap);
		postTask.finish();
		XmlParser result;
		if (!postTask.isReady()) {
			// A failed post passes its own code and message on unchanged.
			serviceTask.setError(postTask.getCode(), postTask.getMessage());
		} else if ((result = XmlParser.findElement(new XmlParser(postTask.value), "inviteEmailSendResult")) == null) {
			// -500 marks a reply that arrived but has no inviteEmailSendResult element.
			serviceTask.setError(-500, "Failed to parse result from soap call.");
		} else {
			// The content must be a decimal integer. Otherwise parseInt throws out of onDone, and
			// the task gets neither a value nor an error.
			serviceTask.value = Integer.parseInt(result.getContent());
			serviceTask.markReady();
		}
	}

	/**
	 * Replaces the five XML special characters with entities, and null stays null. The builder
	 * starts at the input length and grows as entities lengthen the text.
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
