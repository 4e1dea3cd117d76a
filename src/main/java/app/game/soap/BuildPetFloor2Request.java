package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Builds and posts the BuildPetFloor2 SOAP call when its task finishes, then stores the decoded
 * reply as that task's value.
 */
public final class BuildPetFloor2Request implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int floorType;
	public int petId;
	public int buildingId;
	public String name;

	public BuildPetFloor2Request(String url, String ns,
	String sessionId, int floorType, int petId, int buildingId, String name) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.floorType = floorType;
		this.petId = petId;
		this.buildingId = buildingId;
		this.name = name;
	}

	// Escapes XML special characters so user text cannot alter the envelope.
	private static String escapeXml(String text) {
		// A null name is returned as null, so the name element below then holds the text "null".
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BuildPetFloor2 xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<floorType>" + this.floorType + "</floorType>";
		post += "<petId>" + this.petId + "</petId>";
		post += "<buildingId>" + this.buildingId + "</buildingId>";
		// Only the name goes through escapeXml, e.g. "A&B" is sent as "A&amp;B"; the int fields
		// need no escaping.
		post += "<name>" + escapeXml(name) + "</name>";
		post += "</BuildPetFloor2>";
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
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BuildPetFloor2Result");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
