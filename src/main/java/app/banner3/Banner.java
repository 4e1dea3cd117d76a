package app.banner3;

import c.a.a.a.markup.MarkupParser;

/**
 * An advertising banner.
 */
public final class Banner {

	/**
	 * The URL (Uniform Resource Locator) associated with this advertising banner.
	 */
	public String url;
	
	/**
	 * The name of the banner.
	 */
	public String name;

	/**
	 * The name of the banner image; also used as its cache file name.
	 */
	public String imageName;
	
	/**
	 * The name of the locale, e.g. {@code EN} for English, for which this
	 * advertising banner was composed.
	 */
	public String locale;
	
	/**
	 * The raw image data of the banner, once loaded.
	 */
	public byte[] imageData;
	
	/**
	 * The unique identifier for this advertising banner.
	 */
	public int recordId;
	
	/**
	 * The unique identifier of the user who created this advertising
	 * banner.
	 */
	public int creatorId;
	
	/**
	 * Parse the content of a list of banners obtained through an API call.
	 * The array will be sized only as large as required to hold all of the
	 * banner objects parsed from the XML.
	 * 
	 * @param xml the XML content corresponding to a list of banners
	 * @return the list of banners parsed from the XML response
	 */
	public static Banner[] parseBanners(MarkupParser xml)
	{
		Banner[] list;
		
		if(xml == null)
		{
			list = new Banner[0];
		}
		else {
			
			int len = 10;
			Banner[] array = new Banner[len];
		
			int count = 0;
		
			while(xml.parseNext() == true)
			{
				if(count == array.length)
				{
					Banner[] newArray = new Banner[array.length * 2];
					for(int i = 0; i < array.length; i++)
						newArray[i] = array[i];
					array = newArray;
				}
				MarkupParser item = xml.getChild();
				Banner b;
				if(item == null)
				{
					b = null;
				}
				else
				{
					b = new Banner();
					while(item.parseNext() == true)
					{
						
						String token = item.getName();
						if(token.equals("BannerImage"))
						{
							b.imageName = item.getContent();
						}
						else if(token.equals("BannerName"))
						{
							b.name = item.getContent();
						}
						else if(token.equals("URL"))
						{
							b.url = item.getContent();
						}
						else if(token.equals("Locale"))
						{
							b.locale = item.getContent();
						}
						else if(token.equals("RecordId"))
						{
							b.recordId = Integer.parseInt(item.getContent());
						}
						else if(token.equals("CreatorId"))
						{
							b.creatorId = Integer.parseInt(item.getContent());
						}
						
					}
				}
				array[count++] = b;
			}
			
			if(count < array.length)
			{
				Banner[] newArray = new Banner[count];
				for(int i = 0; i < count; i++)
					newArray[i] = array[i];
				array = newArray;
			}
			
			list = array;
		}
		
		return list;
	}

	
}
