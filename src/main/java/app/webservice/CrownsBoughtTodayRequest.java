/*
 * Asks the service for a number tied to the session and stores it as an int in the completing
 * IntResult. After the post, an HTTP failure copies the web result's code and message, and a
 * missing CrownsBoughtTodayResult element gives -500. Otherwise the element's text is parsed as
 * the value.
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

public final class CrownsBoughtTodayRequest implements CompletionListener
{
	public CrownsBoughtTodayRequest(String url, String namespace, String sessionID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		IntResult result = (IntResult) task;
		
		String request = EnvelopeStrings.START + "<CrownsBoughtToday xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "</CrownsBoughtToday>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "CrownsBoughtTodayResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Text that is not a decimal int, such as 12.0 or abc, throws NumberFormatException out of
		// onComplete, so this method leaves the result unset.
		result.value = Integer.parseInt(parser.getContent());
		result.markRunning();
	}

	public String sessionID;
	private String url;
	private String namespace;
}
