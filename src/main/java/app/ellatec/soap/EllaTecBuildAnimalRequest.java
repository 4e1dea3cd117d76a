/*
 * Acts as a task listener that, when its task completes, builds a SOAP request from the stored
 * session, attraction and nest numbers, posts it, and fills the task with either the parsed result
 * or an error. The task passed to onDone must be a QueuedObjectTask, or the cast throws
 * ClassCastException.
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
 * Posts a EllaTecBuildAnimal SOAP call and stores the returned PlayerStatus in the task.
 */
public final class EllaTecBuildAnimalRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int attractionNr;
	public int nestNr;

	public EllaTecBuildAnimalRequest(String url, String namespace, String sessionId, int attractionNr, int nestNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.nestNr = nestNr;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		// Numbers are written in decimal, so attractionNr 3 and nestNr 7 become
		// <attractionNr>3</attractionNr><nestNr>7</nestNr>.
		String message = SoapEnvelope.header + "<EllaTecBuildAnimal xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "<attractionNr>" + attractionNr + "</attractionNr>";
		message += "<nestNr>" + nestNr + "</nestNr>";
		message += "</EllaTecBuildAnimal>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		// On HTTP failure the response's code and message are copied to the task, and value is
		// left untouched.
		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "EllaTecBuildAnimalResult");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildAnimalResult element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
