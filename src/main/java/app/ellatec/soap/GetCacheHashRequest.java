/*
 * Requests GetCacheHash for the stored clientVersion once the observed task completes. It writes
 * the post's error or the long parsed from GetCacheHashResult into that task, and unlike the
 * session calls it sends no sessionId.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedLongTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/** Soap wrapper for the call GetCacheHash(clientVersion);
  * the result is parsed as a long.
  */

public final class GetCacheHashRequest implements TaskListener
{
	private String url;
	private String namespace;

	public int clientVersion;


	public GetCacheHashRequest(String url, String namespace,
			int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;

		this.clientVersion = clientVersion;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// Requires a QueuedLongTask because the result is parsed with Long.parseLong, so values
		// beyond the int range, such as 5000000000, are still accepted.
		QueuedLongTask task = (QueuedLongTask) result;
		String xml = SoapEnvelope.prefix + "<GetCacheHash xmlns=\""
				+ namespace + "\">";
		// For clientVersion 42 this produces <clientVersion>42</clientVersion>.
		xml += "<clientVersion>" + clientVersion + "</clientVersion>";
		xml += "</GetCacheHash>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "GetCacheHashResult");
		// Here -500 means the reply was parsed but has no GetCacheHashResult element.
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = Long.parseLong(parser.getContent());
		task.markReady();
	}

}
