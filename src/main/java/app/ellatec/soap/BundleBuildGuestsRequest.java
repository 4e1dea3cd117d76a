/*
 * Sends one BundleBuildGuests SOAP call carrying two int lists and fills a QueuedObjectTask with
 * the PlayerStatus the reply holds. onDone builds the envelope from the stored session id and
 * arrays and posts it through HttpClient. It then either copies the HTTP error into the task or
 * parses the child of the BundleBuildGuestsResult element.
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

public final class BundleBuildGuestsRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int[] types;
	public int[] guestIds;

	/**
	 * Public constructor to create a new BundleBuildGuestsRequest remoting 
	 * call handler.
	 */
	public BundleBuildGuestsRequest(String endpointUrl, String namespace,
			String sessionId, int[] types, int[] guestIds) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.types = types;
		this.guestIds = guestIds;
	}
	
	/**
	 * Calls the SOAP service to perform the BundleBuildGuests 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		String body = SoapEnvelope.prefix +
			"<BundleBuildGuests xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<types>";
		 
		// Each entry becomes its own int element, so types {3, 5} gives
		// <types><int>3</int><int>5</int></types>; an empty array leaves the wrapper empty, and a
		// null one throws NullPointerException.
		for (int i = 0; i < this.types.length; i++) {
			body += "<int>" + this.types[i] + "</int>";
		}
		
		body += "</types>" +
			"<guestIDs>";
			
		// guestIDs is written separately from types, with its own length and order; nothing here
		// pairs the two arrays.
		for (int i = 0; i < this.guestIds.length; i++) {
			body += "<int>" + this.guestIds[i] + "</int>";
		}
			
		body += "</guestIDs>" +
			"</BundleBuildGuests>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BundleBuildGuestsResult");
			
			// -500 marks a reply with no BundleBuildGuestsResult element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
