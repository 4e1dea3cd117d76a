/*
 * Posts a BundleFoundGift SOAP call carrying toUserId and amount when onFinished runs, and records
 * the outcome on the ObjectTask given there. The public fields are read at that moment, so any
 * assignments made to them before the call are what gets sent.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class BundleFoundGiftRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int toUserId;
	public int amount;

	public BundleFoundGiftRequest(String url, String ns,
	String sessionId, int toUserId, int amount) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.toUserId = toUserId;
		this.amount = amount;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BundleFoundGift xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<toUserId>" + this.toUserId + "</toUserId>";
		// amount is written as plain decimal text, so a negative value goes out as, for example,
		// -3.
		post += "<amount>" + this.amount + "</amount>";
		post += "</BundleFoundGift>";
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
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BundleFoundGiftResult");
		if (xml == null) {
			// A missing BundleFoundGiftResult element fails the task with -500.
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
