/*
 * Shows one randomly chosen banner full screen and reports whether the user tapped it. start()
 * resets the shared static state, then either parses the bundled list or queues an item query.
 * currentBannerUrl(), polled each frame, advances that query and the image download. draw()
 * computes the geometry that handleTouch() hit-tests against. loadBanner() takes image bytes from
 * the file store, a finished download or a new download, and stores them as a texture. All state
 * is static, so only one banner is handled at a time.
 */
package app.banner;

import app.frame.FrameTimer;
import app.net.http.GetListener;
import app.render.ScreenRenderer;
import app.render.TextureLoader;
import app.render.TextureManager;
import app.service.ServiceClient;
import app.tasks.QueuedByteArrayTask;
import app.tasks.QueuedStringTask;
import app.util.LinearRandom;

import dk.torlatro.android.PMActivity;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BannerRotator {
    /**
     * Set when the close button is tapped. It stops polling in currentBannerUrl, which then
     * returns "" unless ready is also set.
     */
    private static boolean bannerClicked;
    private static int bannerImageId;
    private static int stage;
    /**
     * Set when the banner itself is tapped; it makes currentBannerUrl return that banner's link.
     */
    public static boolean ready;
    private static int bannerX;
    private static int bannerY;
    private static int scaledWidth;
    private static int scaledHeight;
    /**
     * Time left for waiting. It starts at 5000 and each poll cuts it, for each active task, by the
     * frame delay shifted right 16 bits. Below zero, polling stops.
     */
    private static int budget;
    private static int closeButtonId;
    private static int closeOffsetX;
    private static int closeOffsetY;
    private static int closeWidth;
    private static int closeHeight;
    private static int closeX;
    private static int closeY;
    private static Banner current;
    /**
     * Parsed list, kept across start() calls until reset(). An empty array means no banner will
     * show.
     */
    private static Banner[] banners;
    /**
     * Restarts left after failures, shared by the item query and the image download. It is set
     * back to 4 when the query succeeds.
     */
    private static int retries;
    private static QueuedStringTask pendingRequest;
    private static QueuedByteArrayTask loader;
    private static boolean imageReady;
    private static int idleTicks;
    private static int cursorCol;
    private static int cursorRow;
    private static int prevCol;
    private static int prevRow;
    public static int clearColor;
    public static int colorA;
    public static int colorB;
    public static int gridSize;
    public static int cellSize;
    public static int cellGap;
    public static int timeoutMs;
    private static boolean useBundled;
    private static String bundledXml;

    // Returns null while still waiting for the banner; once done, the tapped banner's link or "".
    public static String currentBannerUrl() {
        String url = null;

        boolean pending = false;

        // Nothing advances after a close tap, an empty list or an exhausted budget. In those cases
        // pending stays false, so the method returns "" or the tapped link at once.
        update:
        if (!bannerClicked && (banners == null || banners.length != 0) && budget >= 0) {
            if (pendingRequest != null) {
                budget = budget - (FrameTimer.getCurrentDelay() >> 16);

                if (pendingRequest.isFinished()) {
                    if (pendingRequest.isReady()) {
                        // A reply with no elements parses to an empty array, so no banner is
                        // loaded and the next poll stops waiting.
                        banners = Banner.parseBanners(ServiceClient.parseXml(pendingRequest.value));

                        if (banners.length > 0) {
                            // Reseeds the generator from the frame delay, then picks an index as
                            // nextByte modulo the list length.
                            LinearRandom.seed = FrameTimer.getCurrentDelay();
                            loadBanner(banners[(LinearRandom.nextByte() % banners.length)]);
                        }
                        pendingRequest = null;
                        retries = 4;
                    } else {
                        // Post-decrement: with retries at 4, failures restart the task five times
                        // (checks 4 down to 0), and the sixth failure breaks out and ends the
                        // wait.
                        if (retries-- < 0) {
                            break update;
                        }
                        pendingRequest.start();
                    }
                }
            }

            if (loader != null) {
                budget = budget - (FrameTimer.getCurrentDelay() >> 16);
                if (loader.isFinished()) {
                    if (loader.isReady()) {
                        // Hands the downloaded bytes to the banner and calls loadBanner again,
                        // which now takes the store-and-show branch.
                        current.imageData = loader.value;
                        loadBanner(current);
                        loader = null;
                    } else {
                        if (retries-- < 0) {
                            break update;
                        }
                        loader.start();
                    }
                }
            }



            // Keeps returning null until a banner is current and has been tapped.
            pending = !ready || current == null;
        }

        // Links of five characters or fewer count as none and give "".
        return (pending) ? url : (!ready || current.url == null || current.url.length() <= 5) ? "" : current.url;
    }

    /**
     * Dropping banners makes the next start() query the service again instead of reusing the old
     * list.
     */
    public static void reset() {
        TextureManager.releaseSprite(bannerImageId);
        pendingRequest = null;
        banners = null;
    }

    public static void draw(int originX, int originY) {
        if (imageReady) {
            ScreenRenderer.setColorRgb(clearColor);
            ScreenRenderer.fillRect(0, 0, 480, 320);

            int spriteWidth = TextureManager.getWidth(bannerImageId);
            int spriteHeight = TextureManager.getHeight(bannerImageId);

            // Fits the sprite inside 432 by 288, which is 90% of the 480 by 320 screen, keeping
            // its aspect ratio.
            float scale = Math.min(432.0F / spriteWidth, 288.0F / spriteHeight);

            if (closeButtonId >= 0) {
                // Shrinks further so the margin left over is at least the close button's size.
                // E.g. a 600 by 300 sprite gets 0.72, leaving 48 pixels; a 60-wide button then
                // forces (480 - 60) / 600 = 0.7.
                if (480.0F - spriteWidth * scale < closeWidth) {
                    scale = (float) (480 - closeWidth) / spriteWidth;
                }
                if (320.0F - spriteHeight * scale < closeHeight) {
                    scale = (float) (320 - closeHeight) / spriteHeight;
                }
            }

            scaledWidth = (int) (spriteWidth * scale);
            scaledHeight = (int) (spriteHeight * scale);
            bannerX = (480 - scaledWidth) / 2;
            bannerY = (320 - scaledHeight) / 2;

            // Scale is passed in units of 1/65536 for both axes.
            TextureManager.drawSpriteFull(bannerImageId,
                    bannerX, bannerY,
                    false, 0, 255, (int) (65536.0F * scale), (int) (scale * 65536.0F));

            if (closeButtonId >= 0) {
                // Places the button relative to the banner's top-right corner, shifted by the
                // sprite's offsets.
                closeX = bannerX + scaledWidth - closeOffsetX;
                closeY = bannerY - closeOffsetY;
                TextureManager.drawSprite(closeButtonId, closeX + closeWidth / 2, closeY + closeHeight / 2);
            }
        } else {
            // Until the image is stored, a grid with a moving gap fills the screen instead.
            drawGrid(0, 0);
        }
    }

    public static void start(int screenWidth, int screenHeight, int columns, String locale, String itemId) {
        budget = 5000;
        idleTicks = 0;
        imageReady = false;
        bannerClicked = false;
        stage = 1;
        // Fixed sprite slots. The banner image is stored into the first; the close button's size
        // and offsets are read from the second.
        bannerImageId = 7385;
        closeButtonId = 4677;
        current = null;
        ready = false;
        retries = 4;
        loader = null;
        pendingRequest = null;
        // Puts the banner's tap area off screen until draw() computes the real position.
        bannerX = 5000;
        bannerY = 5000;
        closeWidth = TextureManager.getWidth(closeButtonId);
        closeHeight = TextureManager.getHeight(closeButtonId);
        closeOffsetX = TextureManager.getOffsetX(closeButtonId);
        closeOffsetY = TextureManager.getOffsetY(closeButtonId);

        // With useBundled set, the built-in list replaces any earlier one and no request is sent.
        if (useBundled) {
            banners = Banner.parseBanners(ServiceClient.parseXml(bundledXml));
        }

        if (banners == null) {
            // Condition fragment inserted into the item query, asking for entries whose Locale
            // property equals the given locale.
            String xml = "<propertyConditions><ItemPropertyCondition><PropertyName>Locale</PropertyName><Condition>Equal</Condition><PropertyValue>" + locale + "</PropertyValue></ItemPropertyCondition></propertyConditions>";

            pendingRequest = ServiceClient.selectItemInstances(itemId, xml);
            pendingRequest.start();
        } else if (banners.length > 0) {
            loadBanner(banners[(LinearRandom.nextByte() % banners.length)]);
        }
    }

    /**
     * Shows a banner from cached file bytes or bytes already on the banner. Otherwise it starts a
     * download, whose result currentBannerUrl feeds back here. Either way the banner becomes
     * current.
     */
    private static void loadBanner(Banner banner) {
        if (FileStore.fileExists(banner.bannerImage)) {
            banner.imageData = FileStore.readFile(banner.bannerImage);
        }

        if (banner.imageData == null) {
            String url = ServiceClient.bannerUrl(banner.bannerImage);
            QueuedByteArrayTask byteArray = new QueuedByteArrayTask();

            byteArray.setListener(new GetListener(url, null));
            loader = byteArray;
            loader.start();
        } else {
            TextureManager.releaseSprite(bannerImageId);
            TextureLoader.storeSprite(bannerImageId, banner.imageData);
            imageReady = true;

            // Only downloaded images are written, named after bannerImage, so a later call finds
            // them with fileExists and reads them back.
            if (!FileStore.fileExists(banner.bannerImage)) {
                String filename = banner.bannerImage;
                byte[] content = banner.imageData;

                try {
                    FileOutputStream os = PMActivity.instance.openFileOutput(filename, 0);
                    try {
                        os.write(content);
                    } finally {
                        os.close();
                    }
                } catch (IOException ex) {
                    // Removes a partly written file so fileExists does not later report an
                    // incomplete image.
                    PMActivity.instance.deleteFile(filename);
                }
            }
        }

        current = banner;
    }

    public static void drawGrid(int offsetX, int offsetY) {
        ScreenRenderer.setColorRgb(clearColor);
        ScreenRenderer.fillRect(0, 0, 480, 320);

        ScreenRenderer.setColorRgb(2846256);

        // Centers the grid. With the defaults (8-pixel cells, 4-pixel gaps, 3 by 3) it spans 32
        // pixels, giving gridX 224 and gridY 144.
        int gridX = (480 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;
        int gridY = (320 - cellSize * gridSize - cellGap * (gridSize - 1)) / 2;

        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // The cursor cell is left unfilled, which is the visible gap.
                if (col != cursorCol || row != cursorRow) {
                    ScreenRenderer.fillRect(offsetX + gridX + (cellSize + cellGap) * col, offsetY + gridY + (cellSize + cellGap) * row, cellSize, cellSize);
                }
            }
        }

        idleTicks = idleTicks + (FrameTimer.getCurrentDelay() >> 16);
        // Moves the gap one step per 100 accumulated delay units, keeping the remainder.
        if (idleTicks > 100) {
            idleTicks -= 100;
            int dx = 0;
            int dy = 0;
            int rnd = LinearRandom.nextByte() & 3;

            // A direction is allowed only inside the grid and not back to the previous cell. A
            // disallowed pick means no move this step.
            if (rnd == 0 && cursorCol > 0 && (prevRow != cursorRow || prevCol != cursorCol - 1)) {
                dx = -1;
            } else if (rnd == 1 && cursorCol < gridSize - 1 && (prevRow != cursorRow || prevCol != cursorCol + 1)) {
                dx = 1;
            } else if (rnd == 2 && cursorRow > 0 && (prevCol != cursorCol || prevRow != cursorRow - 1)) {
                dy = -1;
            } else if (rnd == 3 && cursorRow < gridSize - 1 && (prevCol != cursorCol || prevRow != cursorRow + 1)) {
                dy = 1;
            }

            if (dx != 0 || dy != 0) {
                prevCol = cursorCol;
                prevRow = cursorRow;
                cursorCol += dx;
                cursorRow += dy;
            }
        }
    }

    public static void handleTouch(int x, int y) {
        if (current != null) {
            // The close test runs first and covers twice the button's size around the banner's
            // top-right corner. This holds because closeX + closeOffsetX equals bannerX +
            // scaledWidth, and closeY + closeOffsetY equals bannerY.
            if (closeButtonId >= 0 && x >= closeX + closeOffsetX - closeWidth && x <= closeX + closeOffsetX + closeWidth && y >= closeY + closeOffsetY - closeHeight && y <= closeY + closeOffsetY + closeHeight) {
                bannerClicked = true;
            } else if (x >= bannerX && y >= bannerY && x <= bannerX + scaledWidth && y <= bannerY + scaledHeight) {
                ready = true;
            }
        }
    }

    static {
        bannerImageId = 0;
        stage = 0;
        ready = false;
        bannerX = 0;
        bannerY = 0;
        scaledWidth = 0;
        scaledHeight = 0;
        budget = 0;
        closeButtonId = 0;
        closeX = 0;
        closeY = 0;
        closeOffsetX = 0;
        closeOffsetY = 0;
        closeWidth = 0;
        closeHeight = 0;
        current = null;
        banners = null;
        retries = 0;
        pendingRequest = null;
        loader = null;
        imageReady = false;
        bannerClicked = false;
        idleTicks = 0;
        cursorCol = 0;
        cursorRow = 0;
        clearColor = 0;
        colorA = 1011001;
        colorB = 623167;
        timeoutMs = 40009;
        useBundled = false;
        bundledXml = "<Banners><Banner><BannerImage>4c34bc91-d059-48d8-904b-90f8de05bb3f</BannerImage><BannerName>BannerName</BannerName><URL>http://www.google.com</URL><CreatorId>0</CreatorId></Banner></Banners>";
        gridSize = 3;
        // With 320 as the short side, integer division gives 8-pixel cells and 4-pixel gaps.
        cellSize = Math.min(480, 320) / 40;
        cellGap = Math.min(480, 320) / 70;
    }
}
