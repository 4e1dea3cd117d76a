/*
 * Runs a cross-promotion banner screen through static hooks. enter records the screen id, clears
 * the click flag and sets a touch layout. setReady either marks the banner ready or, when false,
 * sends the controller to target (screenId, 0). Each update starts BannerRotator once the ready
 * flag is set and draws its grid until then. After that it logs one click event, opens any
 * non-empty URL the rotator reports and leaves the screen. exit resets the rotator and releases
 * sprite 4677.
 */
package app.display.handlers;

import app.banner.BannerRotator;
import app.currency.tracking.CurrencyTracker;
import app.display.GameState;
import app.frame.FrameLimiter;
import app.frame.StateController;
import app.input.TouchInput;
import app.net.http.UrlLauncher;
import app.render.TextureManager;
import app.ui.screen2.CodeEntryScreen;
import app.util.StringTable;

public final class BannerScreen {
  private static boolean bannerReady = false;
  private static boolean bannerShown = false;
  private static CodeEntryScreen bannerSprite;
  private static boolean clickTracked = false;
  private static String linkUrl;
  private static int screenId;

  public static void update() {
    GameState.tick();
    // The rotator is started once per visit after the ready signal.
    if (!bannerShown) {
      if (bannerReady) {
        int bannerId = 7385;
        int bannerSprite = 4677;
        String title = StringTable.getString(4456448);
        String handle = "BannerStjernehotelletAndroid";
        int frameCount = 1;
        BannerRotator.start(frameCount, bannerId, bannerSprite, title, handle);
        bannerShown = true;
      }
    }
    if (!bannerShown) {
      BannerRotator.drawGrid(0, 0);
    } else {
      // clickTracked is cleared only in enter, so the event is logged at most once per visit.
      if (BannerRotator.ready) {
        if (!clickTracked) {
          CurrencyTracker.logEvent("Crosspromotion banner clicked");
          clickTracked = true;
        }
      }
      linkUrl = BannerRotator.currentBannerUrl();
      // A null URL keeps the screen up. An empty one leaves without opening anything, and any
      // other URL is opened before leaving.
      if (linkUrl != null) {
        if (linkUrl.length() == 0) {
          StateController.setTarget(screenId, 0);
        } else {
          UrlLauncher.openUrl(linkUrl);
          StateController.setTarget(screenId, 0);
        }
      }
      BannerRotator.draw(0, 0);
    }
    FrameLimiter.tick();
  }

  public static void enter(int id) {
    screenId = id;
    clickTracked = false;
    bannerSprite = null;
    int[] inputConfig = {2, 0, 0, 65535, 65535, 0, 0};
    TouchInput.setLayout(0, inputConfig);
  }

  public static void setReady(boolean ready) {
    if (ready) {
      bannerReady = true;
    } else {
      StateController.setTarget(screenId, 0);
    }
  }

  public static void handlePointer(int x, int y, int pointerInfo) {
    // Takes x and y as 16.16 fractions of the screen. For example, 32768 * 480 >> 16 = 240, the
    // horizontal centre.
    int scaledX = x * 480 >> 16;
    int scaledY = y * 320 >> 16;
    BannerRotator.handleTouch(scaledX, scaledY);
  }

  public static void exit() {
    BannerRotator.reset();
    // Clearing bannerShown lets the next visit start the rotator again; bannerReady is left set.
    bannerShown = false;
    TextureManager.releaseSprite(4677);
  }
}
