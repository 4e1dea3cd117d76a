/*
 * Sends GetFriendsListSorted with sessionId and an orderBy code once the observed task completes.
 * That task is then filled with the post's error or with the records NestedRecordParser reads from
 * the result's child.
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

/** Soap wrapper for the call GetFriendsListSorted(sessionID, orderBy);
  * the result is parsed by NestedRecordParser.
  */

public final class GetFriendsListSortedRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	/**
	 * This class passes orderBy through unchanged and does not check its value.
	 */
	public int orderBy;


	public GetFriendsListSortedRequest(String url, String namespace,
			String sessionId, int orderBy)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.orderBy = orderBy;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectArrayTask task = (QueuedObjectArrayTask) result;
		String xml = SoapEnvelope.prefix + "<GetFriendsListSorted xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		// orderBy 2, for instance, is sent as <orderBy>2</orderBy>.
		xml += "<orderBy>" + orderBy + "</orderBy>";
		xml += "</GetFriendsListSorted>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		// On a failed post, the HTTP code and message are forwarded and the method returns before
		// any XML parsing.
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "GetFriendsListSortedResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = NestedRecordParser.parseNestedRecords(parser.getChild());
		// markReady is called only on the success path, after value is assigned.
		task.markReady();
	}

}
