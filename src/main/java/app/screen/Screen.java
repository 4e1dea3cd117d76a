/*
 * Base for full-screen pages: a root tile centered in the 960x540 design space, an optional title
 * bar, a fade effect and at most one popup at a time. ScreenManager calls handleInput and then
 * update each frame. While a popup is open, the page behind it still updates but sees no touches,
 * and the popup's choice reaches onResult before the popup is closed. createLayout or
 * initLayoutWithTitle must run before input or drawing, since they create root and timer.
 */
package app.screen;

import app.game.render.util.Point2F;
import app.graphics.TextLayout;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.FadeEffect;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public class Screen
{
  protected Popup popup;
  protected FadeEffect timer;
  protected LabelButton titleLabel;
  protected AlignedTile root;
  protected boolean animating;
  private boolean initialized;
  /**
   * These are static, so every Screen instance shares these design sizes and resets them.
   */
  protected static int designHeight;
  protected static int designWidth;

  public Screen()
  {
    designWidth = 704;
    designHeight = 448;

    initialized = false;
  }

  public int handleInput()
  {
    // This stays 0 while a popup is open; the page's own status is returned only when there is no
    // popup.
    int status = 0;
    if (popup == null) {
      status = root.update();
    } else {
      // the screen behind an open popup is updated without touch input
      TouchInput.inputDisabled = true;
      root.update();
      TouchInput.inputDisabled = false;
      // Status 3 means the popup has stored a choice.
      if (popup.poll() == 3) {
        onResult(popup.getResult());
        closePopup();
      }
    }
    return status;
  }

  protected final void createLayout()
  {
    initLayout(0, designWidth, designHeight, null);
  }

  public void onResult(int result)
  {
  }

  /**
   * Root is offset only for this draw and its bounds are put back afterwards, so the slide leaves
   * the layout where it was.
   */
  public final void scroll(int deltaX, int deltaY) {
    Point2F pos = root.getBounds();
    root.setAbsolutePosition((int)(pos.x + deltaX), (int)(pos.y + deltaY));
    update();
    root.setBounds(pos);
  }

  protected final void initLayout(int reserved, int width, int height, String title) {
    initialized = true;
    root = new AlignedTile(0, (960 - width) / 2, (540 - height) / 2, width, height);
    if ((title != null) && (title.length() > 0)) {
      // The width is the measured text in 32-pixel units plus 2.5, truncated and multiplied back
      // by 32. Text measuring 100 gives 3.125 + 2.5 = 5.625, so the width is 5 * 32 = 160.
      int titleWidth = (int)(2.5F + TextLayout.measureText(title, 1) / 32.0F) * 32;
      int titleX = (width - titleWidth) / 2;
      AlignedTile titleBar = new AlignedTile(2, titleX, 16, titleWidth, 32);
      titleLabel = new LabelButton(0, -1, titleWidth, 35, 0, title, 1);
      titleBar.addChild(titleLabel);
      addElement(titleBar);
    }
    timer = new FadeEffect();
  }

  public final void showPopup(Popup popup)
  {
    this.popup = popup;
    timer.reset(500);
  }

  public final void addElement(Widget widget) {
    root.addChild(widget);
  }

  protected final void initLayoutWithTitle(String title)
  {
    initLayout(0, designWidth, designHeight, title);
  }

  protected final void setAnimating(boolean value)
  {
    animating = value;
  }

  public final boolean hasPopup() {
    return popup != null;
  }

  public void dispose()
  {
    if (root != null) {
      root.dispose(true);
    }
    root = null;

    if (popup != null) {
      popup.release();
    }
    popup = null;

    timer = null;
    titleLabel = null;
    initialized = false;
  }

  public final void removeElement(Widget widget)
  {
    root.removeChild(widget);
  }

  public final void setTitle(String title) {
    if (titleLabel != null)
      titleLabel.label = title;
  }

  public void update()
  {
    // While animating, only the popup is drawn.
    if (!animating) {
      root.draw();
      timer.draw();
    }
    if (popup != null)
      popup.update();
  }

  public final void closePopup()
  {
    // Before initLayout there is no timer or layout, so closing is ignored.
    if (initialized) {
      if ((popup != null) && (timer != null)) {
        timer.startFade(250);
      }
      if (popup != null) {
        popup.release();
      }
      popup = null;
      // Clearing sets the touch state to idle, so isReleased no longer reports the tap that closed
      // the popup.
      TouchInput.clearTouches();
    }
  }
}
