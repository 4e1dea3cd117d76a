/*
 * Asks the service for a session's number of logins and stores it as an int on an IntResult task.
 * The SOAP operation is named GetNOFLogins, and onComplete reads the text of GetNOFLoginsResult
 * after posting and waiting.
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
 * Returns the number of logins.
 */
public final class GetNofLoginsRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;





	private String namespace;
	private String url;

	public GetNofLoginsRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		IntResult result = (IntResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetNOFLogins xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "</GetNOFLogins>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetNOFLoginsResult");
			// -500 marks a reply that lacks GetNOFLoginsResult; HTTP failures keep their own code
			// in the else branch.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// Integer.parseInt accepts an optional sign and decimal digits within int range.
				// Other text, such as an empty element, throws NumberFormatException before
				// markRunning is reached.
				result.value = Integer.parseInt(parser.getContent());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
