/*
 * Sends a SOAP request holding only the session ID and parses the status under the
 * GetResponseResult element into a QueuedObjectTask. HTTP failures and a missing result element
 * are reported through setError instead.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class GetResponseRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;

	public GetResponseRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String message = SoapEnvelope.header + "<GetResponse xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "</GetResponse>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			// The response's code and message are copied unchanged to the caller's task.
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetResponseResult");

		if (node == null)
		{
			// -500 is the code used when the result element is absent.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// PlayerStatus.parse reads from the result element's child parser.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
