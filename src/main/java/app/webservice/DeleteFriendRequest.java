/*
 * Sends a DeleteFriend SOAP call for one friend id and stores the integer the service returns in
 * the completing IntResult. An HTTP failure copies the web result's code and message, and a reply
 * without a DeleteFriendResult element gives -500. Otherwise the element's text is parsed with
 * Integer.parseInt and the result is marked running.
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

public final class DeleteFriendRequest implements CompletionListener
{
	public DeleteFriendRequest(String url, String namespace, String sessionID, int friendID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.friendID = friendID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		IntResult result = (IntResult) task;
		
		String request = EnvelopeStrings.START + "<DeleteFriend xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<friendID>" + friendID + "</friendID>";
		request += "</DeleteFriend>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "DeleteFriendResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Non-integer text throws NumberFormatException, which is not caught here, so the result
		// keeps whatever state it had.
		result.value = Integer.parseInt(parser.getContent());
		result.markRunning();
	}

	public String sessionID;
	public int friendID;

	private String url;
	private String namespace;
}
