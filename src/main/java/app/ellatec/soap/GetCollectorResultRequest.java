/*
 * Posts a GetCollectorResult SOAP call with sessionId and the winRequest flag when the observed
 * task completes. It then places either the post's error or the int from GetCollectorResultResult
 * on that task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/** Soap wrapper for the call GetCollectorResult(sessionID, winRequest);
  * the result is parsed as an int.
  */

public final class GetCollectorResultRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public boolean winRequest;


	public GetCollectorResultRequest(String url, String namespace, String sessionId,
			boolean winRequest)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.winRequest = winRequest;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedIntTask task = (QueuedIntTask) result;
		String xml = SoapEnvelope.prefix + "<GetCollectorResult xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		// winRequest is emitted as true or false, for example <winRequest>true</winRequest>.
		xml += "<winRequest>" + winRequest + "</winRequest>";
		xml += "</GetCollectorResult>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		// The element looked for is the operation name plus Result, which here gives
		// GetCollectorResultResult.
		parser = XmlParser.findElement(parser, "GetCollectorResultResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The element's text content, not a child element, is parsed, so any non-numeric content
		// makes Integer.parseInt throw NumberFormatException.
		task.value = Integer.parseInt(parser.getContent());
		task.markReady();
	}

}
