/*
 * Fetches one integer from the service through a CrownsBoughtToday SOAP call and stores it in a
 * QueuedIntTask. onDone sends only the session id and posts it through HttpClient. It then either
 * forwards the HTTP error or parses the text of the result element as an int.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class CrownsBoughtTodayRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	
	/**
	 * Public constructor to create a new CrownsBoughtTodayRequest 
	 * remoting call handler.
	 */
	public CrownsBoughtTodayRequest(String endpointUrl, String namespace,
			String sessionId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	/**
	 * Calls the SOAP service to perform the CrownsBoughtToday 
	 * function and fill the QueuedIntTask with the returned integer.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedIntTask.
		QueuedIntTask qit = (QueuedIntTask)task;
		
		String body = SoapEnvelope.prefix +
			"<CrownsBoughtToday xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"</CrownsBoughtToday>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qit.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"CrownsBoughtTodayResult");
			
			// -500 marks a reply missing the CrownsBoughtTodayResult element.
			if (status == null) {
				qit.setError(-500, "Failed to parse result from soap call.");
			} else {
				// The text must be a plain decimal int, so 25 gives 25; empty or non-numeric text
				// makes Integer.parseInt throw NumberFormatException out of onDone.
				qit.value = Integer.parseInt(status.getContent());
				qit.markReady();
			}
		}
	}
}
