/*
 * Assembles a DeleteZooAttraction SOAP body from sessionId and attractionNr when onDone runs, and
 * posts it. The incoming task then gets either an error code and message or a PlayerStatus read
 * from the result element.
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

/** Soap wrapper for the call DeleteZooAttraction(sessionID, attractionNr);
  * the result is parsed as a PlayerStatus.
  */

public final class DeleteZooAttractionRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int attractionNr;


	public DeleteZooAttractionRequest(String url, String namespace, String sessionId,
			int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// The caller must register this listener on a QueuedObjectTask, because the parsed
		// PlayerStatus is stored in its value field.
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<DeleteZooAttraction xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		// attractionNr is written as decimal text, so 12 yields <attractionNr>12</attractionNr>.
		xml += "<attractionNr>" + attractionNr + "</attractionNr>";
		xml += "</DeleteZooAttraction>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		// The post is finished here, inside onDone, before its readiness and value are read.
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "DeleteZooAttractionResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
