/*
 * Posts a build-nest SOAP request when its task completes and puts either the parsed status or an
 * error into that task. The nest number is held as a short, so only values from -32768 to 32767
 * can be sent.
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
 * Posts a EllaTecBuildNest SOAP call and stores the returned PlayerStatus in the task.
 */
public final class EllaTecBuildNestRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public short nestNr;

	public EllaTecBuildNestRequest(String url, String namespace, String sessionId, short nestNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.nestNr = nestNr;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String message = SoapEnvelope.header + "<EllaTecBuildNest xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		// A short concatenates as plain decimal text, so nestNr 12 gives <nestNr>12</nestNr>.
		message += "<nestNr>" + nestNr + "</nestNr>";
		message += "</EllaTecBuildNest>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		// Transport or status failures copy the HTTP code and message onto the caller's task.
		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "EllaTecBuildNestResult");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildNestResult element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The result element's child parser feeds PlayerStatus.parse before markReady.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
