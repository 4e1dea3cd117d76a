/*
 * Sends the DeleteZooAttraction SOAP request for one attraction number and stores the reply in the
 * task handed to onComplete, which is cast to ObjectResult. Building, posting and parsing all
 * happen inside that one call, with nothing kept between calls besides the constructor's fields.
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

public final class DeleteZooAttractionTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int attractionNr;
	
	public DeleteZooAttractionTask(final String serviceUrl, final String namespace, final String sessionId, final int attractionNr) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		// For attractionNr 4 the body is the envelope prefix, then <DeleteZooAttraction
		// xmlns="namespace"><sessionID>id</sessionID><attractionNr>4</attractionNr></DeleteZooAttraction>,
		// then the envelope suffix.
		String content = EnvelopeStrings.prefix + "<DeleteZooAttraction xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		content += "</DeleteZooAttraction>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// When the response is not running it is treated as failed: its code and message are
		// copied to the result and nothing is parsed.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "DeleteZooAttractionResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = DecodeText.decode(elem.getChild());
		// Success is signalled by marking the result running, mirroring the isRunning check made
		// on the response above.
		result.markRunning();
    }
}
