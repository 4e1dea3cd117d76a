/*
 * Builds one buffet station on the board from a Reward row. It keeps the station's level, coin
 * total and board slot, and draws a sprite and a shadow; the shadow fades in while canAdvance
 * holds. It also keeps twelve plate anchors, and slotPosition lays them out in rows of three.
 * Callers reserve a plate with addPending, fill it with claimSlot, locate it with slotPosition and
 * free it with releaseSlot. moveTo sets the cull rectangle that update also tests, so it decides
 * whether later updates animate anything. Coin changes are written back into the shared reward
 * table.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.game.board3.HudLayout;
import app.game.board3.MessageDispatcher;
import app.geometry2.Point2D;
import app.webservice.Buffet;
import app.webservice.Reward;

public final class Player {
    /**
     * Shared cull margin in pixels, set to 160 by every constructor; moveTo widens the 1280 by 768
     * view by it on each side.
     */
    private static int margin;
    /**
     * This table and the four below are indexed by reward.id, so the id must be 0 to 7 to fit
     * their eight entries.
     */
    public static short[] frameIds = new short[]{15468, 15469, 15470, 15471, 15472, 15473, 15474, 15475};
    private static int[] widths = new int[]{192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] heights = new int[]{240, 240, 240, 240, 240, 240, 240, 240};
    private static int[] yOffsets = new int[]{50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] xOffsets = new int[]{70, 70, 70, 70, 70, 70, 70, 70};
    private static int baseY = 247;
    private static int baseX = 565;
    /**
     * X positions for a last row holding two plates; rowX serves three plates and baseX one.
     * initStatics halves these together with baseY when ServiceConfig.paused is set.
     */
    private static int[] altX = new int[]{527, 602};
    private static int[] rowX = new int[]{498, 565, 632};
    private static boolean initialized = false;
    private Rect2 bounds;
    private int level;
    private int coins;
    private int slot;
    private short kind;
    private Point2D location;
    private SpritePlayer shadow;
    private SpritePlayer sprite;
    /**
     * Plates reserved by addPending and not yet filled by claimSlot.
     */
    private int pending;
    private Buffet config;
    private boolean flashing;
    private Interpolator healthBar;
    private Anchor[] slots;
    private boolean dying;

    public Player(Reward reward, int x, int y) {
        initStatics();
        margin = 160;
        this.bounds = new Rect2();
        this.location = new Point2D(x, y);
        this.slot = reward.amount;
        this.kind = reward.kind;
        this.level = reward.id;
        this.coins = reward.extra;
        this.dying = false;
        this.flashing = false;
        this.pending = 0;
        this.config = null;
        this.healthBar = new Interpolator(0, 30);
        this.shadow = new SpritePlayer((short) 15478);
        // The first buffet whose buffetId equals reward.id wins; with no match a default Buffet is
        // used, so config is never null afterwards.
        for (int i = 0; i < ServiceConfig.serviceTable.buffets.length; i++) {
            if (ServiceConfig.serviceTable.buffets[i].buffetId == reward.id) {
                this.config = ServiceConfig.serviceTable.buffets[i];
                break;
            }
        }
        this.slots = new Anchor[12];
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Anchor();
        }
        if (this.config == null) {
            this.config = new Buffet();
        }
        this.sprite = new SpritePlayer(frameIds);
        this.sprite.setFrame(reward.id);
        this.sprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        this.sprite.setTarget(widths[reward.id], heights[reward.id]);
        this.sprite.setOrigin(widths[reward.id] / 2, heights[reward.id]);
        // The slot and kind give a layout position, which is moved by the given x and y; the
        // sprite and the shadow share the result.
        Point2D positionFor = HudLayout.positionFor(this.slot, this.kind);
        positionFor.add(this.location);
        this.sprite.setPosition(positionFor);
        int width = this.sprite.getTarget().x;
        int depth = this.sprite.getTarget().y;
        this.shadow.setPosition(positionFor);
    }

    /**
     * The body runs only once per process, so the paused-mode halving is applied a single time
     * even though every constructor calls this.
     */
    private static void initStatics() {
        int i = 0;
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                baseY /= 2;
                baseX /= 2;
                for (int j = 0; j < altX.length; j++) {
                    altX[j] = altX[j] / 2;
                }
                while (i < rowX.length) {
                    rowX[i] = rowX[i] / 2;
                    i++;
                }
            }
        }
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Finds the anchor already holding id, else the first one with a negative y. It places that
     * anchor in rows of three, each row 53 pixels above the one before, starting from baseY. With
     * 5 plates, rowCount is 2 and the last row holds ((5-1)%3)+1 = 2 plates. So index 1 lands at
     * rowX[1] on row 0, and index 4 lands at altX[0] on row 1. A last row holding one plate keeps
     * baseX.
     */
    public final Point2D slotPosition(int id) {
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= this.slots.length) {
                break;
            } else if (this.slots[i].y == id) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        if (index < 0) {
            for (int j = 0; j < this.slots.length; j++) {
                if (this.slots[j].y < 0) {
                    index = j;
                    break;
                }
            }
        }
        Point2D point2D = new Point2D();
        int rowCount = (this.config.plates / 3) + 1;
        int row = index / 3;
        int x = baseX;
        boolean lastRow = row == rowCount - 1;
        if (!lastRow) {
            x = rowX[index % 3];
        } else {
            // the last row may hold fewer plates and is laid out by its own count
            int lastRowCount = ((this.config.plates - 1) % 3) + 1;
            if (lastRowCount == 2) {
                x = altX[index % lastRowCount];
            } else if (lastRowCount == 3) {
                x = rowX[index % lastRowCount];
            }
        }
        point2D.set(x, baseY - (row * 53));
        return point2D;
    }

    public final short getKind() {
        return this.kind;
    }

    public final void addPending() {
        this.pending++;
    }

    /**
     * Does nothing unless the sprite lies inside the rectangle last set by moveTo. The flashing
     * flag makes the fade target change only on transitions: toward 255 when canAdvance turns
     * true, toward 0 when it turns false. The interpolated value is copied into the shadow alpha
     * on each tick.
     */
    public final void update(int elapsed) {
        if (this.sprite.intersects(this.bounds)) {
            this.sprite.advance(elapsed);
            this.shadow.advance(elapsed);
            this.healthBar.advance();
            this.shadow.alpha = this.healthBar.value;
            if (canAdvance()) {
                if (!this.flashing) {
                    this.flashing = true;
                    this.healthBar.setTarget(255);
                }
            } else if (this.flashing) {
                this.healthBar.setTarget(0);
                this.flashing = false;
            }
        }
    }

    /**
     * Rebuilds the cull rectangle around the point; (100, 50) gives left -60, top -110, right
     * 1540, bottom 978. Sprite and shadow are drawn only if they overlap it.
     */
    public final void moveTo(Point2D point2D) {
        this.bounds.left = point2D.x - margin;
        this.bounds.top = point2D.y - margin;
        this.bounds.right = this.bounds.left + 1280 + (margin * 2);
        this.bounds.bottom = this.bounds.top + 768 + (margin * 2);
        if (this.sprite.intersects(this.bounds)) {
            this.sprite.draw(point2D, 0);
            this.shadow.draw(point2D, 0);
        }
    }

    /**
     * Keeps the old config when no buffet matches, and changes the frame but not the target size
     * set in the constructor.
     */
    public final void reassign(Reward reward) {
        this.level = reward.id;
        int i = 0;
        while (true) {
            if (i >= ServiceConfig.serviceTable.buffets.length) {
                break;
            } else if (ServiceConfig.serviceTable.buffets[i].buffetId == reward.id) {
                this.config = ServiceConfig.serviceTable.buffets[i];
                break;
            } else {
                i++;
            }
        }
        this.sprite.setFrame(reward.id);
        MessageDispatcher.activateQueued(reward.amount, reward.kind);
    }

    /**
     * Fills the first anchor, among the first config.plates, whose x is negative, and uses up one
     * reservation. When none is free it returns false and pending stays unchanged.
     */
    public final boolean claimSlot(int x, int y) {
        boolean z = false;
        int i = 0;
        while (true) {
            if (i >= this.config.plates) {
                break;
            } else if (this.slots[i].x < 0) {
                this.slots[i].x = x;
                this.slots[i].y = y;
                this.pending--;
                z = true;
                break;
            } else {
                i++;
            }
        }
        return z;
    }

    /**
     * True while free plates outnumber reservations: 2 free and 1 pending gives true, 1 free and 1
     * pending gives false.
     */
    public final boolean hasPendingSlot() {
        int free = 0;
        for (int i = 0; i < this.config.plates; i++) {
            if (this.slots[i].y < 0) {
                free++;
            }
        }
        return free > 0 && free > this.pending;
    }

    public final boolean overlaps(Point2D point2D) {
        return this.sprite.containsPoint(point2D);
    }

    public final int getSlot() {
        return this.slot;
    }

    /**
     * Clears only the first anchor whose y equals id; an id that no anchor holds changes nothing.
     */
    public final void releaseSlot(int id) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i].y == id) {
                this.slots[i] = new Anchor();
                return;
            }
        }
    }

    /**
     * Compares the level derived from coins with the chefHat of the next buffet entry by array
     * position. It is false for the last entry, so there is no read past the table.
     */
    public final boolean canAdvance() {
        return this.level < ServiceConfig.serviceTable.buffets.length - 1 && CurrencyTracker.levelForScore(this.coins) >= ServiceConfig.serviceTable.buffets[this.level + 1].chefHat;
    }

    public final int getCoins() {
        return this.coins;
    }

    /**
     * The new total goes into the first reward whose amount matches this slot. That is the same
     * field the constructor reads coins from, so a Player rebuilt from the table starts with the
     * updated total.
     */
    public final void addCoins(int amount) {
        this.coins += amount;
        for (int i = 0; i < ServiceConfig.serviceTable.rewards.length; i++) {
            Reward reward = ServiceConfig.serviceTable.rewards[i];
            if (reward.amount == this.slot) {
                reward.extra = this.coins;
                return;
            }
        }
    }
}
