/*
 * Sends one DeleteFriend SOAP call for a friend id and stores the integer the reply returns in a
 * QueuedIntTask. onDone builds the envelope from the stored session id and friendId and posts it
 * through HttpClient. It then either forwards the HTTP error or parses the text of
 * DeleteFriendResult.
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

public final class DeleteFriendRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int friendId;
	
	/**
	 * Public constructor to create a new DeleteFriendRequest remoting 
	 * call handler.
	 */
	public DeleteFriendRequest(String endpointUrl, String namespace,
			String sessionId, int friendId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
	}
	
	/**
	 * Calls the SOAP service to perform the DeleteFriend 
	 * function and fill the QueuedIntTask with the returned integer.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		QueuedIntTask qit = (QueuedIntTask)task;
		// The request element is spelled friendID, with a capital ID, unlike the friendId field.
		String body = SoapEnvelope.prefix +
			"<DeleteFriend xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<friendID>" + this.friendId + "</friendID>" +
			"</DeleteFriend>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		qst.finish();
		
		if (!qst.isReady()) {
			qit.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"DeleteFriendResult");
			
			// -500 marks a reply with no DeleteFriendResult element.
			if (status == null) {
				qit.setError(-500, "Failed to parse result from soap call.");
			} else {
				// Only plain decimal text parses, so 1 gives 1; non-numeric or empty content makes
				// Integer.parseInt throw NumberFormatException.
				qit.value = Integer.parseInt(status.getContent());
				qit.markReady();
			}
		}
	}
}
