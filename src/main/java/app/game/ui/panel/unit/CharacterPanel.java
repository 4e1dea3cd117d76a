/*
 * Builds a card for one Animal: a frame holding its sprite, an optional clickable button behind
 * the sprite, resource labels stacked to the right of the frame and bonus labels stacked upward
 * from the bottom-left. The static layout sizes are shared by every card and may be halved once,
 * on the first construction. Every per-type table is indexed by the animal's typeId, so typeId
 * must lie in 0..22.
 */
package app.game.ui.panel.unit;

import app.core.game.RanchLot;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.game.render.util.TextDrawer;
import app.game.soap.Animal;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class CharacterPanel extends Widget {

    /**
     * These three sizes are not final because the first constructor call may halve them, and every
     * later card then uses the halved values.
     */
    private static int PANEL_MARGIN = 110;
    private static int CARD_HEIGHT = 200;
    private static int SIZE_5 = 50;

    /**
     * Each per-type table has 23 entries, one per typeId.
     */
    private static int[] MODEL_ALPHA = {50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000};

    private static int[] itemWidth = {350, 350, 350, 350, 350,
            350, 350, 350, 350, 350,
            350, 350, 350, 350, 350,
            350, 350, 350, 350, 350,
            350, 350, 350};

    private static int[] itemHeight = {230, 230, 230, 230, 230,
            230, 230, 230, 230, 230,
            230, 230, 230, 230, 230,
            230, 230, 230, 230, 230,
            230, 230, 230};

    private static int[] viewX = {40, 40, 40, 40, 40,
            40, 40, 40, 40, 40,
            60, 60, 60, 40, 40,
            60, 60, 40, 40, 40,
            40, 40, 40};

    private static int[] viewY = {90, 90, 90, 90, 90,
            90, 90, 90, 90, 90,
            90, 90, 90, 90, 90,
            90, 90, 90, 90, 90,
            90, 90, 90};

    /**
     * This flag keeps the halving to one time per class load rather than one time per card.
     */
    static private boolean staticInit = false;

    private boolean frameHidden;

    /**
     * The character data
     */
    protected Animal unitData;

    /**
     * Some character related data
     */
    protected int level;

    /**
     * Creates our new Character panel
     *
     * @param x
     * @param y
     * @param unitData    the character
     * @param index       unused
     * @param hideMessage Whether to hide the cadre (the click button) or not
     */
    public CharacterPanel(int x, int y, Animal unitData, int index, boolean hideMessage) {

        super(x, y);

        // The halving has to happen before setWidth and setHeight read the sizes. With the
        // tutorial done, the sizes become 55, 100 and 25.
        if (!staticInit) {
            staticInit = true;

            if (ServerConfig.tutorialDone) {
                PANEL_MARGIN /= 2;
                CARD_HEIGHT /= 2;
                SIZE_5 /= 2;
            }
        }

        this.setWidth(PANEL_MARGIN);
        this.setHeight(CARD_HEIGHT);

        // We store this so we can easily flip the frame on and off
        frameHidden = hideMessage;

        // Remember our unit
        this.unitData = unitData;

        // Determine our level
        this.level = 0;

        // Rounds down to a multiple of 32, so 350 gives 320 and 230 gives 224.
        int w = 32 * (itemWidth[this.unitData.typeId] / 32);
        int h = 32 * (itemHeight[this.unitData.typeId] / 32);

        AlignedTile frame = new AlignedTile(1, 0, 0, w, h);
        // The card width is the margin plus the frame width, for example 110 + 320 = 430.
        this.setWidth(PANEL_MARGIN + w);

        // Get our character image
        Sprite m = new Sprite(RanchLot.frameData[this.unitData.typeId][this.unitData.variant][0]);
        m.setTarget(w, h);
        m.setCurrentPosition(w / 2, h);
        m.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));

        // The button is added before the model widget, so the sprite is the later child of the
        // frame.
        if (!this.frameHidden) {
            SimpleButton cadre = new SimpleButton(0, 0, w, h);
            cadre.setColor(1, 1);
            frame.addChild(cadre);
        }

        // viewX and viewY are percentages of the frame size. For typeId 0 this gives 40 * 320 /
        // 100 = 128 and 90 * 224 / 100 = 201.
        Vector2i position = new Vector2i(viewX[this.unitData.typeId] * w / 100, viewY[this.unitData.typeId] * h / 100);
        Widget mw = new ModelWidget(m, position.x, position.y, false);
        mw.opacity = MODEL_ALPHA[this.unitData.typeId];
        frame.addChild(mw);

        addChild(frame);

        // Add label
        int gap = SIZE_5 / 5, offset = 0;

        // Labels stack downward from y = gap, where gap = SIZE_5 / 5 = 10. A crowns label moves
        // offset to 50 + 10 + 10 = 70, and without one offset is 10. Each later label adds 60.
        if (this.unitData.crowns > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, this.unitData.crowns);
            offset += SIZE_5 + gap + gap;

        } else {
            offset += gap;
        }

        if (this.unitData.rubies > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, this.unitData.rubies);
            offset += SIZE_5 + gap;

        }

        if (this.unitData.sapphires > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4601, this.unitData.sapphires);
            offset += SIZE_5 + gap;

        }

        // The happiness label is always drawn, at whatever offset the earlier labels left.
        TextDrawer.drawPercentLabel(this, w + gap, offset, 4606, this.unitData.happiness);

        // bottom
        int bgap = h - (SIZE_5 + gap);

        // Bottom labels stack upward from h - (SIZE_5 + gap). With h = 224 they sit at y = 164,
        // then 104, then 44.
        if (unitData.bonusA > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4605, unitData.bonusA);
            bgap -= SIZE_5 + gap;

        }

        if (unitData.bonusB > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4604, unitData.bonusB);
            bgap -= SIZE_5 + gap;

        }

        if (unitData.bonusC > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4601, unitData.bonusC);
            bgap -= SIZE_5 + gap;

        }
    }

    /**
     * Allows us to do our custom command
     */
    @Override
    public final int update() {

        int itemIndex;

        // Call the base class for common command handling
        itemIndex = super.update();

        // A character has been selected
        if (itemIndex == 1) {

            // Get our list screen
            ScreenManager.peek();

        }

        // The base class result is returned unchanged, so callers still see the same selection
        // code.
        return itemIndex;
    }
}
