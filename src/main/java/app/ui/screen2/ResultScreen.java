/*
 * Shows a reward: a title, a description, and a background made of two actors drawn around the
 * reward. The top actor is added before the reward and the bottom one after, so the reward is
 * layered between them. A reward with rewardItemSegment of 0 or more is drawn as an item sprite
 * whose size, anchor and scale come from static tables indexed by rewardItemTypeId; otherwise the
 * crown, ruby and sapphire amounts are drawn as text. The tables have 26 entries, so type ids must
 * be 0 to 25. handleInput closes the screen on the close button or a released key 4.
 */
package app.ui.screen2;

import app.game.battle.ItemSprite;
import app.ellatec.soap.RewardInfo;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class ResultScreen extends Screen {
    private static int[] scales;
    /**
     * sizes gives the target width and frameSizes the target height, both rounded down to a
     * multiple of 16 before use. xOffsets and yOffsets place the sprite in percent of those sizes,
     * with 50 meaning no shift from the background centre.
     */
    private static int[] sizes;
    private static int[] frameSizes;
    private static int[] xOffsets;
    private static int[] yOffsets;
    /**
     * Reassigned by every constructor call, so they hold the actors of the most recently built
     * screen.
     */
    private static AnimatedActor topImage;
    private static AnimatedActor bottomImage;

    static {
        // Applied as the item sprite's scale.
        int[] values = new int[26];
        values[0] = 65536;
        values[1] = 50000;
        values[2] = 50000;
        values[3] = 50000;
        values[4] = 50000;
        values[5] = 65536;
        values[6] = 50000;
        values[7] = 14000;
        values[8] = 65536;
        values[9] = 48000;
        values[10] = 50000;
        values[11] = 50000;
        values[12] = 50000;
        values[13] = 50000;
        values[14] = 65536;
        values[15] = 65536;
        values[16] = 65536;
        values[17] = 65536;
        values[18] = 65536;
        values[19] = 65536;
        values[20] = 65536;
        values[21] = 40000;
        values[22] = 65536;
        values[23] = 40000;
        values[24] = 48000;
        values[25] = 48000;
        scales = values;
        values = new int[26];
        values[0] = 64;
        values[1] = 100;
        values[2] = 70;
        values[3] = 100;
        values[4] = 100;
        values[5] = 64;
        values[6] = 100;
        values[7] = 125;
        values[8] = 64;
        values[9] = 75;
        values[10] = 64;
        values[11] = 100;
        values[12] = 100;
        values[13] = 100;
        values[14] = 64;
        values[15] = 64;
        values[16] = 64;
        values[17] = 64;
        values[18] = 100;
        values[19] = 100;
        values[20] = 100;
        values[21] = 64;
        values[22] = 64;
        values[23] = 64;
        values[24] = 75;
        values[25] = 75;
        sizes = values;
        values = new int[26];
        values[0] = 96;
        values[1] = 96;
        values[2] = 96;
        values[3] = 96;
        values[4] = 96;
        values[5] = 96;
        values[6] = 96;
        values[7] = 96;
        values[8] = 96;
        values[9] = 96;
        values[10] = 96;
        values[11] = 96;
        values[12] = 96;
        values[13] = 96;
        values[14] = 96;
        values[15] = 96;
        values[16] = 96;
        values[17] = 96;
        values[18] = 96;
        values[19] = 96;
        values[20] = 96;
        values[21] = 96;
        values[22] = 96;
        values[23] = 96;
        values[24] = 96;
        values[25] = 96;
        frameSizes = values;
        values = new int[26];
        values[0] = 50;
        values[1] = 50;
        values[2] = 50;
        values[3] = 50;
        values[4] = 55;
        values[5] = 50;
        values[6] = 65;
        values[7] = 5;
        values[8] = 50;
        values[9] = 50;
        values[10] = 50;
        values[11] = 50;
        values[12] = 50;
        values[13] = 50;
        values[14] = 50;
        values[15] = 50;
        values[16] = 50;
        values[17] = 50;
        values[18] = 50;
        values[19] = 50;
        values[20] = 50;
        values[21] = 50;
        values[22] = 50;
        values[23] = 50;
        values[24] = 50;
        values[25] = 50;
        xOffsets = values;
        values = new int[26];
        values[0] = 90;
        values[1] = 90;
        values[2] = 20;
        values[3] = 90;
        values[4] = 95;
        values[5] = 90;
        values[6] = 65;
        values[7] = 50;
        values[8] = 80;
        values[9] = 95;
        values[10] = 90;
        values[11] = 90;
        values[12] = 50;
        values[13] = 40;
        values[14] = 90;
        values[15] = 90;
        values[16] = 90;
        values[17] = 90;
        values[18] = 80;
        values[19] = 50;
        values[20] = 50;
        values[21] = 95;
        values[22] = 95;
        values[23] = 95;
        values[24] = 95;
        values[25] = 95;
        yOffsets = values;
    }

    public ResultScreen(String title, String description, RewardInfo result) {
        initWithTitle(title);
        // The icon is placed to the right of the content area, a sixteenth of its width beyond it.
        addElement(new Icon(4873, this.contentWidth + (this.contentWidth / 16), this.contentHeight / 2, false));
        TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        addElement(closeButton);
        // The description sits at 65 percent of the content height, below the reward at 60
        // percent.
        addElement(new TextButton(0, (int) (this.contentHeight * 0.65f), this.contentWidth, 34, 0, description, 1));
        int bgX = this.contentWidth / 2;
        int bgY = (this.contentHeight * 6) / 10;
        topImage = new AnimatedActor((short) 12921);
        bottomImage = new AnimatedActor((short) 12920);
        addElement(new ObjectSprite(topImage, bgX, bgY, false));
        if (result.rewardItemSegment >= 0) {
            // Example for type 2: w = (70 / 16) * 16 = 64 and h = 96. Then x = bgX + (0 * 64) /
            // 100 = bgX, and y = bgY + (-30 * 96) / 100 = bgY - 28, since Java division truncates
            // toward zero.
            int w = (sizes[result.rewardItemTypeId] / 16) * 16;
            int h = (frameSizes[result.rewardItemTypeId] / 16) * 16;
            // The frame id comes from a per-type table indexed by rewardItemId, so that id must be
            // valid for the type.
            AnimatedActor itemSprite = new AnimatedActor(ItemSprite.primaryFrameIds[result.rewardItemTypeId][result.rewardItemId]);
            itemSprite.setTarget(w, h);
            // The origin at bottom centre makes x and y the point where the sprite's base stands.
            itemSprite.setOrigin(w / 2, h);
            int x2 = (((xOffsets[result.rewardItemTypeId] - 50) * w) / 100) + bgX;
            int y = (((yOffsets[result.rewardItemTypeId] - 50) * h) / 100) + bgY;
            Widget ss = new ObjectSprite(itemSprite, x2, y, false);
            ss.scale = scales[result.rewardItemTypeId];
            addElement(ss);
        } else {
            int finalXpValue = result.rewardCrowns;
            int finalYpValue = result.rewardRubies;
            int finalZpValue = result.rewardSapphire;
            // A positive sapphire amount is shown alone, even if crowns or rubies are positive
            // too.
            if (finalZpValue > 0) {
                TextDraw.addTextToLayout(this.layout, bgX - 25, bgY, 4601, finalZpValue + "");
            } else if (finalXpValue > 0 && finalYpValue <= 0) {
                TextDraw.addTextToLayout(this.layout, bgX - 25, bgY, 4603, finalXpValue + "");
            } else if (finalYpValue > 0 && finalXpValue <= 0) {
                TextDraw.addTextToLayout(this.layout, bgX - 25, bgY, 4602, finalYpValue + "");
            } else if (finalXpValue > 0 && finalYpValue > 0) {
                TextDraw.addTextToLayout(this.layout, ((this.contentWidth * 2) / 6) - 25, bgY, 4603, finalXpValue + "");
                TextDraw.addTextToLayout(this.layout, ((this.contentWidth * 4) / 6) - 25, bgY, 4602, finalYpValue + "");
            }
        }
        addElement(new ObjectSprite(bottomImage, bgX, bgY, false));
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // Either condition pops the screen once, and the result still goes back to the caller.
        if (result == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        return result;
    }
}
