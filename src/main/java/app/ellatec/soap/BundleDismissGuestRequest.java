/*
 * Sends one BundleDismissGuest SOAP call listing guest ids and fills a QueuedObjectTask with the
 * PlayerStatus from the reply. onDone assembles the envelope from the stored session id and
 * guestIds and posts it through HttpClient. It then either forwards the HTTP error or parses the
 * BundleDismissGuestResult element.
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

public final class BundleDismissGuestRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int[] guestIds;
	
	/**
	 * Public constructor to create a new BundleDismissGuestRequest remoting 
	 * call handler.
	 */
	public BundleDismissGuestRequest(String endpointUrl, String namespace,
			String sessionId, int[] guestIds) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.guestIds = guestIds;
	}
	
	/**
	 * Calls the SOAP service to perform the BundleDismissGuest 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		String body = SoapEnvelope.prefix +
			"<BundleDismissGuest xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<guestIDs>";
			
		// Each id becomes one int child, so {7, 9} gives
		// <guestIDs><int>7</int><int>9</int></guestIDs>; an empty array sends an empty list, and a
		// null one throws NullPointerException.
		for (int i = 0; i < this.guestIds.length; i++) {
			body += "<int>" + this.guestIds[i] + "</int>";
		}
		
		body += "</guestIDs>" +
			"</BundleDismissGuest>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		// On a failed post the HTTP code and message are copied unchanged into the caller's task.
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BundleDismissGuestResult");
			
			// -500 means the reply held no BundleDismissGuestResult element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
