package app.cooking.view;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.PendingActions;
import app.game.soap.BuffetItem;
import app.game.soap.RewardEntry;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;

/**
 * One placed holder on the board: tracks its slots, level and upgrade highlight, and draws its sprites.
 */
public final class SquadHolder {

    // frame IDs for the holder sprite, one per type index 0-7
    public static short[] frameIds = new short[] {
        (short) 15468, (short) 15469, (short) 15470, (short) 15471,
        (short) 15472, (short) 15473, (short) 15474, (short) 15475
    };

    // frame widths per type index 0-7
    private static int[] widths = new int[] {
        192, 192, 192, 192, 192, 192, 192, 192
    };
    // frame heights per type index 0-7
    private static int[] heights = new int[] {
        240, 240, 240, 240, 240, 240, 240, 240
    };
    // X and Y offsets per type index 0-7; not read in this class
    private static int[] offsetsX = new int[] {
        50, 50, 50, 50, 50, 50, 50, 50
    };
    private static int[] offsetsY = new int[] {
        70, 70, 70, 70, 70, 70, 70, 70
    };
    // Y of the top slot row, and the X used for a single slot in the last row
    private static int baseY = 247;
    private static int baseX = 565;
    // slot X positions for a last row of two slots, and for a row of three slots
    private static int[] xStops = new int[] { 527, 602 };
    private static int[] yStops = new int[] { 498, 565, 632 };
    // true once applyScaling has run, so the layout is halved only once
    private static boolean scaled = false;

    // halves the slot layout coordinates once when ServerConfig.tutorialDone is set
    private static void applyScaling() {
        // Every constructor calls this, and the flag stops the arrays from being halved again.
        // With tutorialDone: baseY 247 to 123, baseX 565 to 282, xStops {263, 301}, yStops {249,
        // 282, 316}.
        if (!scaled) {
            scaled = true;
            if (ServerConfig.tutorialDone) {
                baseY /= 2;
                baseX /= 2;
                for (int i = 0; i < xStops.length; i++) {
                    xStops[i] /= 2;
                }
                for (int i = 0; i < yStops.length; i++) {
                    yStops[i] /= 2;
                }
            }
        }
    }
    // padding beyond the 1280x768 view when computing the off-screen cull rectangle
    private static int margin;

    // ── Instance fields ──────────────────────────────────────────────────────

    // cull rectangle around the current view
    private Rect2 pathTracker;
    // local offset added to the slot position
    private Vector2i position;
    private int playerId;
    private short kind;
    // buffet item id of this holder
    private int type;
    // accumulated value checked against the next item's chef hat requirement
    private int level;
    private boolean flagged;
    // true while the upgrade indicator is faded in
    private boolean highlighted;
    // number of slots reserved but not yet filled
    private int pending;
    // buffet item data for the current type
    private BuffetItem info;
    // fades the upgrade indicator sprite in and out
    private Interpolator indicator;
    // upgrade indicator sprite drawn over the holder sprite
    private Sprite sprite;
    private BaseStateController[] slots;
    // holder sprite
    private Sprite mainSprite;

    // creates the holder at the slot position plus the local offset, looks up its item data and sets up both sprites
    public SquadHolder(RewardEntry params, int localX, int localY) {
        applyScaling();
        margin = 160;
        this.pathTracker = new Rect2();
        this.position = new Vector2i(localX, localY);
        this.playerId = params.floorNr;
        this.kind = params.buildingId;
        this.type = params.buffetId;
        this.level = params.score;
        this.flagged = false;
        this.highlighted = false;
        this.pending = 0;
        this.info = null;
        this.indicator = new Interpolator(0, 30);
        this.sprite = new Sprite((short) 15478);
        for(int i = 0; i < ServerConfig.gameData.buffetItems.length; ++i) {
            // Matches by buffetId, not by array position. If nothing matches, info falls back to
            // an empty BuffetItem below so plates can still be read.
            if(ServerConfig.gameData.buffetItems[i].buffetId == params.buffetId) {
                this.info = ServerConfig.gameData.buffetItems[i];
                break;
            }
        }

        // Spawning and filling only use the first info.plates slots, so plates must not exceed 12.
        this.slots = new BaseStateController[12];

        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new BaseStateController();
        }

        if(this.info == null) {
            this.info = new BuffetItem();
        }

