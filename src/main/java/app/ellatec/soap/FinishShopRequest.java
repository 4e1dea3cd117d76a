/*
 * Posts an EllaTecFinishShop SOAP request built from the three public fields and settles the
 * QueuedObjectTask it listens to. onDone builds the envelope, calls finish() on the HTTP post, and
 * then takes one of two paths. On a failed post it copies the post's error onto the task.
 * Otherwise it finds the result element and stores what DecodeText.parse makes of its children.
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
 * Builds the EllaTecFinishShop SOAP call when its task runs and stores the decoded reply on
 * that task.
 */
public final class FinishShopRequest implements TaskListener
{
	/**
	 * Endpoint the SOAP body is posted to.
	 */
	private String url;
	/**
	 * Written as the xmlns of the request element, so it must match the service's namespace.
	 */
	private String namespace;
	
	public String sessionId;
	public short shopNr;
	public int payment;
	
	public FinishShopRequest(String url, String namespace, String sessionId, short shopNr, int payment)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.payment = payment;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// The listener must be attached to a QueuedObjectTask, or this cast throws
		// ClassCastException.
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<EllaTecFinishShop xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<shopNr>" + this.shopNr + "</shopNr>";
		msg += "<payment>" + this.payment + "</payment>";
		msg += "</EllaTecFinishShop>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		// finish() is called before isReady(), getCode() or value are read, so those read the
		// settled post.
		soap.finish();
		
		if (!soap.isReady())
		{
			// Transport failures keep the post's own code and message, and markReady is not called
			// on this path.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "EllaTecFinishShopResult");
			if (parser == null)
			{
				// -500 marks a reply that arrived but held no EllaTecFinishShopResult element.
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// DecodeText.parse is given the children of the result element, not the element
				// itself.
				t.value = DecodeText.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
