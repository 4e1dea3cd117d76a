package app.ui.widget;

import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.render.TextureManager;

/**
 * Widget that can show a count badge at its top-right corner.
 */
public class CountBadge extends Widget {
    private int countValue;

    public CountBadge(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Draws the badge sprite and, when positive, the count centred on it.
     */
    @Override
 public void draw() {
        // The badge is drawn after the widget so it sits on top.
        super.draw();
        // Zero hides the badge. A negative count shows the badge sprite without a number. The
        // number is centred on the top-right corner point.
        if (countValue != 0) {
            int x = getLeft() + getWidth();
            int y = getTop();
            TextureManager.drawSprite(4600, x, y);
            if (countValue > 0) {
                String s = countValue + "";
                ScreenRenderer.drawString(x - (TextLayout.measureWidth(s, 0) >> 1), y - (TextLayout.baseline[0] >> 1), s,
                        0);
            }
        }
    }
}
