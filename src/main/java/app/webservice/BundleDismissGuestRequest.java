/*
 * Sends a BundleDismissGuest SOAP call for a batch of guest ids and places the returned player
 * state in the completing ObjectResult. The ids go out as a guestIDs list of int elements. The
 * reply is handled like the other request classes in this package: an HTTP failure is copied
 * through, a missing BundleDismissGuestResult element gives -500, and otherwise PlayerState is
 * parsed and the result is marked running.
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

public final class BundleDismissGuestRequest implements CompletionListener
{
	public BundleDismissGuestRequest(String url, String namespace, String sessionID, int[] guestIDs)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.guestIDs = guestIDs;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BundleDismissGuest xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";		
		request += "<guestIDs>";

		// An empty array still sends an empty guestIDs element, and duplicate ids are sent exactly
		// as given.
		for (int guestNr = 0; guestNr < guestIDs.length; guestNr++)
		request += "<int>" + guestIDs[guestNr] + "</int>";

		request += "</guestIDs>";
		request += "</BundleDismissGuest>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BundleDismissGuestResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int[] guestIDs;

	private String url;
	private String namespace;
}
