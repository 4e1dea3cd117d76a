/*
 * Adds a hit-count badge to a widget: after the base drawing, a nonzero hits value draws image
 * 4600 at the point (getDrawX()+getWidth(), getDrawY()), and a positive value also draws its
 * number centered on that point.
 */
package app.ui.widget2;

import app.graphics.Effects;
import app.graphics.TextLayout;
import app.graphics.TextRenderer;

// Count badge overlay drawn at the widget's top-right corner.
public class CountBadge extends Widget {
  private int hits;

  public CountBadge(int x, int y, int w, int h) {
    super(x, y, w, h);
  }

  @Override
  public void draw() {
    super.draw();
    if (hits == 0) return;
    int badgeX = getDrawX() + getWidth();
    int badgeY = getDrawY();
    Effects.drawImage(4600, badgeX, badgeY);
    if (hits > 0) {
      String label = "" + hits;
      int labelWidth = TextLayout.measureText(label, 0);
      int labelHeight = TextLayout.lineHeight[0];
      TextRenderer.drawString(
          badgeX - (labelWidth >> 1),
          badgeY - (labelHeight >> 1),
          label,
          0);
    }
  }
}
