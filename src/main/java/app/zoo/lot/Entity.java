/*
 * Shows one animal placed in a lot slot. It is built from an ItemEntry (slot, type, id, finish
 * time) and a LotCosts (offsets, frame base, cost). The constructor picks a two-frame body sprite
 * and places it at the slot position plus the offsets. If the animal's timer is still running, it
 * also reports a start to CurrencyLedger. draw rebuilds the view rectangle in hitArea from the
 * camera. update and draw both skip their work unless the body sprite meets that rectangle, so
 * update works from whatever the last draw call stored. The animal counts as hungry while the
 * elapsed seconds are below readyTime.
 */
package app.zoo.lot;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.ItemEntry;
import app.game.soap.LotCosts;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.evtanex.StringTable;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.scene.layers.ZooLayoutManager;
import app.viewport.Viewport;
import game.fog.FogGrid;

/**
 * Renders a single animal inside a zoo lot slot.
 * Handles sprite display, the running-timer state and the countdown label.
 *
 * Two branches on "isHungry" (timer still running):
 *   hungry -> label visible, semi-transparent body sprite
 *   full   -> label hidden, fully opaque body art
 */
public final class Entity {

    /**
     * Static and set to 320 by every constructor; it widens the view rectangle on each side.
     */
    private static int margin;

