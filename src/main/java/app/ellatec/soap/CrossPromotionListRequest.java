/*
 * Sends a getCrossPromotionList SOAP call with a session id and platform id, and fills an
 * object-array task with the array GameInfoParser returns.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class CrossPromotionListRequest implements TaskListener {
	private String serviceUrl;
	private String namespace;
	public String sessionId;
	public int platformId;

	public CrossPromotionListRequest(String serviceUrl, String namespace, String sessionId, int platformId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.platformId = platformId;
	}

	/**
	 * Does the whole call in one pass: builds the envelope, posts it, calls finish on the HTTP
	 * task, then copies either its error or the parsed result onto the given task. That task must
	 * be a QueuedObjectArrayTask or the cast throws.
	 */
	@Override
	public final void onDone(QueuedTask _task) {
		QueuedObjectArrayTask task = (QueuedObjectArrayTask) _task;
		String bdy = SoapEnvelope.header;
		bdy += "<getCrossPromotionList xmlns=\"";
		bdy += namespace;
		bdy += "\">";
		bdy += "<sessionID>";
		bdy += sessionId;
		bdy += "</sessionID>";
		bdy += "<platformId>";
		// platformId is appended as decimal text, so 3 gives <platformId>3</platformId>.
		bdy += platformId;
		bdy += "</platformId>";
		bdy += "</getCrossPromotionList>";
		bdy += SoapEnvelope.footer;
		QueuedStringTask winHttp = HttpClient.post(serviceUrl, bdy, ContentTypes.soap);
		winHttp.finish();
		if (! winHttp.isReady()) {
			task.setError(winHttp.getCode(), winHttp.getMessage());
		} else {
			String xml = winHttp.value;
			XmlParser tmpRestXml = new XmlParser(xml);
			XmlParser envelope = XmlParser.findElement(tmpRestXml, "getCrossPromotionListResult");
			// A reply without the getCrossPromotionListResult element is reported as error -500
			// rather than as an empty list.
			if (envelope == null) {
				task.setError(-500, "Failed to parse result from soap call.");
			} else {
				// The parser receives the element's child, so the list items are read from inside
				// the result element.
				XmlParser text = envelope.getChild();
				task.value = GameInfoParser.parse(text);
				task.markReady();
			}
		}
	}
}
