/*
 * Sends a BundleBuildGuests SOAP call listing guest types and guest ids, and stores the returned
 * player state in the completing ObjectResult. The two arrays become separate types and guestIDs
 * lists of int elements. After the HTTP post, a failed web result's code and message are copied, a
 * missing BundleBuildGuestsResult element gives -500, and otherwise the parsed PlayerState is
 * stored and the result is marked running.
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

public final class BundleBuildGuestsRequest implements CompletionListener
{
	public BundleBuildGuestsRequest(String url, String namespace, String sessionID, int[] types, int[] guestIDs)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.types = types;
		this.guestIDs = guestIDs;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BundleBuildGuests xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<types>";

		// Each value becomes one int element, in order; an empty array gives an empty types
		// element, and a null array throws NullPointerException.
		for (int typeNr = 0; typeNr < types.length; typeNr++)
		request += "<int>" + types[typeNr] + "</int>";
		
		request += "</types>";
		request += "<guestIDs>";

		// guestIDs is written independently of types, so entries pair up by position only if the
		// caller passes arrays in matching order.
		for (int guestNr = 0; guestNr < guestIDs.length; guestNr++)
		request += "<int>" + guestIDs[guestNr] + "</int>";

		request += "</guestIDs>";
		request += "</BundleBuildGuests>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BundleBuildGuestsResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int[] types;
	public int[] guestIDs;

	private String url;
	private String namespace;
}
