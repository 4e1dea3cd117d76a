/*
 * Posts a highscore SOAP request carrying the session, lookIn and maxNr values. It stores what
 * LeaderboardParser.parse returns for the result element's child in a QueuedObjectArrayTask. The
 * task handed to onDone must be of that type for the cast to work.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class GetPetHighscoreRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int lookIn;
	public int maxNr;

	public GetPetHighscoreRequest(String url, String namespace, String sessionId, int lookIn, int maxNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.lookIn = lookIn;
		this.maxNr = maxNr;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectArrayTask objectArrayTask = (QueuedObjectArrayTask)task;

		String message = SoapEnvelope.header + "<GetPetHighscore xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		// Both integers go out in decimal, so lookIn 1 and maxNr 50 give
		// <lookIn>1</lookIn><maxNr>50</maxNr>.
		message += "<lookIn>" + lookIn + "</lookIn>";
		message += "<maxNr>" + maxNr + "</maxNr>";
		message += "</GetPetHighscore>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			objectArrayTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetPetHighscoreResult");

		if (node == null)
		{
			// -500 signals that the reply held no GetPetHighscoreResult element.
			objectArrayTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// value is filled before markReady, so readers see the array once the task is ready.
		objectArrayTask.value = LeaderboardParser.parse(node.getChild());
		objectArrayTask.markReady();
	}
}
