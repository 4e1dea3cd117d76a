/*
 * Posts a CookPay2 SOAP call naming a floor number and building id when onFinished runs. It then
 * records one of three outcomes on the ObjectTask: the post's failure, -500 if CookPay2Result is
 * missing, or the decoded result.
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

public final class CookPay2Request implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;

	public CookPay2Request(String url, String ns,
	String sessionId, int floorNr, int buildingId) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}

	@Override
	public final void onFinished(Task task) {
		// Only an ObjectTask may be passed in; otherwise the cast fails before any post is made.
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<CookPay2 xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<floorNr>" + this.floorNr + "</floorNr>";
		post += "<buildingId>" + this.buildingId + "</buildingId>";
		post += "</CookPay2>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			// On failure this copies the post's code and message and skips parsing.
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}
		
		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "CookPay2Result");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		// Success is flagged only after value has been assigned.
		caller.markSucceeded();
	}
}
