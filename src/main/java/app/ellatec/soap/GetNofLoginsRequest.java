/*
 * Requests a count for the stored session through the GetNOFLogins SOAP operation and stores it as
 * an int in a QueuedIntTask. The wire names keep that exact spelling, both in the request and in
 * the GetNOFLoginsResult lookup, unlike the class name.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class GetNofLoginsRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;

	public GetNofLoginsRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedIntTask intTask = (QueuedIntTask)task;

		String message = SoapEnvelope.header + "<GetNOFLogins xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "</GetNOFLogins>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			intTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetNOFLoginsResult");

		if (node == null)
		{
			// -500 flags a reply that lacks the result element.
			intTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Content such as 42 parses to 42; non-numeric text, or a value beyond int range, throws
		// NumberFormatException.
		intTask.value = Integer.parseInt(node.getContent());
		intTask.markReady();
	}
}
