/*
 * Sends a BuyJukeboxSong SOAP call for one song id and stores the player state from the reply in
 * the completing ObjectResult. An HTTP failure copies the web result's code and message, and a
 * reply lacking a BuyJukeboxSongResult element yields -500. When the element is found,
 * PlayerState.fromXml parses its child before the result is marked running.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

public final class BuyJukeboxSongRequest implements CompletionListener
{
	public BuyJukeboxSongRequest(String url, String namespace, String sessionID, int songID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.songID = songID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		// Any task type other than ObjectResult fails this cast with ClassCastException.
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BuyJukeboxSong xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<songId>" + songID + "</songId>";
		request += "</BuyJukeboxSong>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BuyJukeboxSongResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int songID;

	private String url;
	private String namespace;
}
