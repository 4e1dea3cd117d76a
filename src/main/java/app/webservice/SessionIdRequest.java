package app.webservice;

import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Represents a call to the web service getSessionId2 web service method.
 */
public final class SessionIdRequest implements CompletionListener {
	/**
	 * Settles the passed StringResult; any other task type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public final void onComplete(final Task task)
	{
		// Resolve task.
		final StringResult asyncTask = (StringResult) task;

		// Create envelope.
		String envelope = EnvelopeStrings.header
		+ "<getSessionId2 xmlns=\"" + namespace + "\">";
		// The three ids are written in the order ID1, ID2, ID3, inside the getSessionId2 element.
		envelope += "<ID1>" + id1 + "</ID1>";
		envelope += "<ID2>" + id2 + "</ID2>";
		envelope += "<ID3>" + id3 + "</ID3>";
		envelope += "</getSessionId2>" + EnvelopeStrings.footer;

		// Perform SOAP request.
		final StringResult result = HttpClient.post(url, envelope,
			ContentTypes.SOAP_XML);
		result.complete();

		// Copy error from web service call.
		if(result.isRunning() == false) {
			// On a transport failure the code and message are copied through and value stays
			// unset.
			asyncTask.setResult(
				result.getCode(), result.getMessage());
			return;
		}

		// Parse markups from SOAP response.
		final MarkupParser rootParser = new MarkupParser(result.value);
		MarkupParser resultParser = MarkupParser.findElement(
			rootParser, "getSessionId2Result");

		// Return error if execution failed.
		if(resultParser == null) {
			// -500 marks a response without getSessionId2Result, separate from transport errors.
			asyncTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Store the returned session id.
		final String value = resultParser.getContent();
		asyncTask.value = value;
		asyncTask.markRunning();
	}

	/**
	 * The id 1 parameter.
	 */
	public String id1;

	/**
	 * The id 2 parameter.
	 */
	public String id2;

	/**
	 * The id 3 parameter.
	 */
	public String id3;

	/**
	 * The url of the web service.
	 */
	private String url;

	/**
	 * The namespace of the web service.
	 */
	private String namespace;

	/**
	 * Creates a new SessionIdRequest using the provided parameters.
	 * @param url The url of the web service.
	 * @param namespace The namespace of the web service.
	 * @param id1 The id 1 parameter.
	 * @param id2 The id 2 parameter.
	 * @param id3 The id 3 parameter.
	 */
	public SessionIdRequest(final String url, final String namespace,
		final String id1, final String id2, final String id3)
	{
		this.url = url;
		this.namespace = namespace;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}
}
