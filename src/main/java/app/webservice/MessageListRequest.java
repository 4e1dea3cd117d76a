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
 * Represents a call to the web service getMsgList web service method.
 */
public final class MessageListRequest implements CompletionListener {
	/**
	 * Settles the passed ObjectResult; any other task type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public final void onComplete(final Task task)
	{
		// Resolve task.
		final ObjectResult asyncTask = (ObjectResult) task;

		// Create envelope.
		String envelope = EnvelopeStrings.header
		+ "<getMsgList xmlns=\"" + namespace + "\">";
		envelope += "<sessionID>" + sessionId + "</sessionID>";
		// A boolean concatenates as 'true' or 'false', the lowercase form that XML Schema booleans
		// accept.
		envelope += "<onlyNewMessages>" + onlyNewMessages
		+ "</onlyNewMessages>";
		envelope += "</getMsgList>" + EnvelopeStrings.footer;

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
			rootParser, "getMsgListResult");

		// Return error if execution failed.
		if(resultParser == null) {
			// -500 marks a response lacking getMsgListResult, separate from transport errors.
			asyncTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Parse and store the result.
		resultParser = resultParser.getChild();
		// If getChild() gives null, parseMessageList returns null and markRunning() still runs
		// with a null value.
		final MessageListResponse value = MessageListResponse.parseMessageList(
			resultParser);
		asyncTask.value = value;
		asyncTask.markRunning();
	}

	/**
	 * The only new messages parameter.
	 */
	public boolean onlyNewMessages;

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
	 * Creates a new MessageListRequest using the provided parameters.
	 * @param url The url of the web service.
	 * @param namespace The namespace of the web service.
	 * @param sessionId The session id.
	 * @param onlyNewMessages Only new messages parameter.
	 */
	public MessageListRequest(final String url, final String namespace,
		final String sessionId, final boolean onlyNewMessages)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.onlyNewMessages = onlyNewMessages;
	}
}
