/*
 * Assembles a FinishItem2 SOAP body from sessionId, floorNr, buildingId and slotId when the
 * listened-to task completes. It posts the body with the SOAP content type and stores the outcome
 * on that task.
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

/** Soap wrapper for the call FinishItem2(sessionID, floorNr, buildingId, slotId);
  * the result is parsed as a PlayerStatus.
  */

public final class FinishItem2Request implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int slotId;


	public FinishItem2Request(String url, String namespace, String sessionId,
			int floorNr, int buildingId, int slotId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.slotId = slotId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// The task must be a QueuedObjectTask; a different type makes this cast throw
		// ClassCastException before any request is sent.
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<FinishItem2 xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<floorNr>" + floorNr + "</floorNr>";
		xml += "<buildingId>" + buildingId + "</buildingId>";
		xml += "<slotId>" + slotId + "</slotId>";
		xml += "</FinishItem2>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		// A failed post copies its code and message onto the task and returns early, leaving value
		// unset.
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "FinishItem2Result");
		// A reply without a FinishItem2Result element is reported as -500 with a fixed message and
		// is not passed to PlayerStatus.parse.
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
