/*
 * Sends GetHighscoreSorted with sessionId, an orderBy code and a maxNr limit when the observed
 * task completes. It then stores on that task either the post's error or the records
 * NestedRecordParser builds from the result's child.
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

/** Soap wrapper for the call GetHighscoreSorted(sessionID, orderBy, maxNr);
  * the result is parsed by NestedRecordParser.
  */

public final class GetHighscoreSortedRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int orderBy;
	/**
	 * Like orderBy, maxNr is sent unchanged; this class applies no limit of its own to the
	 * returned records.
	 */
	public int maxNr;


	public GetHighscoreSortedRequest(String url, String namespace,
			String sessionId, int orderBy, int maxNr)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.orderBy = orderBy;
		this.maxNr = maxNr;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectArrayTask task = (QueuedObjectArrayTask) result;
		String xml = SoapEnvelope.prefix + "<GetHighscoreSorted xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<orderBy>" + orderBy + "</orderBy>";
		// Elements follow the order sessionID, orderBy, maxNr. With orderBy 1 and maxNr 10 the
		// tail reads <orderBy>1</orderBy><maxNr>10</maxNr>.
		xml += "<maxNr>" + maxNr + "</maxNr>";
		xml += "</GetHighscoreSorted>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		// A missing GetHighscoreSortedResult element yields error -500 instead of an empty array.
		parser = XmlParser.findElement(parser, "GetHighscoreSortedResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = NestedRecordParser.parseNestedRecords(parser.getChild());
		task.markReady();
	}

}
