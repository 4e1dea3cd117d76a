/*
 * Sends one BundleFoundGift SOAP call with a target user id and an amount, and fills a
 * QueuedObjectTask with the PlayerStatus from the reply. onDone builds the envelope from the
 * stored fields and posts it through HttpClient. It then either forwards the HTTP error or parses
 * the child of BundleFoundGiftResult.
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

public final class BundleFoundGiftRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int toUserId;
	public int amount;
	
	/**
	 * Public constructor to create a new BundleFoundGiftRequest remoting 
	 * call handler.
	 */
	public BundleFoundGiftRequest(String endpointUrl, String namespace,
			String sessionId, int toUserId, int amount) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.toUserId = toUserId;
		this.amount = amount;
	}
	
	/**
	 * Calls the SOAP service to perform the BundleFoundGift 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedObjectTask; any other task type throws ClassCastException.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		// Both ints print as plain decimal digits, so toUserId 42 and amount 3 give
		// <toUserId>42</toUserId><amount>3</amount>; negative values keep their minus sign.
		String body = SoapEnvelope.prefix +
			"<BundleFoundGift xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<toUserId>" + this.toUserId + "</toUserId>" +
			"<amount>" + this.amount + "</amount>" +
			"</BundleFoundGift>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BundleFoundGiftResult");
			
			// -500 marks a reply lacking the BundleFoundGiftResult element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}

}
