/*
 * Sends the PrepareFood2 SOAP call from onFinished, writing sessionId, floorNr, buildingId and
 * stoveNr as child elements in that order, and stores the decoded PrepareFood2Result payload as
 * the task value. The three numbers are written as plain decimal text, so negative values appear
 * with a leading minus sign.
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

public final class PrepareFoodRequest implements TaskListener {
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;
	private String endpointUrl;
	private String namespace;
	
	public PrepareFoodRequest(String endpointUrl, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PrepareFood2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingId + "</buildingId>";
		request += "<stoveNr>" + stoveNr + "</stoveNr>";
		request += "</PrepareFood2>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		// A failure of the HTTP task is passed on unchanged through its result code and message,
		// and nothing is parsed.
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PrepareFood2Result");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// DecodeText.decode works on the result element's children.
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
