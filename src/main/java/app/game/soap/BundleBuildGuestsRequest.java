/*
 * Sends a BundleBuildGuests SOAP call listing the types and guest ids arrays. It then stores the
 * failure or the decoded BundleBuildGuestsResult on the ObjectTask given to onFinished. Both
 * arrays are read when onFinished runs, and each must be non-null because its length is read.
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

public final class BundleBuildGuestsRequest implements TaskListener {
	private String url;
	private String namespace;

	public String sessionId;
	public int[] types;
	public int[] guestIds;

	public BundleBuildGuestsRequest(String url, String ns, String sessionId,
	int[] types, int[] guestIds) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.types = types;
		this.guestIds = guestIds;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header + "<BundleBuildGuests xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<types>";
		// Each value becomes an int element, so {3, 7} gives
		// <types><int>3</int><int>7</int></types>; an empty array sends an empty types element.
		for (int i = 0; i < types.length; i++) {
			post += "<int>" + types[i] + "</int>";
		}
		post += "</types>";
		post += "<guestIDs>";
		// guestIDs is written on its own, and its length is not compared with that of types.
		for (int i = 0; i < guestIds.length; i++) {
			post += "<int>" + guestIds[i] + "</int>";
		}
		post += "</guestIDs>";
		post += "</BundleBuildGuests>";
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
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BundleBuildGuestsResult");
		if (xml == null) {
			// -500 marks a reply without the result element.
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
