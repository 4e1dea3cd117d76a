/*
 * Sends one BundlePetCollect2 SOAP call carrying three int lists and fills a QueuedObjectTask with
 * the PlayerStatus from the reply. onDone writes the session id and then each array in turn, and
 * posts the envelope through HttpClient. It then either forwards the HTTP error or parses the
 * child of BundlePetCollect2Result.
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

public final class BundlePetCollectRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int[] floorNrArray;
	public int[] buildingIdArray;
	public int[] moodArray;
	
	/**
	 * Public constructor to create a new BundlePetCollectRequest remoting 
	 * call handler.
	 */
	public BundlePetCollectRequest(String endpointUrl, String namespace,
			String sessionId, int[] floorNrArray, int[] buildingIdArray,
			int[] moodArray) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNrArray = floorNrArray;
		this.buildingIdArray = buildingIdArray;
		this.moodArray = moodArray;
	}
	
	/**
	 * Calls the SOAP service to perform the BundlePetCollect2 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		String body = SoapEnvelope.prefix +
			"<BundlePetCollect2 xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<floorNrArray>";
			
		// Each array is written in its own loop with its own length, so floorNrArray {1, 2} yields
		// <floorNrArray><int>1</int><int>2</int></floorNrArray>; nothing here checks that the
		// three arrays have equal length, and a null array throws NullPointerException.
		for (int i = 0; i < this.floorNrArray.length; i++)
			body += "<int>" + this.floorNrArray[i] + "</int>";
		
		body += "</floorNrArray>" +
			"<buildingIdArray>";
		
		for (int i = 0; i < this.buildingIdArray.length; i++)
			body += "<int>" + this.buildingIdArray[i] + "</int>";
		
		body += "</buildingIdArray>" +
			"<moodArray>";
		
		for (int i = 0; i < this.moodArray.length; i++)
			body += "<int>" + this.moodArray[i] + "</int>";
		
			// This closing text comes after all three loops, so the lists appear in floorNr,
			// buildingId, mood order inside the element.
			body += "</moodArray>" +
			"</BundlePetCollect2>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		// A failed post passes the HTTP code and message through unchanged.
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BundlePetCollect2Result");
			
			// -500 marks a reply with no BundlePetCollect2Result element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}

}
