/*
 * Posts an EllaTecLoadEntities SOAP request for one session and stores the reply, parsed by
 * RanchState.parse, on the QueuedObjectTask. onDone calls finish() on the post before reading it.
 * An HTTP failure sets the post's code and message on the task. A reply lacking
 * EllaTecLoadEntitiesResult sets -500.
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

public final class LoadEntitiesRequest implements TaskListener
{
	private String url;
	private String namespace;
	
	/**
	 * The only value sent in the request body.
	 */
	public String sessionId;
	
	public LoadEntitiesRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// The cast requires a QueuedObjectTask, because the parsed object is stored in its value.
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<EllaTecLoadEntities xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "</EllaTecLoadEntities>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "EllaTecLoadEntitiesResult");
			if (parser == null)
			{
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// RanchState.parse receives the children of the result element, and markReady
				// follows only on this path.
				t.value = RanchState.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
