package app.banner3;

import android.content.Context;

import app.font.Effects;
import app.online.client.core.font.FontLoader;
import app.font.Screen;
import app.zenrivel.FrameTimer;
import c.a.a.a.http.GetTask;
import c.a.a.a.markup.MarkupParser;
import app.mathutil.Lcg48Random;
import app.worker.ByteArrayResult;
import app.worker.CompletionListener;
import app.worker.StringResult;
import app.service3.ServiceFactory;

import dk.torlatro.android.PMActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a randomly chosen advertising banner on a 1280x752 screen.
 * 
 * <p>The banner list and the banner image are requested from the service;
 * downloaded images are cached in the application's files. An animated
 * grid is drawn until an image has been loaded.</p>
 */
public final class BannerManager {

	/**
	 * Touch input indicator; set to {@code true} when a click or tap is
	 * detected on the visible advertisement image.
	 */
	public static boolean clicked;
	private static ByteArrayResult downloadTask;
	private static StringResult listRequest;
	private static Banner[] banners;
	private static Banner currentBanner;
	
	/**
	 * Background colour of the advertising panel.
	 */
	public static int backgroundColor = 0x000000;
	
	public static int borderColor = 0x0f6d39;
	
	public static int cellColor = 0x09823f;
	
	public static int selectColor = 0x009c49;
	
	private static boolean loaded;
	private static boolean pressed;
	private static int stage;
	private static int imageHandle;
	private static int offsetX;
	private static int offsetY;
	private static int imageWidth;
	private static int imageHeight;
	private static int closeHandle;
	private static int closeWidth;
	private static int closeHeight;
	private static int closeInsetX;
	private static int closeInsetY;
	private static int closeX;
	private static int closeY;
	private static int selectedCol;
	private static int selectedRow;
	private static int prevCol;
	private static int prevRow;
	private static int frameTimer;
	private static boolean useLocalBanners = false;
	private static String sampleBanners = "<Banners><Banner><BannerImage>4c34bc91-d059-48d8-904b-90f8de05bb3f</BannerImage><BannerName>BannerName</BannerName><URL>http://www.google.com</URL><CreatorId>0</CreatorId></Banner></Banners>";
	private static int retries;
	public static int gridSize = 3;
	public static int cellSize = Math.min(1280, 752) / 40;
	public static int cellGap = Math.min(1280, 752) / 70;
	private static int timeBudget;
	
	/**
	 * Update the banner requests and report the outcome.
	 * 
	 * <p>Returns {@code null} while the banner is still being shown. Once the
	 * close button was pressed, no banner is available, the time budget is
	 * spent, the retries are exhausted or the banner was clicked, returns the
	 * banner's URL if it was clicked and the URL is longer than 5 characters;
	 * or an empty string otherwise.</p>
	 * 
	 * @return {@code null}, an empty string or the URL associated with the visible banner
	 */
	public static String getBannerUrl() {
		String url = null;
		update:
		if(pressed == false)
		{
			if((banners == null) || banners.length != 0)
			{
				if(timeBudget >= 0)
				{
					if(listRequest != null)
					{
						timeBudget -= FrameTimer.getEstimate() >> 16;
						if(listRequest.isReady())
						{
							if(listRequest.isRunning())
							{
								MarkupParser mp =  ServiceFactory.parseSoapBody(listRequest.value);
								banners = Banner.parseBanners(mp);
								if(banners.length > 0)
								{
									Lcg48Random.seed = FrameTimer.getEstimate();
									Banner b = banners[Lcg48Random.nextByte() % banners.length];
									showBanner(b);
								}
								listRequest = null;
								retries = 4;
							}
							else if(retries-- >= 0)
							{
								listRequest.start5();
							}
							else {
								
								break update;
							}
						}
					}
					if(downloadTask != null)
					{
						timeBudget -= FrameTimer.getEstimate() >> 16;
						if(downloadTask.isReady())
						{
							if(downloadTask.isRunning())
							{
								currentBanner.imageData = downloadTask.value;
								showBanner(currentBanner);
								downloadTask = null;
							}
							else if(retries-- >= 0)
							{
								downloadTask.start5();
							}
							else {
								
								break update;
							}
						}
					}
					if(clicked == false || currentBanner == null)
					{
						// still showing
						return url;
					}
				}
			}
		}
		if(clicked == true && currentBanner.url != null && currentBanner.url.length() > 5)
		{
			url = currentBanner.url;
		}
		else
		{
			url = "";
		}
		return url;
	}
	
	/**
	 * Release the banner image and forget the banner list.
	 */
  	public static void reset() {
		Effects.release(imageHandle);
		listRequest = null;
		banners = null;
	}

  	/**
  	 * Draw the currently visible advertising banner image over the whole
  	 * screen, or the animated grid while no image is loaded.
  	 */
	public static void draw(int x, int y)
	{
		if(loaded == true)
		{
			Screen.setColorRgb(backgroundColor);
			Screen.fillRect(0, 0, 1280, 752);
			
			int w = Effects.getWidth(imageHandle);
			int h = Effects.getHeight(imageHandle);
			// fit into 90% of the screen
			float scale = Math.min(1152.0f / w, 676.8f / h);
			if(closeHandle >= 0)
			{
				float s = (1280.0f - w * scale);
				if(s < closeWidth)
				{
					s = (1280 - closeWidth) / (float) w;
					scale = s;
				}
				s = (752.0f - h * scale);
				if(s < closeHeight)
				{
					s = (752 - closeHeight) / (float) h;
					scale = s;
				}
			}
			imageWidth = (int)(w * scale);
			imageHeight = (int)(h * scale);
			offsetX = (1280 - imageWidth) / 2;
			offsetY = (752 - imageHeight) / 2;
			Effects.drawScaled(imageHandle, offsetX, offsetY, false, 0, 255, (int)(scale * 0x10000), (int)(scale * 0x10000));
			if(closeHandle >= 0)
			{
				closeX = offsetX + imageWidth - closeInsetX;
				closeY = offsetY - closeInsetY;
				Effects.setPosition(closeHandle, closeX + closeWidth / 2, closeY + closeHeight / 2);
			}
		}
		else {
			
			drawGrid(0, 0);
		}
	}
	
