/*
 * Issues the FinishItem2 SOAP call for one slot on a given floor and building, using the stored
 * session id. onComplete builds the envelope, posts it to serviceUrl as SOAP XML and checks that
 * the response is running. It then looks up FinishItem2Result. The decoded child of that element
 * is stored on the ObjectResult; otherwise an error code and message are recorded.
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

public final class FinishItem2Task implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int slotId;
	
	public FinishItem2Task(final String serviceUrl, final String namespace, final String sessionId, final int floorNr, final int buildingId, final int slotId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.slotId = slotId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		// The order of children is sessionID, floorNr, buildingId, slotId. For floorNr 3,
		// buildingId 5 and slotId 0 the body contains
		// <floorNr>3</floorNr><buildingId>5</buildingId><slotId>0</slotId>.
		String content = EnvelopeStrings.prefix + "<FinishItem2 xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<floorNr>" + this.floorNr + "</floorNr>";
		content += "<buildingId>" + this.buildingId + "</buildingId>";
		content += "<slotId>" + this.slotId + "</slotId>";
		content += "</FinishItem2>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// A non-running response means the post failed; its code and message become the result's
		// and the method returns.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "FinishItem2Result");
		// A reply lacking FinishItem2Result is recorded as -500 with a parse-failure message.
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = DecodeText.decode(elem.getChild());
		result.markRunning();
    }
}
