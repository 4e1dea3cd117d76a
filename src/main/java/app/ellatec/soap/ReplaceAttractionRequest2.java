/*
 * Sends a ZooReplaceAttraction SOAP call with a session id, type and attraction number, and stores
 * what DecodeText.parse returns in an object task.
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

public final class ReplaceAttractionRequest2 implements TaskListener {
	private String serviceUrl;
	private String namespace;
	public String sessionId;
	public int type;
	public int attractionNr;

	public ReplaceAttractionRequest2(String serviceUrl, String namespace, String sessionId, int type, int attractionNr) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	/**
	 * For each call: cast the task, build the envelope from the header, the namespaced element and
	 * the footer, and post it with the SOAP content type. Then call finish, and either copy the
	 * HTTP error or parse the child of the result element.
	 */
	@Override
	public final void onDone(QueuedTask _task) {
		QueuedObjectTask task = (QueuedObjectTask) _task;
		String bdy = SoapEnvelope.header;
		bdy += "<ZooReplaceAttraction xmlns=\"";
		bdy += namespace;
		bdy += "\">";
		bdy += "<sessionID>";
		bdy += sessionId;
		bdy += "</sessionID>";
		bdy += "<type>";
		// Both ints are written as decimal text, so type 2 and attractionNr 5 give
		// <type>2</type><attractionNr>5</attractionNr>.
		bdy += type;
		bdy += "</type>";
		bdy += "<attractionNr>";
		bdy += attractionNr;
		bdy += "</attractionNr>";
		bdy += "</ZooReplaceAttraction>";
		bdy += SoapEnvelope.footer;
		QueuedStringTask winHttp = HttpClient.post(serviceUrl, bdy, ContentTypes.soap);
		winHttp.finish();
		if (! winHttp.isReady()) {
			task.setError(winHttp.getCode(), winHttp.getMessage());
		} else {
			String xml = winHttp.value;
			XmlParser tmpRestXml = new XmlParser(xml);
			XmlParser envelope = XmlParser.findElement(tmpRestXml, "ZooReplaceAttractionResult");
			// Code -500 marks a reply that lacks ZooReplaceAttractionResult. HTTP failures are
			// separate and take their code from the HTTP task.
			if (envelope == null) {
				task.setError(-500, "Failed to parse result from soap call.");
			} else {
				XmlParser text = envelope.getChild();
				task.value = DecodeText.parse(text);
				task.markReady();
			}
		}
	}
}
