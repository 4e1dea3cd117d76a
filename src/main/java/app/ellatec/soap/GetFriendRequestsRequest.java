/*
 * When the observed task completes, sends GetFriendRequests with only the sessionId. It then
 * stores on that task either the post's error or the records NestedRecordParser builds from the
 * result's child.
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

/** Soap wrapper for the call GetFriendRequests(sessionID);
  * the result is parsed by NestedRecordParser.
  */

public final class GetFriendRequestsRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;


	public GetFriendRequestsRequest(String url, String namespace,
			String sessionId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// A QueuedObjectArrayTask is expected here, since its value receives the output of
		// parseNestedRecords.
		QueuedObjectArrayTask task = (QueuedObjectArrayTask) result;
		String xml = SoapEnvelope.prefix + "<GetFriendRequests xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "</GetFriendRequests>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		// If the reply has no GetFriendRequestsResult element, the task gets -500 and no parsing
		// is attempted.
		parser = XmlParser.findElement(parser, "GetFriendRequestsResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The child of the result element is parsed, not the element itself.
		task.value = NestedRecordParser.parseNestedRecords(parser.getChild());
		task.markReady();
	}

}
