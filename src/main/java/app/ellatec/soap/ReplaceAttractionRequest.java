/*
 * Posts an EllaTecReplaceAttraction SOAP request and settles the QueuedObjectTask it listens to.
 * The body is built from the session id, type and attraction number. onDone calls finish() on the
 * post before reading it, then takes one of two paths. A failed post copies its code and message
 * onto the task and leaves it unready. Otherwise the children of the result element are decoded
 * with DecodeText.parse.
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
 * Sends EllaTecReplaceAttraction with type and attractionNr, and the decoded reply becomes the
 * task value.
 */
public final class ReplaceAttractionRequest implements TaskListener
{
	/**
	 * Endpoint the request is posted to.
	 */
	private String url;
	/**
	 * Written as the xmlns of EllaTecReplaceAttraction, and it must match the service namespace.
	 */
	private String namespace;
	
	public String sessionId;
	/**
	 * Sent in the type element.
	 */
	public int type;
	/**
	 * Sent as attractionNr.
	 */
	public int attractionNr;
	
	public ReplaceAttractionRequest(String url, String namespace, String sessionId, int type, int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// A task of any other type than QueuedObjectTask makes this cast throw ClassCastException.
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<EllaTecReplaceAttraction xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<type>" + this.type + "</type>";
		msg += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		msg += "</EllaTecReplaceAttraction>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		// The post's state and value are read only after finish() has been called.
		soap.finish();
		
		if (!soap.isReady())
		{
			// The post's code and message are passed through unchanged, and markReady is skipped.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "EllaTecReplaceAttractionResult");
			if (parser == null)
			{
				// -500 marks a reply without EllaTecReplaceAttractionResult, while failed posts
				// report their codes through getCode().
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// DecodeText.parse receives the result element's children, and only this branch
				// marks the task ready.
				t.value = DecodeText.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
