/*
 * Asks the SOAP service for a timestamp for the stored session and stores it as a long in a
 * QueuedLongTask. The result element's text must be a decimal long.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedLongTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class GetNextTimestampRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;

	public GetNextTimestampRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedLongTask longTask = (QueuedLongTask)task;

		String message = SoapEnvelope.header + "<GetNextTimestamp xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "</GetNextTimestamp>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			// HTTP failures pass the response's code and message to the task.
			longTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetNextTimestampResult");

		if (node == null)
		{
			// -500 flags a reply that lacks the GetNextTimestampResult element.
			longTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Content such as 1234 becomes 1234L; non-numeric text throws NumberFormatException out of
		// onDone before markReady runs.
		longTask.value = Long.parseLong(node.getContent());
		longTask.markReady();
	}
}
