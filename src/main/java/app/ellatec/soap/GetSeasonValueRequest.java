/*
 * Fetches an int from a SOAP operation that takes no arguments, not even a session ID, and stores
 * it in a QueuedIntTask. The request body is an empty operation element inside the shared
 * envelope.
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

public final class GetSeasonValueRequest implements TaskListener
{
	private String url;
	private String namespace;

	public GetSeasonValueRequest(String url, String namespace)
	{
		this.url = url;
		this.namespace = namespace;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedIntTask intTask = (QueuedIntTask)task;

		String message = SoapEnvelope.header + "<GetSeasonValue xmlns=\"" + namespace + "\">";
		message += "</GetSeasonValue>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			// HTTP failure codes and messages pass straight to the task.
			intTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetSeasonValueResult");

		if (node == null)
		{
			intTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Text such as 3 parses to 3; anything non-numeric throws NumberFormatException out of
		// onDone.
		intTask.value = Integer.parseInt(node.getContent());
		intTask.markReady();
	}
}
