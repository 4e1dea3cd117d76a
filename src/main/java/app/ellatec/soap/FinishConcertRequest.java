/*
 * Posts the PopstarsFinishConcert SOAP call with a session id and a short score. It then fills the
 * QueuedObjectTask passed to onDone with the decoded result or an error. The constructor sets the
 * fields, and onDone reads them when it runs.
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

public final class FinishConcertRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public short score;

	public FinishConcertRequest(String serviceUrl, String namespace, String sessionId, short score)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.score = score;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsFinishConcert xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// The short score is written as decimal text, so a negative value keeps its sign: -3
		// becomes <score>-3</score>.
		content += "<score>" + score + "</score>";
		content += "</PopstarsFinishConcert>";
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
		// A reply without this element is reported as error code -500 instead of being thrown.
		xml = XmlParser.findElement(xml, "PopstarsFinishConcertResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
