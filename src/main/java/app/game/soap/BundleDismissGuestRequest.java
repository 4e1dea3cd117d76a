/*
 * Sends a BundleDismissGuest SOAP call with the session and the guest ids. It then puts one of
 * three outcomes on the ObjectTask passed to onFinished: the HTTP failure, a -500 parse failure,
 * or the decoded BundleDismissGuestResult.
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

public final class BundleDismissGuestRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int[] guestIds;

	public BundleDismissGuestRequest(String url, String ns,
	String sessionId, int[] guestIds) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.guestIds = guestIds;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BundleDismissGuest xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<guestIDs>";
		// guestIds must be non-null. Each id becomes an int element, so {5} sends
		// <guestIDs><int>5</int></guestIDs>, and an empty array sends an empty guestIDs element.
		for (int i = 0; i < guestIds.length; i++) {
			post += "<int>" + guestIds[i] + "</int>";
		}
		post += "</guestIDs>";
		post += "</BundleDismissGuest>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			// The post's result code and message are copied onto the caller unchanged, and parsing
			// is skipped.
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BundleDismissGuestResult");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
