/*
 * Sends GetMessageList with sessionId and a languageId when the observed task completes. It then
 * stores on that task the post's error or a MailMessage parsed from the child of
 * GetMessageListResult.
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

/** Soap wrapper for the call GetMessageList(sessionID, languageID);
  * the result is parsed as a MailMessage.
  */

public final class GetMessageListRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int languageId;


	public GetMessageListRequest(String url, String namespace, String sessionId,
			int languageId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.languageId = languageId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// The result is stored as a single object from MailMessage.parse, so a QueuedObjectTask is
		// required.
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<GetMessageList xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		// languageId is sent as decimal text, for example <languageID>1</languageID>; the element
		// name uses ID while the field uses Id.
		xml += "<languageID>" + languageId + "</languageID>";
		xml += "</GetMessageList>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		// Without a GetMessageListResult element, the task receives -500.
		parser = XmlParser.findElement(parser, "GetMessageListResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = MailMessage.parse(parser.getChild());
		task.markReady();
	}

}
