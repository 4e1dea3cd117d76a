/*
 * Asks the server for a pet highscore list, sending session, lookIn and maxNr, and stores the
 * parsed score entries in an ObjectArrayTask.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectArrayTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Request class to wrap the GetPetHighscore needs (and allows deferred invocation).
 */
public final class GetPetHighscoreRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	/**
	 * The public request fields are read only when onFinished runs, so the values they hold at
	 * that point are what gets sent.
	 */
	public String sessionId;
	public int lookIn;
	public int maxNr;
	
	public GetPetHighscoreRequest (String endpointUrl, String namespace, String sessionId, int lookIn, int maxNr)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.lookIn = lookIn;
		this.maxNr = maxNr;
	}

	/**
	 * Runs the whole call on the caller's thread, blocking in cancel() until the post ends. A task
	 * that is not an ObjectArrayTask makes the cast throw.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectArrayTask wrapper = (ObjectArrayTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetPetHighscore xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<lookIn>" + this.lookIn + "</lookIn>";
		envelope += "<maxNr>" + this.maxNr + "</maxNr>";
		envelope += "</GetPetHighscore>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		// Transport errors pass on the HTTP task's code and message; a reply without
		// GetPetHighscoreResult gives -500 instead.
		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetPetHighscoreResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				// ScoreEntryParser.parseScores receives the result element's child parser, and its
				// array becomes the task value.
				wrapper.value = ScoreEntryParser.parseScores(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
