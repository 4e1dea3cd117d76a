/*
 * Sends a getMsgList SOAP call with a session id and a flag, and puts the parsed
 * MessageListResponse into an object task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class MessageListRequest implements TaskListener {
	private String serviceUrl;
	private String namespace;
	public String sessionId;
	public boolean onlyNewMessages;

	public MessageListRequest(String serviceUrl, String namespace, String sessionId, boolean onlyNewMessages) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.onlyNewMessages = onlyNewMessages;
	}

	/**
	 * Expects a QueuedObjectTask. An HTTP failure copies the HTTP task's code and message, and a
	 * missing getMsgListResult element gives error -500.
	 */
	@Override
	public final void onDone(QueuedTask _task) {
		QueuedObjectTask task = (QueuedObjectTask) _task;
		String bdy = SoapEnvelope.header;
		bdy += "<getMsgList xmlns=\"";
		bdy += namespace;
		bdy += "\">";
		bdy += "<sessionID>";
		bdy += sessionId;
		bdy += "</sessionID>";
		bdy += "<onlyNewMessages>";
		// The boolean is appended in Java's text form, true or false, in lower case.
		bdy += onlyNewMessages;
		bdy += "</onlyNewMessages>";
		bdy += "</getMsgList>";
		bdy += SoapEnvelope.footer;
		QueuedStringTask winHttp = HttpClient.post(serviceUrl, bdy, ContentTypes.soap);
		winHttp.finish();
		if (! winHttp.isReady()) {
			task.setError(winHttp.getCode(), winHttp.getMessage());
		} else {
			String xml = winHttp.value;
			XmlParser tmpRestXml = new XmlParser(xml);
			XmlParser envelope = XmlParser.findElement(tmpRestXml, "getMsgListResult");
			if (envelope == null) {
				task.setError(-500, "Failed to parse result from soap call.");
			} else {
				// If getChild yields null, parseMessageList returns null and the task is still
				// marked ready with that null value.
				XmlParser text = envelope.getChild();
				task.value = MessageListResponse.parseMessageList(text);
				task.markReady();
			}
		}
	}
}
