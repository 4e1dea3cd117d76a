/*
 * Sends a build-lot SOAP request whose body holds only the session ID, then stores the status
 * parsed from the result element in the task. HTTP errors and a reply without the result element
 * become task errors instead.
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
 * Posts a EllaTecBuildLot SOAP call carrying only the session and stores the returned
 * PlayerStatus.
 */
public final class EllaTecBuildLotRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;

	public EllaTecBuildLotRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		// The xmlns attribute puts the operation in the configured namespace; the reply is
		// searched by the element name given below.
		String message = SoapEnvelope.header + "<EllaTecBuildLot xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "</EllaTecBuildLot>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		// Returning here keeps markReady from running after a failed post.
		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "EllaTecBuildLotResult");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildLotResult element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// value is set before markReady, so a ready task carries the parsed status.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
