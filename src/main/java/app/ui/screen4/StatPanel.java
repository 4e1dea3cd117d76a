/*
 * Builds one fixed-size row widget: a tile holding a name label, a numeric label and, when detail
 * is requested, an amount and one of three icons. The sizes are shared statics that applyScaling
 * halves once when tutorialDone is set. The constructor and both static getters call applyScaling
 * first, so callers laying out rows get the same sizes the rows use. A row is marked locked when
 * its bit is clear in the unlocked mask.
 */
package app.ui.screen4;

import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.bridalix.game.BridalixGame;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

/** Row panel with a text label, a value and optional detail icons. */
public final class StatPanel extends Widget
{
    /**
     * Reset to -1 by every constructor call and shared by all panels.
     */
    private static int selectedIndex;
    private static int panelWidth;
    private static int panelHeight;
    public static int padding;
    public static int margin;
    /**
     * Guards applyScaling so that width, height and padding are halved at most once; margin is
     * never scaled.
     */
    private static boolean sizesScaled;

    private boolean hasDetail;
    private int bitIndex;
    public int count;
    public boolean highlighted;
    private boolean locked;

    static
    {
        StatPanel.panelWidth = 680;
        StatPanel.panelHeight = 96;
        StatPanel.padding = 16;
        StatPanel.margin = 15;
        StatPanel.sizesScaled = false;
    }

    public StatPanel(int x, int y, int bit, int flags, int amount, boolean hasClock, boolean hasDucky, boolean hasDetail)
    {
        super(0, y);

        this.count = 0;
        StatPanel.selectedIndex = -1;
        this.hasDetail = hasDetail;
        this.highlighted = false;
        applyScaling();

        this.setWidth(StatPanel.panelWidth);
        this.setHeight(StatPanel.panelHeight);

        this.bitIndex = bit;
        // Locked when bit bitIndex of the mask is clear; for example, with mask 0b0101, bit 3
        // gives 0 and locks the row, while bit 2 gives 4 and leaves it unlocked.
        if ((BridalixGame.stage.progress.unlockedMask & 1 << this.bitIndex) == 0)
        {
            this.locked = true;
        }

        AlignedTile panel = new AlignedTile(1, 0, 0, StatPanel.panelWidth,
            StatPanel.panelHeight);
        if (hasDetail)
        {
            AlignedTile nested = new AlignedTile(1, 0, 0, StatPanel.panelWidth,
                StatPanel.panelHeight);
            panel.addChild(nested);
        }

        // String ids are a base plus the bit, so each bit gets its own text. With detail, the name
        // comes from a second id range; otherwise the first text is reused.
        String localTextA = StringTable.getString(4915201
                + bit);
        String localTextB = hasDetail ? StringTable
                .getString(4849664 + bit) : localTextA;

        // The name label starts at 13% of the width and fills the remaining 87%; with the unscaled
        // 680 width, that is x 88 and 591 wide.
        LabelButton nameButton = new LabelButton(
            (int)(StatPanel.panelWidth * 0.13f), 0,
            (int)(StatPanel.panelWidth * 0.87f), StatPanel.panelHeight,
            0, localTextB, 1);
        nameButton.bordered = true;
        nameButton.filled = true;

        panel.addChild(nameButton);

        // The flags argument is shown as text in the narrow left label.
        LabelButton valueLabel = new LabelButton(
            StatPanel.panelWidth / 15, 0, StatPanel.panelWidth / 6,
            StatPanel.panelHeight, 0, flags + "",
            0);
        valueLabel.bordered = true;
        valueLabel.filled = true;
        panel.addChild(valueLabel);

        if (hasDetail)
        {
            int iconAnchorX = (int)(StatPanel.panelWidth * 0.025f);
            TextDrawer.drawLabel(panel, (int)(StatPanel.panelWidth
                        * 0.85f), StatPanel.panelHeight / 4,
                    4603, amount + "");
            // Only one icon is added: the clock takes precedence over the ducky, and the third
            // icon is used when neither is set.
            if (hasClock)
            {
                panel.addChild(new ImageButton(
                    8007, iconAnchorX,
                        StatPanel.panelHeight / 2, false));
            }
            else if (hasDucky)
            {
                panel.addChild(new ImageButton(
                    8008, iconAnchorX,
                        StatPanel.panelHeight / 2, false));
            }
            else
            {
                panel.addChild(new ImageButton(
                    8006, iconAnchorX,
                        StatPanel.panelHeight / 2, false));
            }
        }

        this.addChild(panel);
    }

    public static int getPanelWidth()
    {
        applyScaling();
        return StatPanel.panelWidth;
    }

    public static int getPanelHeight()
    {
        applyScaling();
        return StatPanel.panelHeight;
    }

    /**
     * Sizes are halved only if tutorialDone is true at the first call; if it is false then, the
     * full sizes stay, because the guard is already set.
     */
    private static void applyScaling()
    {
        if (!StatPanel.sizesScaled)
        {
            StatPanel.sizesScaled = true;
            if (ServerConfig.tutorialDone)
            {
                StatPanel.panelWidth /= 2;
                StatPanel.panelHeight /= 2;
                StatPanel.padding /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        return super.update();
    }
}