        this.mainSprite = new Sprite(frameIds);
        // buffetId indexes the 8-entry frame, width and height tables, so it must be 0-7.
        this.mainSprite.setFrame(params.buffetId);
        // Each holder draws its own value in 0..1000, so holders built together do not share one.
        this.mainSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        this.mainSprite.setTarget(widths[params.buffetId], heights[params.buffetId]);
        this.mainSprite.setCurrentPosition(widths[params.buffetId] / 2, heights[params.buffetId]);
        Vector2i slotPos = HudLayout.slotPosition(this.playerId, this.kind);
        slotPos.add(this.position);
        this.mainSprite.setPosition(slotPos);
        int targetX = this.mainSprite.getTargetPosition().x;
        int targetY = this.mainSprite.getTargetPosition().y;
        this.sprite.setPosition(slotPos);
    }

    // returns the buffet item id of this holder
    public final int getType() {
        return this.type;
    }

    // returns the layout position of the slot holding the given occupant, or of the first empty slot
    public final Vector2i getSlotPosition(int occupantId) {
        // Searches all 12 slots, not only the first info.plates.
        int slot = -1;

        for(int i = 0; i < this.slots.length; ++i) {
            if(this.slots[i].occupantId == occupantId) {
                slot = i;
                break;
            }
        }

        // fall back to the first empty slot; stays -1 when every slot is taken
        if(slot < 0) {
            for(int i = 0; i < this.slots.length; ++i) {
                if(this.slots[i].occupantId < 0) {
                    slot = i;
                    break;
                }
            }
        }

        Vector2i result = new Vector2i();
        // Example: 4 plates give rows 2. Slots 0-2 use yStops, and slot 3 is a one-slot last row
        // at baseX. With 5 plates, slots 3 and 4 get xStops[1] 602 and xStops[0] 527. A multiple
        // of 3 adds a row index that no plate reaches.
        int rows = this.info.plates / 3 + 1;
        boolean lastRow = slot / 3 == rows - 1;
        int x;
        if(!lastRow) {
            x = yStops[slot % 3];
        } else {
            int lastRowCount = (this.info.plates - 1) % 3 + 1;
            x = lastRowCount == 2 ? xStops[slot % lastRowCount] : (lastRowCount == 3 ? yStops[slot % lastRowCount] : baseX);
        }

        // Each row sits 53 above the one before it: row 0 at 247, row 1 at 194, row 2 at 141
        // (unscaled).
        result.setXY(x, baseY - slot / 3 * 53);
        return result;
    }


    // returns the tile kind
    public final short getKind() {
        return this.kind;
    }

    // reserves one more slot
    public final void addPending() {
        ++this.pending;
    }

    // advances both sprites while on screen and fades the upgrade indicator in or out
    public final void update(int delta) {
        // An off-screen holder does not advance, so its fade and highlight wait until it is inside
        // the rectangle from the last setPosition.
        if(this.mainSprite.collidesWith(this.pathTracker)) {
            this.mainSprite.advance(delta);
            this.sprite.advance(delta);
            this.indicator.advance();
            this.sprite.alpha = this.indicator.value;
            if(this.canUpgrade()) {
                // The flag makes setTarget fire only when canUpgrade changes, not on every frame.
                if(!this.highlighted) {
                    this.highlighted = true;
                    this.indicator.setTarget(255);
                }
            } else if(this.highlighted) {
                this.indicator.setTarget(0);
                this.highlighted = false;
            }

        }
    }

    // updates the off-screen cull rectangle, then draws both sprites if on screen
    public final void setPosition(Vector2i camera) {
        // margin 160 with camera (100, 50) gives left -60, top -110, right 1540, bottom 978.
        this.pathTracker.left = camera.x - margin;
        this.pathTracker.top = camera.y - margin;
        this.pathTracker.right = this.pathTracker.left + 1280 + margin * 2;
        this.pathTracker.bottom = this.pathTracker.top + 768 + margin * 2;
        if(this.mainSprite.collidesWith(this.pathTracker)) {
            this.mainSprite.drawLayers(camera, 0);
            this.sprite.drawLayers(camera, 0);
        }
    }

    // switches to a new buffet item type, updates the frame and finishes the matching pending action
    public final void reconfigure(RewardEntry entry) {
        this.type = entry.buffetId;

        for(int i = 0; i < ServerConfig.gameData.buffetItems.length; ++i) {
            // If no item matches, info keeps the previous item while type and frame change.
            if(ServerConfig.gameData.buffetItems[i].buffetId == entry.buffetId) {
                this.info = ServerConfig.gameData.buffetItems[i];
                break;
            }
        }

        this.mainSprite.setFrame(entry.buffetId);
        PendingActions.finishMatching(entry.floorNr, entry.buildingId);
    }

    // returns true if more usable slots are empty than are reserved
    public final boolean canSpawn() {
        int free = 0;

        for(int i = 0; i < this.info.plates; ++i) {
            if(this.slots[i].occupantId < 0) {
                ++free;
            }
        }

        // fillSlot decrements pending even when none is reserved, so pending can go below zero.
        // free > 0 then still blocks spawning when no usable slot is empty. For example, 2 free
        // with 2 pending returns false.
        return free > 0 && free > this.pending;
    }

    // fills the first free usable slot and releases one reservation; returns false if none is free
    public final boolean fillSlot(int kindId, int occupantId) {
        for(int i = 0; i < this.info.plates; ++i) {
            if(this.slots[i].kindId < 0) {
                this.slots[i].kindId = kindId;
                this.slots[i].occupantId = occupantId;
                --this.pending;
                return true;
            }
        }

        return false;
    }

    // returns true if the point is inside the holder sprite
    public final boolean hitTest(Vector2i point) {
        return this.mainSprite.containsPoint(point);
    }

    public final int getPlayerId() {
        return this.playerId;
    }

    // empties the slot holding the given occupant
    public final void freeSlot(int projectileKey) {
        for(int i = 0; i < this.slots.length; ++i) {
            // Only the first matching slot is freed.
            if(this.slots[i].occupantId == projectileKey) {
                this.slots[i] = new BaseStateController();
                break;
            }
        }

    }

    // returns true if a next item type exists and the level reaches its chef hat requirement
    public final boolean canUpgrade() {
        // Reads the next item by array position type + 1. The last item never upgrades.
        if(this.type < ServerConfig.gameData.buffetItems.length - 1) {
            // level is converted through getLevelForRubies before it is compared with chefHat.
            int chefLevel = CurrencyLedger.getLevelForRubies(this.level);
            if(chefLevel >= ServerConfig.gameData.buffetItems[this.type + 1].chefHat) {
                return true;
            }
        }

        return false;
    }

    public final int getLevel() {
        return this.level;
    }

    // adds to the level and writes it back to the matching reward entry
    public final void addLevel(int amount) {
        this.level += amount;
        for(int i = 0; i < ServerConfig.gameData.rewardEntries.length; ++i) {
            RewardEntry entry = ServerConfig.gameData.rewardEntries[i];
            // Matches on floorNr, the field playerId came from. If no entry matches, only the
            // local level changes.
            if(entry.floorNr == this.playerId) {
                entry.score = this.level;
                break;
            }
        }

    }
}
