/*
 * Sends one CookPay2 SOAP call for a floor and building and fills a QueuedObjectTask with the
 * PlayerStatus from the reply. onDone builds the envelope from the stored fields and posts it
 * through HttpClient. It then either forwards the HTTP error or parses the child of
 * CookPay2Result.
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

public final class CookPayRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;
	
	/**
	 * Public constructor to create a new CookPayRequest remoting call 
	 * handler.
	 */
	public CookPayRequest(String endpointUrl, String namespace,
			String sessionId, int floorNr, int buildingId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}

	/**
	 * Calls the SOAP service to perform the CookPay 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedObjectTask.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		// floorNr and buildingId print as decimal digits, so floor 2 in building 15 gives
		// <floorNr>2</floorNr><buildingId>15</buildingId>.
		String body = SoapEnvelope.prefix +
			"<CookPay2 xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<floorNr>" + this.floorNr + "</floorNr>" +
			"<buildingId>" + this.buildingId + "</buildingId>" +
			"</CookPay2>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		// A failed post copies the HTTP code and message into the task unchanged.
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"CookPay2Result");
			
			// -500 marks a reply whose body holds no CookPay2Result element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
