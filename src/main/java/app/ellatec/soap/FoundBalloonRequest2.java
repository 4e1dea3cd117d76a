/*
 * Posts an EllaTecFoundBalloon SOAP request carrying the session id and an amount, then settles
 * the QueuedObjectTask it listens to. onDone builds the envelope and calls finish() on the post. A
 * failed post passes its code and message to the task. Otherwise the result element's children are
 * decoded by DecodeText.parse and stored as the task value.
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

/**
 * Sends EllaTecFoundBalloon with the session and amount, then fills the task from the reply.
 */
public final class FoundBalloonRequest2 implements TaskListener
{
	/**
	 * Endpoint the request is posted to.
	 */
	private String url;
	/**
	 * Used as the xmlns of the EllaTecFoundBalloon element.
	 */
	private String namespace;
	
	public String sessionId;
	public int amount;
	
	public FoundBalloonRequest2(String url, String namespace, String sessionId, int amount)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.amount = amount;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// The cast requires that this listener be attached to a QueuedObjectTask.
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<EllaTecFoundBalloon xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<amount>" + this.amount + "</amount>";
		msg += "</EllaTecFoundBalloon>";
		msg += SoapEnvelope.footer;
		
		// The body is posted with the SOAP content type, and its status is read only after
		// finish().
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// The task keeps the HTTP-level code and message, and it is not marked ready.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "EllaTecFoundBalloonResult");
			if (parser == null)
			{
				// -500 means a reply came back but held no EllaTecFoundBalloonResult element.
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// DecodeText.parse gets the children of the result element, and only this path
				// calls markReady.
				t.value = DecodeText.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
