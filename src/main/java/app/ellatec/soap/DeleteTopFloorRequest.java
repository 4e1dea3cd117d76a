/*
 * When the owning task fires onDone, the stored fields are wrapped in a DeleteTopFloor SOAP body
 * and posted. The reply then becomes either an error or a parsed PlayerStatus on that same task.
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

/** Soap wrapper for the call DeleteTopFloor(sessionID, buildingId);
  * the result is parsed as a PlayerStatus.
  */

public final class DeleteTopFloorRequest implements TaskListener
{
	private String url;
	private String namespace;

	/**
	 * These fields are read only inside onDone, so edits made after construction still reach the
	 * request.
	 */
	public String sessionId;
	public int buildingId;


	public DeleteTopFloorRequest(String url, String namespace, String sessionId,
			int buildingId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.buildingId = buildingId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// Any task other than a QueuedObjectTask makes this cast throw ClassCastException.
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<DeleteTopFloor xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<buildingId>" + buildingId + "</buildingId>";
		xml += "</DeleteTopFloor>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "DeleteTopFloorResult");
		if (parser == null) {
			// -500 flags a reply that has no DeleteTopFloorResult element. A post that is not
			// ready instead passes on the post task's own code.
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
