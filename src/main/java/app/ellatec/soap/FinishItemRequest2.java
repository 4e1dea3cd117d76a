/*
 * Posts the PopstarsFinishItem SOAP call for one slot with a payment amount, and stores the
 * decoded reply in the QueuedObjectTask handed to onDone. The arguments are public fields, so they
 * can change between construction and completion; onDone sends whatever they hold at that moment.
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

public final class FinishItemRequest2
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public short slotId;
	public int payment;

	public FinishItemRequest2(String serviceUrl, String namespace, String sessionId, short slotId, int payment)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.slotId = slotId;
		this.payment = payment;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PopstarsFinishItem xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// slotId is a short, so it can only carry values up to 32767, and it is concatenated as
		// plain decimal text.
		content += "<slotId>" + slotId + "</slotId>";
		content += "<payment>" + payment + "</payment>";
		content += "</PopstarsFinishItem>";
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
		xml = XmlParser.findElement(xml, "PopstarsFinishItemResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Reached only when both the HTTP call and the result lookup succeeded. The value is set
		// before markReady, so readiness is not signaled while the value is still unset.
		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
