/*
 * Shows a one-screen promotional banner through BannerRotator, driven by static flags. start
 * records the scene id and registers a touch region covering the full 16.16 range. setReady(true)
 * lets the next update start the rotator once, while setReady(false) leaves through SceneSwitcher.
 * Each update draws the grid until the banner is shown. After that it logs the first click and
 * leaves once the rotator returns a URL, opening it first if it is non-empty. stop resets the
 * rotator and the shown flag so a later start can show it again.
 */
package app.game.screen2;

import app.banner2.BannerRotator;
import app.core.state.CurrencyLedger;
import app.evtanex.StringTable;
import app.game.core.GameController;
import app.graphics.Effects;
import app.input3.TouchDispatcher;
import app.net.UrlLauncher;
import app.timing.FrameLimiter;
import app.timing.SceneSwitcher;
import app.ui.screen4.PinEntryScreen;

public final class CrossPromoBanner
{
   private static int bannerId;
   private static PinEntryScreen bannerData;
   private static String clickUrl;
   private static boolean bannerReady = false;
   private static boolean bannerShown = false;
   private static boolean clickLogged = false;

   public static void update()
   {
      GameController.updateFrame();

      if (!bannerShown && bannerReady) {
         BannerRotator.start(1, 7385, 4677, StringTable.getString(4456448), "BannerStjernehotelletAndroid");
         bannerShown = true;
      }

      if (bannerShown) {
         if (BannerRotator.clicked && !clickLogged) {
            CurrencyLedger.logEvent("Crosspromotion banner clicked");
            clickLogged = true;
         }

         // Null keeps the banner up; an empty string leaves the screen without opening anything.
         clickUrl = BannerRotator.getBannerUrl();

         if (clickUrl != null) {
            if (clickUrl.length() == 0) {
               SceneSwitcher.setState(bannerId, 0);
            } else {
               UrlLauncher.openUrl(clickUrl);
               SceneSwitcher.setState(bannerId, 0);
            }
         }

         BannerRotator.draw(0, 0);
      } else {
         BannerRotator.drawGrid(0, 0);
      }

      FrameLimiter.runFrame();
   }

   public static void start(int id)
   {
      bannerId = id;
      clickLogged = false;
      bannerData = null;
      TouchDispatcher.setRegions(0, new int[] {2, 0, 0, 65535, 65535, 0, 0});
   }

   /**
    * The multiply happens before the shift. For example, x = 32768 maps to 32768 * 960 >> 16 =
    * 480, the horizontal middle.
    */
   public static void onTouch(int x, int y, int ignore)
   {
      // Scale 16.16 touch coordinates to the 960x540 screen
      BannerRotator.handleClick(x * 960 >> 16, y * 540 >> 16);
   }

   public static void setReady(boolean ready)
   {
      if (ready) {
         bannerReady = true;
      } else {
         SceneSwitcher.setState(bannerId, 0);
      }
   }

   public static void stop()
   {
      BannerRotator.reset();
      bannerShown = false;
      Effects.unload(4677);
   }
}
