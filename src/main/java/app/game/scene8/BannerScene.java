/*
 * Shows a cross-promotion banner and returns to a recorded scene. enter stores that scene id and
 * passes a region table to TouchDispatcher. setBannerReady(true) lets the next update initialise
 * BannerManager once, while false requests the return straight away. Once the banner is loaded,
 * each update logs the first click and polls for a banner URL. An empty URL returns at once; a
 * non-empty one goes to UiHelper.openUrlOnUiThread first and then returns. exit resets the manager
 * and unloads asset 4677, so a later visit initialises it again.
 */
package app.game.scene8;

import c.a.a.a.http.UiHelper;
import c.a.a.a.d.TouchDispatcher;
import app.economy.CurrencyTracker;
import app.ui.hotel.PinEntryScreen;

public final class BannerScene {
    private static int sceneId;
    private static PinEntryScreen banner;
    private static String bannerText;
    private static boolean bannerReady;
    private static boolean bannerLoaded;
    private static boolean bannerClicked;
    
    public static void update() {
        app.game2.GameMain.tick();
        // Initialisation waits for setBannerReady(true) and runs once; bannerLoaded blocks a
        // repeat until exit clears it.
        if (!BannerScene.bannerLoaded && BannerScene.bannerReady) {
            app.banner3.BannerManager.init(1, 7385, 4677, app.mathutil.StringTable.getString(4456448), "BannerStjernehotelletAndroid");
            BannerScene.bannerLoaded = true;
        }
        if (BannerScene.bannerLoaded) {
            // bannerClicked is reset in enter, so at most one click event is logged per visit.
            if (app.banner3.BannerManager.clicked && !BannerScene.bannerClicked) {
                CurrencyTracker.logEvent("Crosspromotion banner clicked");
                BannerScene.bannerClicked = true;
            }
            BannerScene.bannerText = app.banner3.BannerManager.getBannerUrl();
            // A null URL means nothing has been chosen yet, and the scene stays.
            if (BannerScene.bannerText != null) {
                if (BannerScene.bannerText.length() == 0) {
                    app.zenrivel.ModeSwitcher.request(BannerScene.sceneId, 0);
                }
                else {
                    UiHelper.openUrlOnUiThread(BannerScene.bannerText);
                    app.zenrivel.ModeSwitcher.request(BannerScene.sceneId, 0);
                }
            }
            app.banner3.BannerManager.draw(0, 0);
        }
        else {
            // Until the banner is loaded, drawGrid is shown in its place.
            app.banner3.BannerManager.drawGrid(0, 0);
        }
        app.zenrivel.FramePacer.pace();
    }
    
    public static void enter(final int i) {
        BannerScene.sceneId = i;
        BannerScene.bannerClicked = false;
        BannerScene.banner = null;
        TouchDispatcher.setRegions(0, new int[] { 2, 0, 0, 65535, 65535, 0, 0 });
    }
    
    public static void onTouch(final int x, final int y, final int pointer) {
        // touch coordinates are 16.16 fractions of the screen
        final int scaledX = x * 1280 >> 16;
        // Maps to a 1280x752 canvas. A y of 32768, half the range, gives 32768*752>>16 = 376.
        final int scaledY = y * 752 >> 16;
        app.banner3.BannerManager.handleTouch(scaledX, scaledY);
    }
    
    public static void setBannerReady(final boolean b) {
        if (b) {
            BannerScene.bannerReady = true;
        }
        else {
            app.zenrivel.ModeSwitcher.request(BannerScene.sceneId, 0);
        }
    }
    
    public static void exit() {
        app.banner3.BannerManager.reset();
        BannerScene.bannerLoaded = false;
        app.font.Effects.unload(4677);
    }
    
    static {
        BannerScene.bannerReady = false;
        BannerScene.bannerLoaded = false;
        BannerScene.bannerClicked = false;
    }
}
