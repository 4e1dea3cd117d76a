/*
 * Sends one BuildStove2 SOAP call and turns the reply into a PlayerStatus. The constructor stores
 * the endpoint, namespace and request fields. onDone, given the task to fill, builds the envelope
 * from those fields and posts it through HttpClient. It then fills the QueuedObjectTask with
 * either the parsed status or an error.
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

public final class BuildStoveRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int stoveId;
	public int stoveNr;
	public int floorNr;
	public int buildingId;
	
	/**
	 * Public constructor to create a new BuildStoveRequest remoting 
	 * call handler.
	 */
	public BuildStoveRequest(String endpointUrl, String namespace,
			String sessionId, int stoveId, int stoveNr, int floorNr,
			int buildingId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.stoveId = stoveId;
		this.stoveNr = stoveNr;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}
	
	/**
	 * Calls the SOAP service to perform the BuildStove 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedObjectTask; any other task type throws ClassCastException.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		String body = SoapEnvelope.prefix +
			"<BuildStove2 xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<stoveId>" + this.stoveId + "</stoveId>" +
			"<stoveNr>" + this.stoveNr + "</stoveNr>" +
			"<floorNr>" + this.floorNr + "</floorNr>" +
			"<buildingId>" + this.buildingId + "</buildingId>" +
			"</BuildStove2>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		// A failed post passes the HTTP task's code and message straight through to the caller's
		// task.
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BuildStove2Result");
			
			// -500 marks a reply that arrived but held no BuildStove2Result element; the looked-up
			// name pairs with the BuildStove2 element sent above.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
