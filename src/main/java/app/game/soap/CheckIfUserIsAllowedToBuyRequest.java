/*
 * Asks the service, through a CheckIfUserIsAllowedToBuy SOAP call, whether the session may buy. It
 * turns the reply into a boolean on the BooleanTask passed to onFinished.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.BooleanTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class CheckIfUserIsAllowedToBuyRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;

	public CheckIfUserIsAllowedToBuyRequest(String url, String ns,
	String sessionId) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task task) {
		BooleanTask caller = (BooleanTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<CheckIfUserIsAllowedToBuy xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "</CheckIfUserIsAllowedToBuy>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "CheckIfUserIsAllowedToBuyResult");
		if (xml == null) {
			// With no result element the task fails with -500, and value is not assigned.
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = ("true").equals(xml.getContent().toLowerCase());
		// value is true only when the result text equals true ignoring case: TRUE gives true,
		// while 1 or yes gives false.
		caller.markSucceeded();
	}
}
