/*
 * Posts the PopstarsLoadEntities SOAP call for a session and stores the parsed reply in the
 * QueuedObjectTask passed to onDone. The reply is built by GameState.parse, not GameState2.parse.
 * The constructor only records the endpoint, namespace and session id.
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

public final class LoadEntitiesRequest2
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;

	public LoadEntitiesRequest2(String serviceUrl, String namespace, String sessionId)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		// The listener only works on a QueuedObjectTask; any other task type fails this cast.
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsLoadEntities xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "</PopstarsLoadEntities>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		// Only the named result element is looked for, and a reply without it becomes error -500.
		xml = XmlParser.findElement(xml, "PopstarsLoadEntitiesResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = GameState.parse(xml.getChild());
		objectTask.markReady();
	}
}
