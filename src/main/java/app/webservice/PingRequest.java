/*
 * Performs a ping SOAP call carrying the client platform and version, then stores the result in
 * the task that triggered it. That result is the service's integer reply, or the transport error,
 * or code -500 when no pingResult element is found.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;

/** Holds the arguments of the ping SOAP call and performs it **/
public final class PingRequest implements CompletionListener {

	private String endpointUrl;
	private String namespace;
	
	public String clientPlatform;
	public String version;
	
	/** Init request arguments */
	public PingRequest(final String endpointUrl, final String namespace, final String clientPlatform, final String version) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.clientPlatform = clientPlatform;
		this.version = version;
	}

	@Override
	public final void onComplete(final Task task) {
		// Callers must pass an IntResult here; the cast fails for any other task type.
		final IntResult intResult = (IntResult)task;

		String content = EnvelopeStrings.start;
		content += "<ping xmlns=\"" + namespace + "\">";
		content += "<clientPlatform>" + clientPlatform + "</clientPlatform>";
		content += "<version>" + version + "</version>";

		content += "</ping>";
		content += EnvelopeStrings.end;
		
		final StringResult xmlResult = HttpClient.post(endpointUrl, content, ContentTypes.SOAP_XML);

		xmlResult.complete();

		// A post result that stopped running counts as failure; its code and message go straight
		// to the task and parsing is skipped.
		if(xmlResult.isRunning() == false) {
			intResult.setResult(xmlResult.getCode(), xmlResult.getMessage());
			
			return;
		}

		MarkupParser p = new MarkupParser(xmlResult.value);
		p = MarkupParser.findElement(p, "pingResult");
		if(p == null) {
			intResult.setResult(-500, "Failed to parse result from soap call.");
			
			return;
		}

		// The pingResult text must be a decimal integer such as 0 or 1, or parseInt throws
		// NumberFormatException.
		intResult.value = Integer.parseInt(p.getContent());
		
		intResult.markRunning();
		return;
	}
}
