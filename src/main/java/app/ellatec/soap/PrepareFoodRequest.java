/*
 * Posts the PrepareFood2 SOAP call, which names a stove by floor number, building id and stove
 * number within a session. It stores the decoded reply or an error in the QueuedObjectTask handed
 * to onDone. The arguments stay public, so onDone sends whatever values they hold when it runs.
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

public final class PrepareFoodRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;

	public PrepareFoodRequest(String serviceUrl, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<PrepareFood2 xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// The three location numbers are written as decimal text, in this fixed order, after the
		// session id.
		content += "<floorNr>" + floorNr + "</floorNr>";
		content += "<buildingId>" + buildingId + "</buildingId>";
		content += "<stoveNr>" + stoveNr + "</stoveNr>";
		content += "</PrepareFood2>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		// The expected reply element is the request name with Result appended; without it the task
		// gets -500.
		xml = XmlParser.findElement(xml, "PrepareFood2Result");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
