/*
 * Sends a build-attraction SOAP call once its queued task reaches onDone. The session, type and
 * attraction number are wrapped in the shared envelope header and footer and posted with the SOAP
 * content type. The result element's child is then parsed into the task's value. The task must be
 * a QueuedObjectTask for the cast to succeed.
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
 * Posts a EllaTecBuildAttraction SOAP call and stores the returned PlayerStatus in the task.
 */
public final class EllaTecBuildAttractionRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int type;
	public int attractionNr;

	public EllaTecBuildAttractionRequest(String url, String namespace, String sessionId, int type, int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String message = SoapEnvelope.header + "<EllaTecBuildAttraction xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		// type and attractionNr go out as decimal integers, so type 2 gives <type>2</type>.
		message += "<type>" + type + "</type>";
		message += "<attractionNr>" + attractionNr + "</attractionNr>";
		message += "</EllaTecBuildAttraction>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "EllaTecBuildAttractionResult");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildAttractionResult element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// value is assigned before markReady, so the status is in place when the task turns ready.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
