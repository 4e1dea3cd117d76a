/*
 * Sends the PopstarsFinishConcertCooldown SOAP call with a session id and a payment amount when
 * its queued task runs. The constructor only stores the endpoint, namespace and arguments. onDone
 * builds the envelope, posts it, and writes either the decoded result or an error into the
 * QueuedObjectTask it is handed.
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

public final class FinishConcertCooldownRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int payment;

	public FinishConcertCooldownRequest(String serviceUrl, String namespace, String sessionId, int payment)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.payment = payment;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		// The listener must be attached to a QueuedObjectTask; any other task type makes this cast
		// throw ClassCastException.
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsFinishConcertCooldown xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<payment>" + payment + "</payment>";
		content += "</PopstarsFinishConcertCooldown>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		// On HTTP failure the transport's code and message are copied to the caller's task, and
		// nothing is parsed.
		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "PopstarsFinishConcertCooldownResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
