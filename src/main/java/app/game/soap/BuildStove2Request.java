/*
 * Posts a BuildStove2 SOAP call built from the stove, floor and building fields when onFinished
 * runs. It then records on the finished task either the failure or the decoded result element. The
 * task passed in must be an ObjectTask. The fields are read at call time, so values assigned after
 * construction are the ones sent.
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

public final class BuildStove2Request implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int stoveId;
	public int stoveNr;
	public int floorNr;
	public int buildingId;

	public BuildStove2Request(String url, String ns,
	String sessionId, int stoveId, int stoveNr, int floorNr, int buildingId) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.stoveId = stoveId;
		this.stoveNr = stoveNr;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BuildStove2 xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<stoveId>" + this.stoveId + "</stoveId>";
		post += "<stoveNr>" + this.stoveNr + "</stoveNr>";
		post += "<floorNr>" + this.floorNr + "</floorNr>";
		post += "<buildingId>" + this.buildingId + "</buildingId>";
		post += "</BuildStove2>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			// An HTTP failure passes its own code and message through unchanged.
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BuildStove2Result");
		if (xml == null) {
			// A reply without BuildStove2Result fails with -500 instead.
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		// Success is marked only after value is set from DecodeText.decode.
		caller.markSucceeded();
	}
}
