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
 * A soap web service request for accessing the 'Ping'.
 * <p>
 */
public final class PingRequest implements TaskListener {

	/** The endpoint url to access the soap service. */
	private String endpointUrl;

	/** The namespace to use in the soap call. */
	private String namespace;

	/** The client platform. */
	public String clientPlatform;

	/** The client version. */
	public String version;

	/**
	 * Creates a new instance of the {@link PingRequest} class.
	 * 
	 * @param endpointUrl the endpoint url for the soap service being accessed.
	 * @param namespace the namespace to use in the soap call.
	 * @param clientPlatform the client platform.
	 * @param version the client version.
	 */
	public PingRequest(String endpointUrl, String namespace, String clientPlatform, String version) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.clientPlatform = clientPlatform;
		this.version = version;
	}

	/**
	 * Initiates the soap call request when the service class has set this instance on the given service task.
	 * 
	 * @param task the service task.
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedIntTask; other task types throw ClassCastException.
		QueuedIntTask serviceTask = (QueuedIntTask) task;
		// Both strings are escaped so that '<' or '&' cannot break the envelope. A null platform
		// or version is written as the text "null".
		String envelopeContents = SoapEnvelope.header + "<ping xmlns=\"" + namespace + "\">" + "<clientPlatform>"
				+ escapeXml(clientPlatform) + "</clientPlatform>" + "<version>" + escapeXml(version) + "</version>"
				+ "</ping>"
				+ SoapEnvelope.footer;
		QueuedStringTask postTask = HttpClient.post(this.endpointUrl, envelopeContents, ContentTypes.soap);
		postTask.finish();
		XmlParser result;
		if (!postTask.isReady()) {
			// A failed post keeps its own code and message.
			serviceTask.setError(postTask.getCode(), postTask.getMessage());
		} else if ((result = XmlParser.findElement(new XmlParser(postTask.value), "pingResult")) == null) {
			// -500 marks a reply lacking the pingResult element.
			serviceTask.setError(-500, "Failed to parse result from soap call.");
		} else {
			// pingResult must hold a decimal integer. Otherwise parseInt throws out of onDone and
			// the task is left unset.
			serviceTask.value = Integer.parseInt(result.getContent());
			serviceTask.markReady();
		}
	}

	/**
	 * Replaces &, <, >, " and ' with entities, and returns null for null.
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
