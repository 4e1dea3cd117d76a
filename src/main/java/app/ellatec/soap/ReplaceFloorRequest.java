/*
 * Posts the ReplaceFloor SOAP call, which sends a type id for a floor and building together with a
 * pet id and pet name. It then stores the decoded reply or an error in the QueuedObjectTask handed
 * to onDone. Only petName goes through escapeXml; the session id and numbers are concatenated
 * directly. The constructor just records all eight arguments.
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

public final class ReplaceFloorRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int typeId;
	public int floorNr;
	public int buildingId;
	public int petId;
	public String petName;

	public ReplaceFloorRequest(String serviceUrl, String namespace, String sessionId, int typeId, int floorNr, int buildingId, int petId, String petName)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.typeId = typeId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.petId = petId;
		this.petName = petName;
	}

	// Escapes markup characters of user-entered text; null stays null
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// & is replaced first so entities from the later replacements stay intact: "x&y>" becomes
		// "x&amp;y&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<ReplaceFloor xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// After the session id, the parameters are written in the order typeId, floorNr,
		// buildingId, petId, petName.
		content += "<typeId>" + typeId + "</typeId>";
		content += "<floorNr>" + floorNr + "</floorNr>";
		content += "<buildingId>" + buildingId + "</buildingId>";
		content += "<petId>" + petId + "</petId>";
		// If petName is null, the body holds <petName>null</petName>, because concatenating a null
		// reference yields the text null.
		content += "<petName>" + escapeXml(petName) + "</petName>";
		content += "</ReplaceFloor>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		if (!httpTask.isReady())
		{
			// A transport failure keeps the HTTP code and message and stops before any parsing.
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "ReplaceFloorResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