	/**
	 * Initialize the advertising banner and request the banner list.
	 * 
	 * @param localeName the locale whose banners are requested
	 * @param screenFormat the item name of the banner list to request
	 */
	public static void init(int x, int y, int screenResolution, String localeName, String screenFormat) {
		
		timeBudget = 5000;
		
		frameTimer = 0;
		loaded = pressed = false;
		stage = 1;
		// image slots of the banner and of its close button
		imageHandle = 7385;
		closeHandle = 4677;
		currentBanner = null;
		clicked = false;
		retries = 4;
		downloadTask = null;
		listRequest = null;
		offsetX = offsetY = 5000;
		closeWidth = Effects.getWidth(4677);
		closeHeight = Effects.getHeight(4677);
		closeInsetX = Effects.getInsetX(4677);
		closeInsetY = Effects.getInsetY(4677);
		if(useLocalBanners == true)
		{
			MarkupParser xml = ServiceFactory.parseSoapBody(sampleBanners);
			banners = Banner.parseBanners(xml);
		}
		if(banners == null)
		{
			String query = "<propertyConditions><ItemPropertyCondition><PropertyName>Locale</PropertyName><Condition>Equal</Condition><PropertyValue>" + localeName + "</PropertyValue></ItemPropertyCondition></propertyConditions>";
			StringResult result = ServiceFactory.createItemInstancesRequest(screenFormat, query);
			listRequest = result;
			result.start5();
		}
		else
		{
			if(banners.length > 0)
			{
				Banner b = banners[Lcg48Random.nextByte() % banners.length];
				showBanner(b);
			}
		}
	}

	private static void showBanner(Banner b)
	{
		// see if we have it cached
		if(FileStore.fileExists(b.imageName) == true)
		{
			b.imageData = FileStore.readFile(b.imageName);
		}
		if(b.imageData == null)
		{
			String url = ServiceFactory.bannerImageUrl(b.imageName);
			ByteArrayResult task = new ByteArrayResult();
			CompletionListener req = new GetTask(url, null);
			task.setListener(req);
			downloadTask = task;
			task.start5();
		}
		else
		{
			Effects.release(imageHandle);
			FontLoader.load(imageHandle, b.imageData);
			loaded = true;
			if(FileStore.fileExists(b.imageName) == false)
			{
				String filename = b.imageName;
				byte[] data = b.imageData;
				try
				{
					FileOutputStream fos = PMActivity.instance.openFileOutput(filename, Context.MODE_PRIVATE);
					try
					{
						fos.write(data);
					}
					finally
					{
						fos.close();
					}
				}
				catch(IOException e) {
					PMActivity.instance.deleteFile(filename);
				}
			}
		}
		currentBanner = b;
	}

	private static void drawGrid(int x, int y) {
		Screen.setColorRgb(backgroundColor);
		Screen.fillRect(0, 0, 1280, 752);
		int dox = 0;
		int doy = 0;
		Screen.setColorRgb(0x2b6e30);
		int left = (1280 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;
		int top = (752 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;
		for(int r = 0; r < gridSize; r++)
		{
			for(int c = 0; c < gridSize; c++)
			{
				if(c != selectedCol || r != selectedRow)
				{
					Screen.fillRect(x + left + (cellSize + cellGap) * c, y + top + (cellSize + cellGap) * r, cellSize, cellSize);
				}
			}
		}
		frameTimer += FrameTimer.getEstimate() >> 16;
		if(frameTimer > 100)
		{
			frameTimer -= 100;
			// move the gap one cell, never straight back
			int dir = Lcg48Random.nextByte() & 3;
			if(dir == 0 && selectedCol > 0 && (prevRow != selectedRow || prevCol != selectedCol - 1))
			{
				dox = -1;
			}
			else if(dir == 1 && selectedCol < gridSize - 1 && (prevRow != selectedRow || prevCol != selectedCol + 1))
			{
				dox = 1;
			}
			else if(dir == 2 && selectedRow > 0 && (prevCol != selectedCol || prevRow != selectedRow - 1))
			{
				doy = -1;
			}
			else if(dir == 3 && selectedRow < gridSize - 1 && (prevCol != selectedCol || prevRow != selectedRow + 1))
			{
				doy = 1;
			}
			if(dox != 0 || doy != 0)
			{
				prevCol = selectedCol;
				prevRow = selectedRow;
				selectedCol += dox;
				selectedRow += doy;
			}
		}
	}

	/**
	 * Handle a click or tap: a tap on the close button marks the banner as
	 * closed, a tap on the visible advertising image marks it as clicked.
	 */
	public static void handleTouch(int x, int y)
	{
		if(currentBanner != null) {
		
			if(closeHandle >= 0 && x >= closeX + closeInsetX - closeWidth && x <= closeX + closeInsetX + closeWidth && y >= closeY + closeInsetY - closeHeight && y <= closeY + closeInsetY + closeHeight)
			{
				pressed = true;
			}
			else if(x >= offsetX && y >= offsetY && x <= offsetX + imageWidth && y <= offsetY + imageHeight)
			{
				clicked = true;
			}
		}
	}

	
}
