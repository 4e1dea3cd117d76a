package app.ui.hotel;

import app.economy.ServiceConfig;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

/**
 * Shows a single item panel with a title, subtitle, and optional icon.
 */
public final class ItemDetailScreen extends Widget {
    /** Base panel width, halved on paused screens. */
    private static int panelWidth = 260;
    /** Base panel height, halved on paused screens. */
    private static int panelHeight = 100;
    /** Base content width, halved on paused screens. */
    private static int contentWidth = 576;
    /** Base content height, halved on paused screens. */
    private static int contentHeight = 96;
    /** True after the one-time paused-screen scaling has been applied. */
    private static boolean scaleApplied = false;

    /** Unused flag. */
    protected boolean selected = false;
    /** Main title text. */
    protected String title;
    /** Secondary text below the title. */
    protected String subtitle;
    /** Negative hides the icon; 0-2 selects an icon sprite on the right. */
    protected int iconIndex;

    /**
     * @param x the widget x position
     * @param y the widget y position
     * @param title main title text
     * @param subtitle secondary text
     * @param iconIndex negative for no icon, 0-2 for an icon sprite
     */
    public ItemDetailScreen(int x, int y, String title, String subtitle, int iconIndex) {
        super(x, y);
        // Scaling must happen before the size setters and before contentWidth/contentHeight are
        // read, so the first instance already gets halved sizes on paused screens.
        applyScale();
        setWidth(panelWidth);
        setHeight(panelHeight);
        this.title = title;
        this.subtitle = subtitle;
        this.iconIndex = iconIndex;

        int w = contentWidth;
        int h = contentHeight;
        Panel panel = new Panel(1, 0, 0, w, h);
        // Title and subtitle stop 47 px short of the right edge, leaving room for the icon placed
        // 23 px in from that edge.
        TextButton titleText = new TextButton(4, 2, contentWidth - 47, 40, 2, this.title, 1);
        titleText.shadow = false;
        titleText.centered = false;
        panel.addChild(titleText);
        int w2 = contentWidth;
        int margin = 47;
        TextButton subtitleText = new TextButton(4, 36, w2 - margin, 78, 2, this.subtitle, 2);
        subtitleText.shadow = false;
        subtitleText.centered = false;
        panel.addChild(subtitleText);

        // Only 0-2 are valid; a larger index throws ArrayIndexOutOfBoundsException.
        if (iconIndex >= 0) {
            int[] iconSprites = new int[]{4679, 4680, 4681};
            panel.addChild(new SpriteButton(iconSprites[this.iconIndex], contentWidth - 23, contentHeight / 2, false));
        }

        addChild(panel);
    }

    /** @return the panel width, scaled for paused screens on first access */
    public static int getPanelWidth() {
        applyScale();
        return panelWidth;
    }

    /** @return the panel height, scaled for paused screens on first access */
    public static int getPanelHeight() {
        applyScale();
        return panelHeight;
    }

    /** Applies the one-time paused-screen scaling on first call. */
    private static void applyScale() {
        if (!scaleApplied) {
            // The flag is set before the paused check, so the decision is made once: sizes are
            // never halved twice, and a later change to paused has no effect.
            scaleApplied = true;
            if (!ServiceConfig.paused) return;
            // Example: 260x100 becomes 130x50, and 576x96 content becomes 288x48.
            panelWidth >>= 1;
            panelHeight >>= 1;
            contentWidth >>= 1;
            contentHeight >>= 1;
        }
    }

    @Override
    /** Delegates to the base widget update. */
    public final int update() {
        return super.update();
    }
}
