/*
 * Posts a FoundBalloon SOAP call carrying sessionId and amount when the observed task completes.
 * It then records the HTTP failure or the PlayerStatus parsed from FoundBalloonResult on that
 * task.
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

/** Soap wrapper for the call FoundBalloon(sessionID, amount);
  * the result is parsed as a PlayerStatus.
  */

public final class FoundBalloonRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	/**
	 * Sent as plain decimal text, so an amount of -5 is written as <amount>-5</amount>.
	 */
	public int amount;


	public FoundBalloonRequest(String url, String namespace, String sessionId,
			int amount)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.amount = amount;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<FoundBalloon xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<amount>" + amount + "</amount>";
		xml += "</FoundBalloon>";
		xml += SoapEnvelope.suffix;
		// Each onDone call performs a fresh post, so invoking it twice sends the request twice.
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "FoundBalloonResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// markReady is reached only after value is set.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
