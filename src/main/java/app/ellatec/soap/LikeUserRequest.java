/*
 * Posts a LikeUser SOAP request with the session and friend ids, and settles a QueuedIntTask with
 * an integer result. onDone builds the envelope and calls finish() on the post. It then either
 * copies the HTTP error or parses the text of LikeUserResult. Unlike the other requests here, it
 * reads the result element's content directly rather than passing its children to a parser.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class LikeUserRequest implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	public int friendId;
	
	public LikeUserRequest(String url, String namespace, String sessionId, int friendId)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.friendId = friendId;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// The listener must be attached to a QueuedIntTask, because the result is stored as an
		// int.
		QueuedIntTask t = (QueuedIntTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<LikeUser xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<friendID>" + this.friendId + "</friendID>";
		msg += "</LikeUser>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// HTTP failures keep the post's code and message, and the task is not marked ready.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "LikeUserResult");
			if (parser == null)
			{
				// -500 marks a reply without a LikeUserResult element.
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// Non-numeric content throws NumberFormatException out of onDone, so neither
				// setError nor markReady runs.
				t.value = Integer.parseInt(parser.getContent());
				t.markReady();
			}
		}
	}
}
