/*
 * Builds a modal screen that prices the time left on a visitor queue and lets the player pay that
 * price to finish it at once. The constructor starts a music track, computes the price, lays out
 * three text rows, a sprite and three state buttons, and stores itself in the static instance.
 * Each poll, pollResult reads the base result and pops the scene on 99, on a finished purchase or
 * on release of key 4, then passes the result to onStep. onStep either submits the purchase and
 * collects the queue, or opens a dialog whose 101 result leads to the shop.
 */
package app.ui.battle;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.VisitorQueue;

/**
 * Screen offering to finish a visitor queue at once for a price. It shows the
 * price and buttons to confirm or close.
 */
public final class BattleScreen
  extends Screen2
{
  /**
   * Set only in onStep after a request is submitted; pollResult reads it before calling onStep, so
   * the pop follows on the next poll.
   */
  private boolean recruited;

  /**
   * Source of the remaining time, kind and owner slot, and the queue handed to GameWorld.collect.
   */
  private VisitorQueue player;

  private static BattleScreen instance = null;

  private boolean initialized = false;

  /**
   * Shown in the middle row and recomputed in onStep, so the charge follows the time left when the
   * player confirms.
   */
  private int price;

  public BattleScreen(VisitorQueue visitorQueue)
    {
      recruited = false;

      player = visitorQueue;
      MusicPlayer.switchTrack(12, 0, true, true);
      MusicPlayer.rewind();

      // The remaining time is narrowed to int before conversion at the catalog rate; onStep
      // repeats the same formula.
      price =
          CurrencyTracker.sapphiresForMinutes((int) player.getRemainingMillis(),
                                              GameWorld.catalog.settings.rate);

      initPanel();
      setBusy(false);

      String msg0 = StringTable.getString(3604482);
      String msg1 = "" + price;
      String msg2 = StringTable.getString(3604483);

      // Centres the first row: for screenWidth 480 and a text width of 200, x0 = 240 - 100 = 140.
      int x0 = screenWidth / 2 - FontTable.measureText(msg0, 1) / 2;
      // Not a coordinate: passed to addButton as the frame id, so the price row gets a sprite and
      // its text is shifted by that sprite's offsets.
      int x1 = 4602;
      int x2 = screenWidth / 2 - FontTable.measureText(msg2, 1) / 2;
      // Rows sit at one, two and three fifths of the height, e.g. 160, 320 and 480 for a height of
      // 800.
      int py0 = screenHeight / 5;
      int p4 = (screenWidth * 80) / 100;
      int p5 = (screenWidth * 10) / 100;
      // The third row is centred but never starts left of a tenth of the width: for width 480, p5
      // = 48, so an x2 of 20 becomes 48.
      int x3 = Math.max(p5, x2);
      addButton(x0, py0, p4, 46, 0, -1, msg0);
      addButton(screenWidth / 2 - 24, py0 * 2, p4, 46,
                0, x1, msg1);
      addButton(x3, py0 * 3, p4, 65536, 0, -1, msg2);

      // Lies past the right edge by a sixteenth of the width.
      int x4 = screenWidth + screenWidth / 16;
      addElement(new SpriteButton(4857, x4, screenHeight / 2, false));

      StateButton btnRight =
          new StateButton(false, 4662, screenWidth, 0);
      StateButton btnLeft =
          new StateButton(false, 4677, 0, screenHeight);
      StateButton btnCorner =
          new StateButton(false, 4678, screenWidth, screenHeight);

      // The 99 given to two buttons equals the value pollResult treats as close, and the 10 given
      // to the corner button equals the purchase case in onStep.
      btnRight.setPressedColor(1, 99);
      btnLeft.setPressedColor(1, 99);
      btnCorner.setStateColor(1, 10, 1320);

      addElement(btnCorner);
      addElement(btnLeft);
      addElement(btnRight);
      initialized = true;
      recruited = false;
      instance = this;
    }

  /**
   * With frameId -1 only the text is added at (x, y); otherwise a sprite goes at (x, y) and the
   * text is moved by Effects' icon offsets for that frame.
   */
  private void addButton(int x, int y, int w, int h, int field, int frameId,
                         String s)
    {
      int iconOffsetX;
      int iconOffsetY;

      if (frameId != -1)
        {
          addElement(new SpriteButton(frameId, x, y));

          iconOffsetX = Effects.iconOffsetX(frameId);
          iconOffsetY = Effects.iconOffsetY(frameId);
        }
      else
        {
          iconOffsetX = 0;
          iconOffsetY = 0;
        }

      TextButton btn =
            new TextButton(iconOffsetX + x, iconOffsetY + y, w, h, 0, s, 1);

      btn.shadow = false;
      btn.centered = false;

      addElement(btn);
    }

  /**
   * Closes the screen when it is dismissed, after a purchase or on key 4,
   * then handles the result.
   */
  @Override
  public final int pollResult()
    {
      int result = super.pollResult();

      // The pop precedes onStep, so a close result still reaches onStep afterwards.
      if (result == 99 || recruited || KeyInput.isReleased(4))
        SceneManager.pop();

      onStep(result);

      return result;
    }

  @Override
  protected final void onStep(int result)
    {
      switch (result) {
        case 10:
          // The balance is checked against the displayed price, then the price is recomputed
          // before sending, so the sent price can differ from the checked one.
          if (price <= ServiceConfig.serviceTable.balance) {
              price =
                  CurrencyTracker.sapphiresForMinutes((int) player.getRemainingMillis(),
                                              GameWorld.catalog.settings.rate);
              // Both values are narrowed to short; values outside its range wrap.
              short kind = (short) player.getKind();
              short queueIndex = (short) player.getOwner().slot;

              CurrencyTracker.submitUrgentRequest(
                  ServiceConfig.zooService.buildRequest(ServiceConfig.serviceTable.serviceId,
                                                 kind, queueIndex, price));
              GameWorld.collect(player);
              recruited = true;
          } else {
              // The 101 passed here is the value the next case handles.
              SceneManager.peek().showDialog(new Dialog(null,
                                                        StringTable.getString(3604490),
                                                        4661, 101, -1, -1));
          }
          break;
        // Guests only get this screen popped; other players get the shop pushed on top.
        case 101:
          if (!ServiceConfig.guest)
            SceneManager.push(new ShopScreen());
          else
            SceneManager.pop();
          break;
      }
    }
}
