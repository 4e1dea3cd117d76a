/*
 * Shows one randomly chosen banner image and reports whether it was clicked, closed or given up
 * on. start resets the shared static state and either requests the banner list over the network or
 * reuses the list already held. getBannerUrl is polled repeatedly to advance the pending list
 * request and image download. draw renders the image with a close button, or the animated grid
 * while no image is loaded. handleClick records hits, which getBannerUrl then turns into a result.
 * loadBanner joins the stages: it turns cached or downloaded bytes into a texture and remembers
 * the banner shown.
 */
package app.banner2;

import android.content.Context;

import app.evtanex.LcgRandom;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.graphics.TextureLoader;
import app.net.ImageDownloadListener;
import app.service2.ServiceClient;
import app.task.BytesTask;
import app.task.StringTask;
import app.timing.FrameTimer;
import app.xml.XmlParser;

import dk.torlatro.android.PMActivity;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BannerRotator
{
  private static int prevRow;

  public static int clearColor = 0x000000;
  public static int accentColor = 0x0F6D39;
  public static int highlightColor = 0x09823F;

  private static int closeX;
  private static int closeY;

  private static int closeOffsetX;
  private static int closeOffsetY;

  private static int scaledWidth;
  private static int scaledHeight;

  private static int closeWidth;
  private static int closeHeight;

  private static int offsetX;
  private static int offsetY;

  public static int tickInterval = 40009;
  /**
   * Shared by the list request and the image download; start sets it to 4, and it is set to 4
   * again once the list arrives.
   */
  private static int retries;

  /**
   * Starts at 5000 and drops by the shifted frame step for each pending task on each poll; once it
   * is negative, getBannerUrl stops waiting.
   */
  private static int timeout;
  private static int frameTimer;

  private static int bannerState;
  private static int imageId;
  
  private static StringTask bannerListRequest;
  private static BytesTask imageDownload;
  
  private static Banner[] banners;
  private static Banner currentBanner;

  private static boolean dismissed;
  private static boolean imageReady;

  private static int closeButtonId;

  private static int selectedCol;
  private static int selectedRow;
  private static int prevCol;

  public static int gridSize = 3;
  public static boolean clicked;
  /**
   * On the fixed 960 by 540 screen this is 540 / 40 = 13, and the gap below is 540 / 70 = 7.
   */
  public static int cellSize = Math.min(960, 540) / 40;
  public static int cellGap = Math.min(960, 540) / 70;

  private static boolean useSampleData = false;

  private static String sampleBannerXml =
      "<Banners>"
      + "<Banner>"
      + "<BannerImage>"
      + "4c34bc91-d059-48d8-904b-90f8de05bb3f"
      + "</BannerImage>"
      + "<BannerName>"
      + "BannerName"
      + "</BannerName>"
      + "<URL>"
      + "http://www.google.com"
      + "</URL>"
      + "<CreatorId>0</CreatorId>"
      + "</Banner>"
      + "</Banners>";

  //returns null while the banner is still in use, "" when done without a link, else the clicked link
  public static String getBannerUrl()
  {
    // Stays true when the wait ends early (dismissed, empty list, timeout or too many failures),
    // so a result is returned even without a click.
    boolean hasResult = true;

    update:
    if (!dismissed &&
        (banners == null || banners.length != 0) &&
        timeout >= 0)
    {
      if (bannerListRequest != null)
      {
        // The frame step is shifted right by 16 bits; a step of 0x100000 takes 16 off.
        timeout -= FrameTimer.getStep() >> 16;
        //check if running http request is finished
        if (bannerListRequest.isFinished())
        {
          if (bannerListRequest.isSucceeded())
          {
            XmlParser bannersXml = ServiceClient.parseXmlDocument(bannerListRequest.value);

            banners = Banner.parseBanners(bannersXml);

            if (banners.length > 0)
            {
              // Reseeds from the frame step, so the random pick depends on when the list arrived.
              LcgRandom.seed = FrameTimer.getStep();
              loadBanner(banners[LcgRandom.nextByte() % banners.length]);
            }

            bannerListRequest = null;
            retries = 4;
          }
          else
          {
            //error
            if (retries-- < 0)
            {
              break update;
            }
            else
            {
              bannerListRequest.start3();
            }
          }
        }
      }

      if (imageDownload != null)
      {
        timeout -= FrameTimer.getStep() >> 16;

        if (imageDownload.isFinished())
        {
          if (imageDownload.isSucceeded())
          {
            // The bytes are stored on the banner first, so the second loadBanner call finds
            // imageData and builds the texture instead of downloading again.
            currentBanner.imageData = imageDownload.value;
            loadBanner(currentBanner);
            imageDownload = null;
          }
          else
          {
            //error
            if (retries-- < 0)
            {
              break update;
            }
            else
            {
              imageDownload.start3();
            }
          }
        }
      }

      // While waiting, a result exists only once the shown banner has been clicked; otherwise null
      // is returned.
      hasResult = clicked && currentBanner != null;
    }

    String url = null;

    if (hasResult)
    {
      if (clicked && BannerRotator.currentBanner != null)
      {
        if (BannerRotator.currentBanner.url != null)
        {
          // Links of five characters or fewer count as none, so a click on such a banner yields
          // the empty string.
          if (BannerRotator.currentBanner.url.length() > 5)
          {
            url = BannerRotator.currentBanner.url;
          }
        }
      }

      if (url == null)
        url = "";
    }

    return url;
  }

  public static void reset()
  {
    Effects.releaseImage(imageId);

    //http requests
    bannerListRequest = null;

    //banners themselves
    banners = null;
  }

  public static void draw(int originX, int originY)
  {
    // Until a texture is loaded, the animated grid stands in for the banner.
    if (!imageReady)
    {
      drawGrid(0, 0);
      return;
    }

    TextRenderer.setColor(clearColor);
    TextRenderer.fillRect(0, 0, 960, 540);

    int imageWidth = Effects.getWidth(imageId);
    int imageHeight = Effects.getHeight(imageId);

    //fit into 90% of the screen
    float scale = Math.min(864f / imageWidth, 486f / imageHeight);

    // Shrinks the image further so the free margin fits the close button. For example, a 1000 by
    // 500 image first gets 0.864 and leaves 96 across; with a button 120 wide, the scale drops to
    // 840 / 1000 = 0.84.
    if (closeButtonId >= 0)
    {
      if (960 - imageWidth * scale < closeWidth)
        scale = (960 - closeWidth) / (float)imageWidth;
      if (540 - imageHeight * scale < closeHeight)
        scale = (540 - closeHeight) / (float)imageHeight;
    }

    scaledWidth = (int)(imageWidth * scale);
    scaledHeight = (int)(imageHeight * scale);

    offsetX = (960 - scaledWidth) / 2;
    offsetY = (540 - scaledHeight) / 2;

    // The scale is passed multiplied by 65536, so 0.84 becomes 55050.
    Effects.drawScaled(imageId, offsetX + 0, offsetY + 0, false, 0, 255,
        (int)(65536f * scale), (int)(65536f * scale));

    if (closeButtonId >= 0)
    {
      // Places the button so that closeX plus closeOffsetX is the image's right edge and closeY
      // plus closeOffsetY is its top edge; handleClick relies on these sums.
      closeX = offsetX + 0 + scaledWidth - closeOffsetX;
      closeY = offsetY + 0 - + closeOffsetY;

      Effects.moveTo(closeButtonId, closeX + closeWidth / 2, closeY + closeHeight / 2);
    }
  }

  public static void start(int x, int y, int height, String str, String itemName)
  {
    //Banners
    timeout = 5000;
    frameTimer = 0;
    imageReady = false;

    dismissed = false;
    
    bannerState = 1;
    imageId = 7385;
    closeButtonId = 4677;

    currentBanner = null;
    clicked = false;

    retries = 4;

    imageDownload = null;
    bannerListRequest = null;

    //close button
    offsetX = 5000;
    offsetY = 5000;

    // The close button's size and offsets are read once per start and reused by draw and
    // handleClick.
    closeWidth = Effects.getWidth(4677);
    closeHeight = Effects.getHeight(4677);

    closeOffsetX = Effects.getOffsetX(4677);
    closeOffsetY = Effects.getOffsetY(4677);

    if (useSampleData)
    {
      //parse banners from xml directly (instead of fetching from web)
      banners = Banner.parseBanners(ServiceClient.parseXmlDocument(sampleBannerXml));
    }

    // A list kept from an earlier start, or the sample, is reused without a request; reset clears
    // it.
    if (banners == null)
    {
      // Asks for items whose Locale property equals str; getBannerUrl polls this request until it
      // finishes.
      bannerListRequest = ServiceClient.selectItemInstances(itemName,
          "<propertyConditions>"
          + "<ItemPropertyCondition>"
          + "<PropertyName>Locale</PropertyName>"
          + "<Condition>Equal</Condition>"
          + "<PropertyValue>"
          + str
          + "</PropertyValue>"
          + "</ItemPropertyCondition>"
          + "</propertyConditions>");

      bannerListRequest.start3();
    }
    else
    {
      if (banners.length > 0)
      {
        loadBanner(banners[LcgRandom.nextByte() % banners.length]);
      }
    }
  }

  private static void loadBanner(Banner banner)
  {
    // A cached copy wins; if the file exists but cannot be read, imageData stays null and the
    // image is downloaded.
    if (FileStore.fileExists(banner.imageName))
    {
      banner.imageData = FileStore.readFile(banner.imageName);
    }

    if (banner.imageData == null)
    {
      String url = ServiceClient.bannerUrl(banner.imageName);

      BytesTask imageTask = new BytesTask();
      imageTask.setListener(new ImageDownloadListener(url, null));

      // getBannerUrl polls this task and calls loadBanner again with the bytes once it succeeds.
      imageDownload = imageTask;

      imageTask.start3();
    }
    else
    {
      Effects.releaseImage(imageId);
      TextureLoader.load(imageId, banner.imageData);
      imageReady = true;

      if (!FileStore.fileExists(banner.imageName))
      {
        //write image to storage to use again in later executions
        String fileName = banner.imageName;
        byte[] data = banner.imageData;

        try
        {
          // Private mode replaces any file of that name; on a write failure the partial file is
          // deleted, so fileExists does not report a truncated image later.
          FileOutputStream fos = PMActivity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
          try
          {
            fos.write(data);
          }
          finally
          {
            fos.close();
          }
        }
        catch (IOException e)
        {
          //not cached, the image is downloaded again next time
          PMActivity.instance.deleteFile(fileName);
        }
      }
    }

    // Set in both branches, so a finished download knows which banner to fill.
    currentBanner = banner;
  }

  public static void drawGrid(int originX, int originY)
  {
    TextRenderer.setColor(clearColor);
    TextRenderer.fillRect(0, 0, 960, 540);

    int x;
    int y;

    TextRenderer.setColor(0x2B6E30);

    // Centres the grid: 3 cells of 13 and 2 gaps of 7 span 53, so x = (960 - 53) / 2 = 453 and y =
    // 243.
    x = (960 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;
    y = (540 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;

    for (int row = 0; row < gridSize; row++)
    {
      for (int col = 0; col < gridSize; col++)
      {
        // The selected cell is left out, which draws a moving hole.
        if (col == selectedCol && row == selectedRow)
          continue;

        TextRenderer.fillRect(
            originX + x + (cellSize + cellGap) * col,
            originY + y + (cellSize + cellGap) * row,
            cellSize,
            cellSize);
      }
    }

    frameTimer += FrameTimer.getStep() >> 16;

    // Every 100 accumulated units the hole tries one step; subtracting instead of zeroing keeps
    // the overshoot for the next step.
    if (frameTimer > 100)
    {
      frameTimer -= 100;

      // A random direction is taken only if it stays on the grid and does not return to the
      // previous cell; otherwise the hole stays put this time.
      int d = LcgRandom.nextByte() & 0x3;
      int dirX = 0;
      int dirY = 0;

      if (d == 0 && selectedCol > 0 && !(prevRow == selectedRow && prevCol == (selectedCol - 1)))
        dirX = -1;
      else if (d == 1 && selectedCol < gridSize - 1 && !(prevRow == selectedRow && prevCol == (selectedCol + 1)))
        dirX = 1;
      else if (d == 2 && selectedRow > 0 && !(prevCol == selectedCol && prevRow == (selectedRow - 1)))
        dirY = -1;
      else if (d == 3 && selectedRow < gridSize - 1 && !(prevCol == selectedCol && prevRow == (selectedRow + 1)))
        dirY = 1;

      if (dirX != 0 || dirY != 0)
      {
        prevCol = selectedCol;
        prevRow = selectedRow;

        selectedCol += dirX;
        selectedRow += dirY;
      }
    }
  }

  public static void handleClick(int x, int y)
  {
    if (currentBanner == null)
      return;

    if (closeButtonId >= 0)
    {
      // The hit area spans one button width on either side of the image's right edge and one
      // button height above and below its top edge.
      if (x >= closeX + closeOffsetX - closeWidth &&
          x <= closeX + closeOffsetX + closeWidth &&
          y >= closeY + closeOffsetY - closeHeight &&
          y <= closeY + closeOffsetY + closeHeight)
      {
        dismissed = true;
        return;
      }
    }

    // Checked only after the close button, so a click on the button dismisses instead of counting
    // as a banner click.
    if (x >= offsetX &&
        y >= offsetY &&
        x <= offsetX + scaledWidth &&
        y <= offsetY + scaledHeight)
    {
      clicked = true;
    }
  }
}
