/*
 * Sends the RenamePet SOAP call: onFinished sends sessionId, floorNr, buildingId and the escaped
 * petName, then decodes RenamePetResult into the task value. petName is the only free text in the
 * envelope, so it alone passes through escapeXml, which lets names containing markup characters
 * travel as plain element text.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class RenamePetRequest implements TaskListener {
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public String petName;
	private String endpointUrl;
	private String namespace;
	
	public RenamePetRequest(String endpointUrl, String namespace, String sessionId, int floorNr, int buildingId, String petName) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.petName = petName;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<RenamePet xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingId + "</buildingId>";
		// A null petName comes back from escapeXml as null, and Java string concatenation then
		// writes the four letters null inside the name element.
		request += "<name>" + escapeXml(petName) + "</name>";
		request += "</RenamePet>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "RenamePetResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
	
	// Escapes user text for use as XML element content; null stays null.
	private static String escapeXml(String text) {
		// Quotes and apostrophes are left as they are, which element content allows; for example
		// Rex & <Co> becomes Rex &amp; &lt;Co&gt;.
		if (text == null)
			return null;
		// The "&" replacement must run first. Otherwise the "&" in "&lt;" would be escaped again
		// into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
