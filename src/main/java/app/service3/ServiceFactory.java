package app.service3;

import c.a.a.a.markup.MarkupParser;
import app.worker.StringResult;
import app.service.request3.ItemInstancesRequest;

public final class ServiceFactory {

	static String itemsUrl = "http://live.api.example/items.asmx";
	static String bannerBaseUrl = "http://banners.cdn.example/live/";
	static String baseUrl = "http://live.api.example/";
	
	public static StringResult createItemInstancesRequest(String paramString1, String paramString2)
	{
		StringResult localStringResult = new StringResult();
		ItemInstancesRequest localItemInstancesRequest = new ItemInstancesRequest(itemsUrl, baseUrl, AppState.sessionId, paramString1, paramString2);
		localStringResult.setListener(localItemInstancesRequest);
		return localStringResult;
	}

	public static MarkupParser parseSoapBody(String paramString)
	{
		MarkupParser localXmlParser1 = new MarkupParser(paramString);
		MarkupParser localXmlParser2;

		if(localXmlParser1.parseNext() == true)
		{
			localXmlParser2 = localXmlParser1.getChild();
		}
		else
		{
			localXmlParser2 = null;
		}
		return localXmlParser2;
	}

	public static String bannerImageUrl(String b)
	{
		return bannerBaseUrl +b+".png";
	}
	
	
	
	
}
