/*
 * Calls the DeleteTopFloor SOAP operation when the worker reports a task complete. onComplete
 * builds the request from the stored session and building id and posts it as SOAP XML to
 * serviceUrl. It then writes the outcome into the completed task, which must be an ObjectResult. A
 * failed post copies the response's code and message across, and a reply without a
 * DeleteTopFloorResult element records -500. Otherwise the decoded child of that element becomes
 * the result value.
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

public final class DeleteTopFloorTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	/**
	 * These fields are public and are read only inside onComplete, so a value assigned after
	 * construction is the one that gets sent.
	 */
	public String sessionId;
	public int buildingId;
	
	public DeleteTopFloorTask(final String serviceUrl, final String namespace, final String sessionId, final int buildingId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.buildingId = buildingId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		String content = EnvelopeStrings.prefix + "<DeleteTopFloor xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<buildingId>" + this.buildingId + "</buildingId>";
		content += "</DeleteTopFloor>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "DeleteTopFloorResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = DecodeText.decode(elem.getChild());
		result.markRunning();
    }
}
