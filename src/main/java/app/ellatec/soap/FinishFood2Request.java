/*
 * Builds a FinishFood2 SOAP body from four stored fields when onDone fires, and posts it. The
 * listened-to task is then filled with an error or with a PlayerStatus parsed from the
 * FinishFood2Result element.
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

/** Soap wrapper for the call FinishFood2(sessionID, floorNr, buildingId, stoveNr);
  * the result is parsed as a PlayerStatus.
  */

public final class FinishFood2Request implements TaskListener
{
	private String url;
	private String namespace;

	/**
	 * All four request fields are public and are read at send time, so edits made after
	 * construction reach the request.
	 */
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;


	public FinishFood2Request(String url, String namespace, String sessionId,
			int floorNr, int buildingId, int stoveNr)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<FinishFood2 xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		// Child elements follow the order floorNr, buildingId, stoveNr. For floorNr 3, buildingId
		// 5 and stoveNr 1 the body reads
		// <floorNr>3</floorNr><buildingId>5</buildingId><stoveNr>1</stoveNr>.
		xml += "<floorNr>" + floorNr + "</floorNr>";
		xml += "<buildingId>" + buildingId + "</buildingId>";
		xml += "<stoveNr>" + stoveNr + "</stoveNr>";
		xml += "</FinishFood2>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "FinishFood2Result");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
