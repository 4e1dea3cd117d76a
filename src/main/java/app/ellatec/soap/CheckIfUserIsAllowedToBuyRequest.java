/*
 * Asks the service through one CheckIfUserIsAllowedToBuy SOAP call whether the session's user may
 * buy, and stores the answer in a QueuedBooleanTask. onDone sends only the session id and posts it
 * through HttpClient. It then either forwards the HTTP error or reads the text of the result
 * element.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class CheckIfUserIsAllowedToBuyRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	
	/**
	 * Public constructor to create a new CheckIfUserIsAllowedToBuyRequest 
	 * remoting call handler.
	 */
	public CheckIfUserIsAllowedToBuyRequest(String endpointUrl, String namespace,
			String sessionId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	/**
	 * Calls the SOAP service to perform the 
	 * CheckIfUserIsAllowedToBuy function and fill the QueuedBooleanTask.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		QueuedBooleanTask qbt = (QueuedBooleanTask)task;
		
		String body = SoapEnvelope.prefix +
			"<CheckIfUserIsAllowedToBuy xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"</CheckIfUserIsAllowedToBuy>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qbt.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser xml = XmlParser.findElement(
					new XmlParser(sbody),
					"CheckIfUserIsAllowedToBuyResult");
			
			// -500 marks a reply missing the CheckIfUserIsAllowedToBuyResult element; in that case
			// this method does not assign the task's value.
			if (xml == null) {
				qbt.setError(-500, "Failed to parse result from soap call.");
			} else {
				// The text is compared case-insensitively with true, so True or TRUE give true,
				// while 1, false or anything else give false.
				qbt.value = xml.getContent().toLowerCase().equals("true");
				qbt.markReady();
			}
		}
	}

}
