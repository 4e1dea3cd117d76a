/*
 * Reports a finished stove to the service through the FinishFood2 SOAP operation. The floor
 * number, building id and stove number given at construction are written into the request, and the
 * session id is written alongside them. The request is posted from onComplete, and the decoded
 * FinishFood2Result child becomes the ObjectResult's value. A failed post or a missing result
 * element leaves an error code and message on the result instead.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class FinishFood2Task implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;
	
	public FinishFood2Task(final String serviceUrl, final String namespace, final String sessionId, final int floorNr, final int buildingId, final int stoveNr) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		// Child elements are written in a fixed order: sessionID, floorNr, buildingId, stoveNr.
		// With floorNr 2, buildingId 9 and stoveNr 1 this gives
		// <floorNr>2</floorNr><buildingId>9</buildingId><stoveNr>1</stoveNr> after the session.
		String content = EnvelopeStrings.prefix + "<FinishFood2 xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<floorNr>" + this.floorNr + "</floorNr>";
		content += "<buildingId>" + this.buildingId + "</buildingId>";
		content += "<stoveNr>" + this.stoveNr + "</stoveNr>";
		content += "</FinishFood2>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// If the post did not succeed, the response's code and message are passed on unchanged and
		// parsing is skipped.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "FinishFood2Result");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Only the element's child is decoded, and the outcome is stored as an untyped object.
		result.value = DecodeText.decode(elem.getChild());
		result.markRunning();
    }
}
