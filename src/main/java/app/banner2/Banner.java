/*
 * Turns a list element of an XML response into an array of Banner records, one per child element,
 * each filled from its child tags by name. imageData is not set here; the rotator fills it in
 * later. parseBanners reads through an XmlParser, grows a work array as needed and returns it
 * trimmed to the exact count.
 */
package app.banner2;

import app.xml.XmlParser;

public final class Banner
{
  public byte[] imageData;
  /**
   * Used both as the cached file name and as the name part of the image download URL.
   */
  public String imageName;

  public String bannerName;
  public String locale;

  public int recordId;
  public int creatorId;

  public String url;

  public static Banner[] parseBanners(XmlParser bannersXml)
  {
    Banner[] banners;

    if (bannersXml == null)
    {
      // A null parser yields an empty array, not null, so callers can read length directly.
      banners = new Banner[0];

      return banners;
    }

    int count = 0;

    banners = new Banner[10]; //initial length

    while (bannersXml.parseNext())
    {
      //grow the array when full
      if (count == banners.length)
      {
        Banner[] oldBanners = banners;

        // Doubling from 10: the 11th entry grows the array to 20, and the 21st grows it to 40.
        banners = new Banner[oldBanners.length * 2];

        for (int i = 0; i < oldBanners.length; i++)
          banners[i] = oldBanners[i];
      }

      XmlParser bannerXml = bannersXml.getChild();

      //parse banner tag
      Banner banner = null;

      // When an entry has no children, a null slot is still stored, so the result can hold null
      // elements.
      if (bannerXml != null)
      {
        banner = new Banner();

        while (bannerXml.parseNext())
        {
          String name = bannerXml.getName();

          if (name.equals("BannerImage"))
          {
            banner.imageName = bannerXml.getContent();
          }
          else if (name.equals("BannerName"))
          {
            banner.bannerName = bannerXml.getContent();
          }
          else if (name.equals("URL"))
          {
            banner.url = bannerXml.getContent();
          }
          else if (name.equals("Locale"))
          {
            banner.locale = bannerXml.getContent();
          }
          else if (name.equals("RecordId"))
          {
            // Integer.parseInt throws NumberFormatException on non-numeric content, and that
            // exception leaves this method.
            banner.recordId = Integer.parseInt(bannerXml.getContent());
          }
          else if (name.equals("CreatorId"))
          {
            banner.creatorId = Integer.parseInt(bannerXml.getContent());
          }
        }
      }

      banners[count++] = banner;
    }

    //trim unused slots at end
    if (count < banners.length)
    {
      Banner[] oldBanners = banners;

      banners = new Banner[count];

      for (int i = 0; i < count; i++)
        banners[i] = oldBanners[i];
    }

    return banners;
  }
}
