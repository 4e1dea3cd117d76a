/*
 * Builds one postcard tile for a picker. It holds an animated postcard sprite started at a random
 * frame, a hit area that reports code 1, the crown, ruby and sapphire costs stacked down the right
 * side, and a star when the matching message config is marked new. The size statics are halved
 * once under pendingSync, as in CardView but with their own flag. update pushes a ChapterMenu for
 * this postcard when the tile is tapped.
 */
package app.postcard.ui;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.MessageConfig;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class StageCard extends Widget {
    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int SPACING = 50;
    /**
     * These one-entry tables are read at this.index, which is always 0 here.
     */
    private static int[] scales = {36044};
    private static int[] itemIds = {141};
    private static int[] cycleOffsets = {83};
    private static int[] xPercents = {50};
    private static int[] yPercents = {50};
    private static boolean scaled = false;
    private int input_previewStage;
    private String input_userName;
    private boolean locked;
    protected int stageId;
    protected int index;

    public StageCard(int x, int y, int previewStage, String userName, int level, boolean unlocked) {
        super(x, y);
        this.input_previewStage = previewStage;
        this.input_userName = userName;
        // The same one-time halving as CardView.initScale, with a separate flag: 110×200 with
        // spacing 50 becomes 55×100 with spacing 25.
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                cardWidth /= 2;
                cardHeight /= 2;
                SPACING /= 2;
            }
        }
        this.setWidth(cardWidth);
        this.setHeight(cardHeight);
        int w = 0;
        int h = 0;
        this.locked = false;
        this.stageId = level;
        this.index = 0;
        // Integer division rounds down to a multiple of 16: 141 becomes 128 and 83 becomes 80.
        w = StageCard.itemIds[this.index] / 16 * 16;
        h = StageCard.cycleOffsets[this.index] / 16 * 16;
        Panel panel = new Panel(1, 0, 0, w, h);
        // This replaces the width set above, adding the panel width to the card width.
        this.setWidth(cardWidth + w);
        AnimatedActor actor = new AnimatedActor(PostcardMenuScene.postcardIds);
        actor.switchFrameSet(level);
        actor.setTarget(w, h);
        actor.setOrigin(w / 2, h);
        // Each tile gets its own random start frame, so neighbouring tiles are not animated in
        // step.
        actor.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        // locked was just set to false, so every tile gets the hit area.
        if (!this.locked) {
            SimpleButton hitArea = new SimpleButton(0, 0, w, h);
            hitArea.setColor(1, 1);
            panel.addChild(hitArea);
        }

        Widget sprite = new ObjectSprite(actor, StageCard.xPercents[this.index] * w / 100, h * StageCard.yPercents[this.index] / 100, false);
        sprite.scale = StageCard.scales[this.index];
        panel.addChild(sprite);

        this.addChild(panel);
        MessageConfig levelConfig = null;
        // This is a linear search by msgId. If no entry matches level, levelConfig stays null and
        // the field reads below throw NullPointerException.
        for (int i = 0; i < ServiceConfig.dataSet.messageTable.length; ++i) {
            if (ServiceConfig.dataSet.messageTable[i].msgId == level) {
                levelConfig = ServiceConfig.dataSet.messageTable[i];
                break;
            }
        }

        // margin is a fifth of SPACING: 10 at full size, or 5 when halved.
        int margin = StageCard.SPACING / 5;
        int offsetY;
        // Costs stack downward and zero costs are skipped. With all three set and SPACING 50, the
        // rows sit at y 10, 70 and 130.
        if (levelConfig.crownCost > 0) {
            TextDraw.addIconCountToElement(this, w - margin, margin, 4603, levelConfig.crownCost);
            offsetY = margin + StageCard.SPACING + margin;
        } else {
            offsetY = margin;
        }

        if (levelConfig.rubyCost > 0) {
            TextDraw.addIconCountToElement(this, w - margin, offsetY, 4602, levelConfig.rubyCost);
            offsetY += StageCard.SPACING + margin;
        }

        if (levelConfig.sapphireCost > 0) {
            TextDraw.addIconCountToElement(this, w - margin, offsetY, 4601, levelConfig.sapphireCost);
            offsetY += StageCard.SPACING;
        }

        if (levelConfig.isNew) {
            AnimatedActor starActor = new AnimatedActor((short)14568);
            // The star uses the unrounded table values: x = 141 − margin and y = 83.
            panel.addChild(new ObjectSprite(starActor, StageCard.itemIds[this.index] - margin, cycleOffsets[this.index], false));
        }

    }

    @Override
    public final int update() {
        int result = super.update();
        // Code 1 comes from this tile's hit area.
        if (result == 1) {
            ScreenManager.push(new ChapterMenu(this.input_previewStage, this.input_userName, this.stageId));
        }

        return result;
    }
}
