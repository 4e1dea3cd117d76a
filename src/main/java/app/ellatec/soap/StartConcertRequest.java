/*
 * Posts the PopstarsStartConcert SOAP call, which carries only the session id. It stores the
 * decoded reply or an error in the QueuedObjectTask passed to onDone, and the constructor records
 * the endpoint, namespace and session id for that call.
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

public final class StartConcertRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;

	public StartConcertRequest(String serviceUrl, String namespace, String sessionId)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsStartConcert xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "</PopstarsStartConcert>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		// A failure here leaves the task with the HTTP task's code and message and no value.
		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "PopstarsStartConcertResult");
		if (xml == null)
		{
			// The -500 code marks a reply that arrived but lacked PopstarsStartConcertResult.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
