package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Represents a call to the web service getMinigamesUnlocked web service method.
 */
public final class MinigamesRequest implements CompletionListener {
	/**
	 * Settles the passed ObjectArrayResult; any other task type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public final void onComplete(final Task task)
	{
		// Resolve task.
		final ObjectArrayResult asyncTask = (ObjectArrayResult) task;

		// Create envelope.
		String envelope = EnvelopeStrings.header
		+ "<getMinigamesUnlocked xmlns=\"" + namespace + "\">";
		// sessionID is the only parameter this method sends.
		envelope += "<sessionID>" + sessionId + "</sessionID>";
		envelope += "</getMinigamesUnlocked>" + EnvelopeStrings.footer;

		// Perform SOAP request.
		final StringResult result = HttpClient.post(url, envelope,
			ContentTypes.SOAP_XML);
		result.complete();

		// Copy error from web service call.
		if(result.isRunning() == false) {
			// On a transport failure the code and message are copied and value stays unset.
			asyncTask.setResult(
				result.getCode(), result.getMessage());
			return;
		}

		// Parse markups from SOAP response.
		final MarkupParser rootParser = new MarkupParser(result.value);
		MarkupParser resultParser = MarkupParser.findElement(
			rootParser, "getMinigamesUnlockedResult");

		// Return error if execution failed.
		if(resultParser == null) {
			// -500 marks a response without getMinigamesUnlockedResult, distinct from transport
			// errors.
			asyncTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Parse and store the result.
		resultParser = resultParser.getChild();
		final Unlockable[] value = UnlockableParser.parseUnlockables(
			resultParser);
		asyncTask.value = value;
		asyncTask.markRunning();
	}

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
	 * Creates a new MinigamesRequest using the provided parameters.
	 * @param url The url of the web service.
	 * @param namespace The namespace of the web service.
	 * @param sessionId The session id.
	 */
	public MinigamesRequest(final String url, final String namespace,
		final String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
}
