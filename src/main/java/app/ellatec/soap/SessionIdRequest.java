/*
 * Sends a getSessionId2 SOAP call with three identifier strings, and puts the returned text into a
 * string task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SessionIdRequest implements TaskListener {
	private String serviceUrl;
	private String namespace;
	public String firstIdentifier;
	public String secondIdentifier;
	public String thirdIdentifier;

	public SessionIdRequest(String serviceUrl, String namespace, String firstIdentifier, String secondIdentifier, String thirdIdentifier) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.firstIdentifier = firstIdentifier;
		this.secondIdentifier = secondIdentifier;
		this.thirdIdentifier = thirdIdentifier;
	}

	/**
	 * Unlike the list requests, the result is the text content of getSessionId2Result itself, not
	 * a parsed child, so the task receives a plain string.
	 */
	@Override
	public final void onDone(QueuedTask _task) {
		QueuedStringTask task = (QueuedStringTask) _task;
		String bdy = SoapEnvelope.header;
		bdy += "<getSessionId2 xmlns=\"";
		bdy += namespace;
		bdy += "\">";
		bdy += "<ID1>";
		// Identifiers are concatenated as given. By Java string concatenation, a null reference is
		// appended as the text null.
		bdy += firstIdentifier;
		bdy += "</ID1>";
		bdy += "<ID2>";
		bdy += secondIdentifier;
		bdy += "</ID2>";
		bdy += "<ID3>";
		bdy += thirdIdentifier;
		bdy += "</ID3>";
		bdy += "</getSessionId2>";
		bdy += SoapEnvelope.footer;
		QueuedStringTask winHttp = HttpClient.post(serviceUrl, bdy, ContentTypes.soap);
		winHttp.finish();
		if (! winHttp.isReady()) {
			task.setError(winHttp.getCode(), winHttp.getMessage());
		} else {
			String xml = winHttp.value;
			XmlParser tmpRestXml = new XmlParser(xml);
			XmlParser envelope = XmlParser.findElement(tmpRestXml, "getSessionId2Result");
			// A reply without getSessionId2Result is error -500. HTTP failures keep the HTTP
			// task's own code and message.
			if (envelope == null) {
				task.setError(-500, "Failed to parse result from soap call.");
			} else {
				String text = envelope.getContent();
				task.value = text;
				task.markReady();
			}
		}
	}
}
