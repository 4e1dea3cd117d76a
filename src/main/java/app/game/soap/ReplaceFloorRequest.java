/*
 * Sends the ReplaceFloor SOAP call built from six values in fixed order (sessionId, typeId,
 * floorNr, buildingId, petId and petName) and decodes ReplaceFloorResult into the task value. Only
 * petName is escaped; the numeric fields are written as decimal text. Its escapeXml is a separate
 * private copy of the one in RenamePetRequest, so a change to escaping in one does not reach the
 * other.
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

public final class ReplaceFloorRequest implements TaskListener {
	public String sessionId;
	public int typeId;
	public int floorNr;
	public int buildingId;
	public int petId;
	public String petName;
	private String endpointUrl;
	private String namespace;
	
	public ReplaceFloorRequest(String endpointUrl, String namespace, String sessionId, int typeId, int floorNr, int buildingId, int petId, String petName) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.typeId = typeId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.petId = petId;
		this.petName = petName;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<ReplaceFloor xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<typeId>" + typeId + "</typeId>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingId + "</buildingId>";
		request += "<petId>" + petId + "</petId>";
		// With a null petName the element content is the literal text null, since escapeXml passes
		// null through and concatenation prints it.
		request += "<petName>" + escapeXml(petName) + "</petName>";
		request += "</ReplaceFloor>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "ReplaceFloorResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
	
	// Escapes user text for use as XML element content; null stays null.
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// Ampersands are replaced before angle brackets; for example A&B<C becomes A&amp;B&lt;C,
		// with nothing escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
