/*
 * Builds item requests and banner image URLs from fixed service addresses, and unwraps SOAP
 * bodies. createItemInstancesRequest reads AppState.sessionId when it is called, so sign-in must
 * finish first.
 */
package app.service3;

import c.a.a.a.markup.MarkupParser;
import app.worker.StringResult;
import app.service.request3.ItemInstancesRequest;

public final class ServiceFactory {

	static String itemsUrl = "http://live.api.example/items.asmx";
	static String bannerBaseUrl = "http://banners.cdn.example/live/";
	static String baseUrl = "http://live.api.example/";
	
	public static StringResult createItemInstancesRequest(String itemName, String conditions)
	{
		StringResult task = new StringResult();
		ItemInstancesRequest request = new ItemInstancesRequest(itemsUrl, baseUrl, AppState.sessionId, itemName, conditions);
		task.setListener(request);
		return task;
	}

	public static MarkupParser parseSoapBody(String xml)
	{
		MarkupParser parser = new MarkupParser(xml);
		MarkupParser child;

		// Returns the first child of the first parsed element, or null when nothing parses.
		if(parser.parseNext() == true)
		{
			child = parser.getChild();
		}
		else
		{
			child = null;
		}
		return child;
	}

	public static String bannerImageUrl(String imageName)
	{
		// Example: image name abc gives bannerBaseUrl followed by abc.png.
		return bannerBaseUrl +imageName+".png";
	}
	
	
	
	
}
