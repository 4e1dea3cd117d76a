/*
 * Shows a modal result screen with a title, a message and one reward drawn over a card. The reward
 * is either an item sprite whose size, offset and opacity come from per-type tables, or labels
 * with the currency amounts. The card art, the reward and the card back are added in that order.
 * handleInput pops the screen on action 0x63, which is the value set on the close button, or when
 * key 4 is just released.
 */
package app.ui.screen4;

import app.cooking.view.BubbleSprite;
import app.game.render.util.TextDrawer;
import app.game.soap.RewardInfo;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;

public final class InfoScreen extends Screen {
    /**
     * Static, but reassigned by every constructor call.
     */
    private static Sprite cardArt;
    private static Sprite cardBack;

    /**
     * Five parallel tables of 26 entries each, indexed by reward.itemTypeId, so that id must lie
     * in 0..25. This one is assigned to the item widget's opacity field.
     */
    private static int[] cardScales = {
            65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000,
            65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536,
            65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000,
            48000, 48000
    };
    /**
     * Widths and heights are rounded down to a multiple of 32 before use: 140 and 150 become 128,
     * 250 becomes 224, and 192 stays 192.
     */
    private static int[] cardWidths = {
            128, 200, 140, 200, 200, 128, 200, 250,
            128, 150, 128, 200, 200, 200, 128, 128,
            128, 128, 200, 200, 200, 128, 128, 128,
            150, 150
    };
    private static int[] cardHeights = {
            192, 192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192, 192,
            192, 192
    };
    /**
     * Offsets are percentages of the rounded size, with 50 meaning centred on the flip point.
     */
    private static int[] cardOffsetX = {
            50, 50, 50, 50, 55, 50, 65, 5,
            50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50,
            50, 50
    };
    private static int[] cardOffsetY = {
            90, 90, 20, 90, 95, 90, 65, 50,
            80, 95, 90, 90, 50, 40, 90, 90,
            90, 90, 80, 50, 50, 95, 95, 95,
            95, 95
    };

    public InfoScreen(String title, String message, RewardInfo reward) {
        initLayoutWithTitle(title);

        addElement(new ImageButton(4873,
                designWidth + designWidth / 16, designHeight / 2, false));

        // close button
        AnimatedCard closeBtn = new AnimatedCard(false,
                4662, designWidth, 0);
        closeBtn.setColor(1, 99);
        addElement(closeBtn);

        // message banner
        addElement(new LabelButton(0, (int) (designHeight * 0.65f),
                designWidth, 70, 0, message, 1));

        int flipX = designWidth / 2;
        int flipY = designHeight * 6 / 10;
        cardArt = new Sprite((short) 12921);
        cardBack = new Sprite((short) 12920);
        addElement(new ModelWidget(cardArt, flipX, flipY, false));

        // reward item sprite, or the currency amounts
        if (reward.itemSegment >= 0) {
            // Integer division then multiplication does the rounding to 32 described for the
            // tables.
            int cw = cardWidths[reward.itemTypeId] / 32 * 32;
            int ch = cardHeights[reward.itemTypeId] / 32 * 32;
            // The frame comes from BubbleSprite.spriteFrames by type and item, so itemId must be
            // in range for that type's row.
            Sprite icon = new Sprite(
                    BubbleSprite.spriteFrames[reward.itemTypeId][reward.itemId]);
            icon.setTarget(cw, ch);
            icon.setCurrentPosition(cw / 2, ch);
            int rx = designWidth;
            // Worked case, type 2: cw = 128 and offset 50, so rz = flipX; ch = 192 and offset 20,
            // so rw = flipY + 192 * -30 / 100 = flipY - 57, because integer division truncates
            // toward zero.
            int rz = cw * (cardOffsetX[reward.itemTypeId] - 50) / 100 + flipX;
            int rw = ch * (cardOffsetY[reward.itemTypeId] - 50) / 100 + flipY;
            Widget item = new ModelWidget(icon, rz, rw, false);
            item.opacity = cardScales[reward.itemTypeId];
            addElement(item);
        } else {
            int crowns = reward.crowns;
            int rubies = reward.rubies;
            int gems = reward.sapphire;

            if (gems > 0) {
                TextDrawer.drawLabel(root, flipX - 49, flipY,
                        4601, gems + "");
            } else if (crowns > 0 && rubies <= 0) {
                TextDrawer.drawLabel(root, flipX - 49, flipY,
                        4603, crowns + "");
            } else if (rubies > 0 && crowns <= 0) {
                TextDrawer.drawLabel(root, flipX - 49, flipY,
                        4602, rubies + "");
            } else if (crowns > 0 && rubies > 0) {
                TextDrawer.drawLabel(root, designWidth * 2 / 6 - 49, flipY,
                        4603, crowns + "");
                TextDrawer.drawLabel(root, designWidth * 4 / 6 - 49, flipY,
                        4602, rubies + "");
            }
        }

        // The back is added last, after the reward widget or labels.
        addElement(new ModelWidget(cardBack, flipX, flipY, false));
    }

    @Override
    public final int handleInput() {
        int input = super.handleInput();
        // Either the close action or the key release closes the screen. The input is still
        // returned to the caller.
        if (input == 0x63 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return input;
    }
}
