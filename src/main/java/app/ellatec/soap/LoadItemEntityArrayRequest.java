/*
 * Posts a LoadItemEntityArray SOAP request for one session and stores the parsed reply on the
 * QueuedObjectTask. onDone calls finish() on the post before reading it. An HTTP failure copies
 * its code and message. A missing LoadItemEntityArrayResult sets -500. Otherwise the result's
 * children become an ItemEntity.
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

public final class LoadItemEntityArrayRequest implements TaskListener
{
	private String url;
	private String namespace;
	
	/**
	 * The only value sent in the request body.
	 */
	public String sessionId;
	
	public LoadItemEntityArrayRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<LoadItemEntityArray xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "</LoadItemEntityArray>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// The task keeps the HTTP code and message, and it is not marked ready.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "LoadItemEntityArrayResult");
			if (parser == null)
			{
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// parseItemEntities returns one ItemEntity rather than an array, so the task value
				// is a single object, or null for a null child parser.
				t.value = ItemEntity.parseItemEntities(parser.getChild());
				t.markReady();
			}
		}
	}
}
