package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * Handler that posts DeleteEllaTecAttraction for one attraction number, and fills the task with
 * the PlayerStatus reply.
 */
public final class DeleteEllaTecAttractionRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int attractionNr;
	
	/**
	 * Public constructor to create a new DeleteEllaTecAttractionRequest 
	 * remoting call handler.
	 */
	public DeleteEllaTecAttractionRequest(String endpointUrl, String namespace,
			String sessionId, int attractionNr) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}
	
	/**
	 * Calls the SOAP service to perform the 
	 * DeleteEllaTecAttraction function and fill the QueuedObjectTask with the 
	 * payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The task passed in must be a QueuedObjectTask, or this cast throws.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		// attractionNr is an int and prints as decimal digits. The element name must match the
		// DeleteEllaTecAttractionResult lookup.
		String body = SoapEnvelope.prefix +
			"<DeleteEllaTecAttraction xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<attractionNr>" + this.attractionNr + "</attractionNr>" +
			"</DeleteEllaTecAttraction>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"DeleteEllaTecAttractionResult");
			
			if (status == null) {
				// -500 means the reply arrived without a DeleteEllaTecAttractionResult element.
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
