/*
 * Reads the current season value from the service and stores it as an int on an IntResult task. It
 * is the only request here that needs no session id: the envelope holds just the empty
 * GetSeasonValue element.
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

/**
 * Returns the value for the current season.
 */
public final class GetSeasonValueRequest implements CompletionListener {








	private String namespace;
	private String url;

	/**
	 * With no call arguments, the instance carries only the endpoint and namespace, so it sends
	 * the same request each time onComplete runs.
	 */
	public GetSeasonValueRequest(String url, String namespace) {
		this.url = url;
		this.namespace = namespace;
	}

	@Override
	public final void onComplete(Task task) {
		IntResult result = (IntResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetSeasonValue xmlns=\"" + namespace + "\">";
		requestXml += "</GetSeasonValue>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetSeasonValueResult");
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				result.value = Integer.parseInt(parser.getContent());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
