/*
 * Requests GetLikees for the stored sessionId once the observed task completes. It records on that
 * task either the post's error or the nested records parsed from the child of GetLikeesResult.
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

/** Soap wrapper for the call GetLikees(sessionID);
  * the result is parsed by NestedRecordParser.
  */

public final class GetLikeesRequest implements TaskListener
{
	private String url;
	private String namespace;

	/**
	 * This is the only request field; it is public and read when onDone runs, so it may be changed
	 * after construction.
	 */
	public String sessionId;


	public GetLikeesRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectArrayTask task = (QueuedObjectArrayTask) result;
		String xml = SoapEnvelope.prefix + "<GetLikees xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "</GetLikees>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		// A post that is not ready after finish forwards its code and message and leaves value
		// untouched.
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "GetLikeesResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// value is assigned before markReady is called.
		task.value = NestedRecordParser.parseNestedRecords(parser.getChild());
		task.markReady();
	}

}
