package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Represents a call to the ZooReplaceAttraction web service method.
 */
public final class ReplaceAttractionRequest2 implements CompletionListener {
	/**
	 * Builds the SOAP envelope, posts it and settles the passed ObjectResult; any other task type
	 * makes the cast throw ClassCastException.
	 */
	@Override
	public final void onComplete(final Task task)
	{
		// Resolve task.
		final ObjectResult asyncTask = (ObjectResult) task;

		// Create envelope.
		String envelope = EnvelopeStrings.header
		+ "<ZooReplaceAttraction xmlns=\"" + namespace + "\">";
		envelope += "<sessionID>" + sessionId + "</sessionID>";
		envelope += "<type>" + type + "</type>";
		envelope += "<attractionNr>" + attractionNr + "</attractionNr>";
		envelope += "</ZooReplaceAttraction>" + EnvelopeStrings.footer;

		// Perform SOAP request.
		final StringResult result = HttpClient.post(url, envelope,
			ContentTypes.SOAP_XML);
		result.complete();

		// Copy error from web service call.
		if(result.isRunning() == false) {
			// On a transport failure the code and message are passed through, and value stays
			// unset.
			asyncTask.setResult(result.getCode(), result.getMessage());
			return;
		}

		// Parse markups from SOAP response.
		final MarkupParser rootParser = new MarkupParser(result.value);
		MarkupParser resultParser = MarkupParser.findElement(rootParser,
			"ZooReplaceAttractionResult");

		// Return error if execution failed.
		if(resultParser == null) {
			// -500 marks a response without a ZooReplaceAttractionResult element, as opposed to a
			// transport error copied above.
			asyncTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Parse and store the result.
		resultParser = resultParser.getChild();
		asyncTask.value = DecodeText.parse(resultParser);
		asyncTask.markRunning();
	}

	/**
	 * The type parameter.
	 */
	public int type;

	/**
	 * The attraction number parameter.
	 */
	public int attractionNr;

	/**
	 * The session id.
	 */
	public String sessionId;

	/**
	 * The url of the web service.
	 */
	private String url;

	/**
	 * The namespace of the web service.
	 */
	private String namespace;

	/**
	 * Creates a new ReplaceAttractionRequest2 using the provided parameters.
	 * @param url The url of the web service.
	 * @param namespace The namespace of the web service.
	 * @param sessionId The session id.
	 * @param type The type parameter.
	 * @param attractionNr The attraction number parameter.
	 */
	public ReplaceAttractionRequest2(final String url,
		final String namespace, final String sessionId, final int type,
		final int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}
}
