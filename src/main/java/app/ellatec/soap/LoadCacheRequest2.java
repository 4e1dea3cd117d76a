/*
 * Posts the PopstarsLoadCache SOAP call carrying only the client version, with no session id. It
 * parses the reply into a GameState2 and stores it in the QueuedObjectTask given to onDone.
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

public final class LoadCacheRequest2
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public int clientVersion;

	public LoadCacheRequest2(String serviceUrl, String namespace, int clientVersion)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.clientVersion = clientVersion;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsLoadCache xmlns=\"" + namespace + "\">";
		content += "<clientVersion>" + clientVersion + "</clientVersion>";
		content += "</PopstarsLoadCache>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		if (!httpTask.isReady())
		{
			// Transport failures keep the HTTP task's code and message, while a missing result
			// element below uses -500.
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "PopstarsLoadCacheResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// GameState2.parse returns null when given a null parser, so a task marked ready can still
		// hold a null value.
		objectTask.value = GameState2.parse(xml.getChild());
		objectTask.markReady();
	}
}
