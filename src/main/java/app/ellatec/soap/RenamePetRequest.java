/*
 * Posts the RenamePet SOAP call naming the pet at a floor and building, and stores the decoded
 * reply or an error in the QueuedObjectTask passed to onDone. The pet name passes through
 * escapeXml before it goes into the body. The session id and the numbers are inserted as they are.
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

public final class RenamePetRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int floorNr;
	public int buildingId;
	public String petName;

	public RenamePetRequest(String serviceUrl, String namespace, String sessionId, int floorNr, int buildingId, String petName)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.petName = petName;
	}

	// Escapes markup characters of user-entered text; null stays null
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// & is replaced first so the entities made by the later replacements are not escaped
		// again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<RenamePet xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<floorNr>" + floorNr + "</floorNr>";
		content += "<buildingId>" + buildingId + "</buildingId>";
		// A null petName comes back null from escapeXml, and string concatenation writes it as the
		// text null, giving <name>null</name>.
		content += "<name>" + escapeXml(petName) + "</name>";
		content += "</RenamePet>";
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
		// A missing result element gives error -500, and the raw reply text is not kept on the
		// task.
		xml = XmlParser.findElement(xml, "RenamePetResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// DecodeText.decode receives the result element's child parser, and whatever it returns
		// becomes the task value.
		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