    public static short[][] frameTable = {
        {15885, 15886, 15887},
        {15709},
        {15695, 15696, 15697, 15698, 15699, 15700, 15701,
         15702, 15703, 15704, 15705, 15706, 15707, 15708},
        {15709, 15710, 15711, 15712, 15713, 15714, 15715,
         15716, 15719, 15720, 15717, 15718, 15721, 15722},
        {15723, 15724, 15725, 15726, 15727, 15728, 15729,
         15730, 15731, 15732, 15733, 15734, 15735, 15736},
        {15737, 15738, 15739, 15740, 15741, 15742, 15743,
         15744, 15746, 15747, 15748, 15745, 15749, 15750},
        {15751, 15752, 15753, 15754, 15755, 15757, 15756,
         15758, 15759, 15760, 15761, 15762, 15763, 15764},
        {15765, 15766, 15767, 15768, 15769, 15770, 15771,
         15772, 15773, 15774, 15775, 15776, 15778, 15777},
        {-291, 15779, 15780, 15781, 15782, 15783, 15784,
         15790, 15785, 15786, 15787, 15788, 15789, 15791,
         15792, 16518, 16519, 16520, 16521, 16522, 16523,
         16524, 16525, 16526, 16527, 16528, 16529, 16530,
         16531, 16532, 16533},
        {15793, 15794, 15795, 15796, 15797, 15798, 15799,
         15800, 15801, 15802, 15803, 15804, 15805, 16518,
         16519, 16520, 16521, 16522, 16523, 16524, 16525,
         16526, 16527, 16528, 16529, 16530, 16531, 16532,
         16533},
        {15806, 15807, 15808, 15809, 15810, 15811, 15812,
         15813, 15814, 15815, 15816, 15817, 15818, 16518,
         16519, 16520, 16521, 16522, 16523, 16524, 16525,
         16526, 16527, 16528, 16529, 16530, 16531, 16532,
         16533},
        {15819, 15820, 15821, 15822, 15823, 15824, 15825,
         15827, 15828, 15829, 15826, 15830, 15831, 16534,
         16535, 16536, 16537, 16538},
        {15832, 15833, 15834, 15835, 15836, 15837, 15838,
         15839, 15840, 15841, 15842, 15843, 15844, 16534,
         16535, 16536, 16537, 16538},
        {15847, 15848, 15849, 15850, 15851, 15845, 15846,
         15852, 15853, 15854, 15855, 15856, 15857, 16534,
         16535, 16536, 16537, 16538}
    };
    public static short[][] frameTableBackup = {
        {15885, 15886, 15887},
        {15709},
        {15695, 15696, 15697, 15698, 15699, 15700, 15701,
         15702, 15703, 15704, 15705, 15706, 15707, 15708},
        {15709, 15710, 15711, 15712, 15713, 15714, 15715,
         15716, 15719, 15720, 15717, 15718, 15721, 15722},
        {15723, 15724, 15725, 15726, 15727, 15728, 15729,
         15730, 15731, 15732, 15733, 15734, 15735, 15736},
        {15737, 15738, 15739, 15740, 15741, 15742, 15743,
         15744, 15746, 15747, 15748, 15745, 15749, 15750},
        {15751, 15752, 15753, 15754, 15755, 15757, 15756,
         15758, 15759, 15760, 15761, 15762, 15763, 15764},
        {15765, 15766, 15767, 15768, 15769, 15770, 15771,
         15772, 15773, 15774, 15775, 15776, 15778, 15777},
        {-291, 15779, 15780, 15781, 15782, 15783, 15784,
         15790, 15785, 15786, 15787, 15788, 15789, 15791,
         15792, 16518, 16519, 16520, 16521, 16522, 16523,
         16524, 16525, 16526, 16527, 16528, 16529, 16530,
         16531, 16532, 16533},
        {15793, 15794, 15795, 15796, 15797, 15798, 15799,
         15800, 15801, 15802, 15803, 15804, 15805, 16518,
         16519, 16520, 16521, 16522, 16523, 16524, 16525,
         16526, 16527, 16528, 16529, 16530, 16531, 16532,
         16533},
        {15806, 15807, 15808, 15809, 15810, 15811, 15812,
         15813, 15814, 15815, 15816, 15817, 15818, 16518,
         16519, 16520, 16521, 16522, 16523, 16524, 16525,
         16526, 16527, 16528, 16529, 16530, 16531, 16532,
         16533},
        {15819, 15820, 15821, 15822, 15823, 15824, 15825,
         15827, 15828, 15829, 15826, 15830, 15831, 16534,
         16535, 16536, 16537, 16538},
        {15832, 15833, 15834, 15835, 15836, 15837, 15838,
         15839, 15840, 15841, 15842, 15843, 15844, 16534,
         16535, 16536, 16537, 16538},
        {15847, 15848, 15849, 15850, 15851, 15845, 15846,
         15852, 15853, 15854, 15855, 15856, 15857, 16534,
         16535, 16536, 16537, 16538}
    };
    /**
     * Maps itemType to typeIndex. Types 0 and 1 swap and types 2 to 13 stay the same, so itemType
     * 0 gives typeIndex 1. An itemType of 14 or more throws ArrayIndexOutOfBoundsException.
     */
    private static int[] frameRemap = {1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    private Viewport animalSprite;
    private Interpolator effects;
    private Viewport shadowSprite;
    /**
     * Recomputed only inside update, and only when the body sprite is in view; it stays false
     * until then.
     */
    private boolean isHungry;
    private int side;
    public int typeIndex;
    private Vector2i tmpPoint;
    private Rect2 hitArea;
    private ItemEntry animalData;
    private int slotId;
    private Vector2i basePosition;
    private int kind;
    private int variant;
    private int state;
    private LotCosts animalInfo;
    private boolean fed;
    /**
     * Measured in CurrencyLedger elapsed seconds, the same clock as getRemainingTime and update.
     */
    private long readyTime;
    private Sprite labelSprite;
    private Sprite bodySprite;
    private int width;
    private int height;

    public Entity(ItemEntry item, LotCosts initData) {
        margin = 320;
        // The parity of the slot number picks the side that draw renders for: slot 5 gives side 1.
        this.side = item.attractionNr % 2;
        this.typeIndex = frameRemap[item.itemType];
        this.tmpPoint = new Vector2i();
        this.hitArea = new Rect2();
        this.animalData = item;
        this.slotId = item.attractionNr;
        // lookup per-lot position from the zoo's world-space layout
        this.basePosition = new Vector2i(ZooLayoutManager.positionFor(this.slotId));
        this.kind = item.itemType;
        this.variant = item.itemId;
        this.state = 0;
        this.animalInfo = initData;
        this.fed = false;
        this.readyTime = item.finishTime;
        this.labelSprite = new Sprite((short)14573);
        this.labelSprite.setTransform(4881);
        // Frame 0 comes from frameTable and frame 1 from frameTableBackup, both at
        // [itemType][itemId]. update returns the sprite to frame 0 once frame 1's animation
        // finishes.
        short[] frames = new short[]{frameTable[this.kind][this.variant], frameTableBackup[this.kind][this.variant]};
        this.bodySprite = new Sprite(frames);
        this.bodySprite.setFrame(0);
        // width and height below are read for this same transform, which is offset by the animal's
        // frameBase.
        int transform = this.animalInfo.frameBase + 7325;
        this.bodySprite.setTransform(transform);
        // Each animal gets its own random animation speed.
        this.bodySprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        this.width = Effects.getWidth(transform);
        this.height = Effects.getHeight(transform);
        this.updatePositions();

        // timer still running and not in demo mode
        if ((int)(this.readyTime - CurrencyLedger.getElapsedSeconds()) > 0 && !BuffetManager.isDemoMode()) {
            StringTable.getString(3670033);
            int slot = this.slotId;
            int cost = this.animalInfo.cost;
            CurrencyLedger.onStart();
        }
    }

    /**
     * Recomputes the position from ZooLayoutManager each call instead of using basePosition. A
     * slot at (400,200) with offsets (10,-30) puts both the body and the label at (410,170). Both
     * share tmpPoint.
     */
    private void updatePositions() {
        Vector2i posBase = ZooLayoutManager.positionFor(this.slotId);
        Vector2i offset = this.tmpPoint;
        int x = this.animalInfo.offsetX + posBase.x;
        int y = posBase.y + this.animalInfo.offsetY;
        offset.setXY(x, y);
        this.bodySprite.setPosition(this.tmpPoint);
        this.labelSprite.setPosition(this.tmpPoint);
    }

    public final int getVariant() {
        return this.variant;
    }

    /**
     * Clamped at zero: readyTime 1000 with 1200 seconds elapsed returns 0, not -200.
     */
    public final long getRemainingTime() {
        return Math.max(0L, this.readyTime - CurrencyLedger.getElapsedSeconds());
    }

    public final ItemEntry getAnimalData() {
        return this.animalData;
    }

    public final LotCosts getAnimalInfo() {
        return this.animalInfo;
    }

    /**
     * Setting readyTime to the current second makes getRemainingTime return 0. The strict test in
     * update then sees the animal as not hungry. After that the stop is reported to
     * CurrencyLedger.
     */
    public final void resetReadyTime() {
        this.readyTime = CurrencyLedger.getElapsedSeconds();
        int slot = this.slotId;
        int cost = this.animalInfo.cost;
        CurrencyLedger.onStop();
    }

    /**
     * Does nothing unless the body sprite meets the hitArea written by the last matching draw
     * call.
     */
    public final void update(int deltaTime) {
        if (this.bodySprite.containsPoint(this.hitArea)) {
            // Uses strict less-than, so at the exact second readyTime is reached the animal
            // already counts as full.
            this.isHungry = CurrencyLedger.getElapsedSeconds() < this.readyTime;
            this.updatePositions();
            // A hungry animal is drawn faded at alpha 85; a full one is fully opaque at 255.
            int alpha = this.isHungry ? 85 : 255;
            this.bodySprite.alpha = alpha;
            this.bodySprite.advance(deltaTime);
            this.labelSprite.visible = this.isHungry;
            this.labelSprite.advance(deltaTime);

            if (this.bodySprite.animation.isDone() && this.bodySprite.currentIndex == 1) {
                this.bodySprite.setFrame(0);
            }

            // These three sprites are advanced only when animalSprite is non-null, and then all
            // together.
            if (this.animalSprite != null) {
                this.shadowSprite.advance();
                this.animalSprite.advance();
                this.effects.advance();
            }

            // hide the body sprite while ZooLayoutManager reports the lot as idle
            this.bodySprite.visible = !ZooLayoutManager.isIdle(this.slotId);
        }
    }

    /**
     * Renders only when the side argument matches this animal's parity. With pos (100,50) and
     * margin 320, hitArea becomes left -220, top -270, right 1380, bottom 1118: a 1280 by 768 view
     * grown by the margin on each side.
     */
    public final void draw(int side, Vector2i pos) {
        if (this.side == side) {
            this.hitArea.left = pos.x - margin;
            this.hitArea.top = pos.y - margin;
            this.hitArea.right = this.hitArea.left + 1280 + margin * 2;
            this.hitArea.bottom = this.hitArea.top + 768 + margin * 2;

            if (this.bodySprite.containsPoint(this.hitArea)) {
                this.bodySprite.drawLayers(pos, 0);
                this.labelSprite.drawLayers(pos, 0);
                // Uses the clamped remaining time, so the countdown text appears only while the
                // timer runs.
                int remaining = (int)this.getRemainingTime();

                if (remaining > 0) {
                    int labelOffsetX = this.labelSprite.getTargetPosition().x;
                    int labelOffsetY = this.labelSprite.getTargetPosition().y;
                    int textX = this.labelSprite.getPosition().x - pos.x;
                    // Converts the text position to screen space and raises it by the label's
                    // target y plus 26.
                    int textY = this.labelSprite.getPosition().y - pos.y - labelOffsetY - 26;
                    String text = CurrencyLedger.formatDuration(remaining);
                    // Centres the text on the label: x is moved left by half the measured width,
                    // and that same width is passed as the box width.
                    FogGrid.drawText(textX - TextLayout.measureText(text, 2) / 2, textY, TextLayout.measureText(text, 2), 65536, text, 2, 0, 65536, true);
                }
            }
        }
    }

    /**
     * Needs both a hit on the sprite and a visible body, so it returns false while
     * ZooLayoutManager reports the lot idle.
     */
    public final boolean isTouching(Vector2i touchPoint) {
        return this.bodySprite.containsPoint(touchPoint) && this.bodySprite.visible;
    }

    public final boolean isHungry() {
        return this.isHungry;
    }

    public final int getSlotId() {
        return this.slotId;
    }
}
