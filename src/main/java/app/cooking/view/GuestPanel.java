/*
 * Drives one guest in a room slot: it walks in to a middle point, moves into its home room,
 * wanders and plays animations at room items or cooking stations, waits out a deadline, pays
 * rewards when clicked and walks back out. The constructor builds the sprites and interpolators.
 * update(delta) runs a two-level machine: state (0 entering, 1 in room, 3 heading back to midX, 4
 * walking off, 5 gone) decides where the guest goes, and phase sets the sprite frame and current
 * activity (0 idle, 1 walking, 2 to 7 timed animations, 8 a cooking-station visit). update and
 * handleClick read the clip rectangle and camera offset stored by the latest draw(pos). The static
 * layout sizes are shared by all instances and are halved once, on first construction, when
 * ServerConfig.tutorialDone is set.
 */
package app.cooking.view;

import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ScreenRenderer;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import ItemList.ObjectList;
import app.game.hud.panel2.DrawQueue;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.PendingActions;
import app.game.hud.panel2.SpriteRegistry;
import app.game.soap.FoodPlacement;
import app.game.soap.Guest;
import app.geom2.Vector2i;
import app.graphics.TextLayout;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.synth.table.TableStepper;

public final class GuestPanel {
    // Margin around the screen used for the visibility test
    private static int viewMargin;
    /**
     * Set by the first constructor call so the shared static sizes are halved only once, not once
     * per guest.
     */
    private static boolean initialized = false;
    private CookingStation selectedBooking; // station picked as walk target
    private boolean hasPendingBooking; // whether the home room has a registry entry
    // Current guest phase (indexes into cached sprites)
    private int phase;
    /**
     * Set only through setState: 0 walking in to midX, 1 living in the home room, 3 returning to
     * midX to leave, 4 walking off past the entry x, 5 gone (isExiting).
     */
    private int state;
    // Delay added to nextActionTime after a click
    private int paymentDelay = 3;
    // Base scale of the money sprite
    private int cashBaseY = 28180;
    // Base zoom of the cash and guest sprites
    private int cashScale = 65536;
    private int guestScale = 65536;
    private static int bonusOffset = 56;
    // Bounce offset used in phase 2
    private static int fadeStep = 16;
    // X offset applied when converting between world and screen coordinates
    private static int offsetX = 97;
    // Y offset applied to drawn sprites
    private static int offsetY = 311;
    // Horizontal movement speed in px/sec
    private static int moveSpeed = 130;
    // Size of the guest sprite frame
    private static int frameWidth = 96;
    private static int frameHeight = 256;
    private static int tileSize = 64;
    // Scale multipliers per sprite type
    private static float[][] scaleTable = {
        {.85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f},
        {.85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .75f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f}
    };
    // Cached normal sprite identifiers per guest type
    public static short[][] normalSpriteIds = {
        {13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095},
        {13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635, 13583, 13577, 13584},
        {13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614},
        {13099, 13103, 13102, 13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105},
        {13109, 13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115},
        {13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634},
        {13119, 13123, 13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125},
        {13598, 13602, 13601, 13600, 13596, 13597, 13599, 13635, 13603, 13598, 13604},
        {13587, 13592, 13590, 13589, 13585, 13586, 13588, 13635, 13593, 13587, 13594},
        {13129, 13133, 13132, 13131, 13127, 13128, 13130, 13635, 13134, 13129, 13135},
        {13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623, 13618, 13624},
        {16631, 16626, 16634, 16633, 16627, 16629, 16632, 13635, 16630, 16631, 16628}
    };

    // Sprite identifiers per guest type for paying guests
    public static short[][] hoverSpriteIds = {
        {15396, 15394, 15395, 15399, 15398, 15397, 15400, 13635, 15401, 15396, 15396},
        {15413, 15411, 15412, 15416, 15415, 15414, 15417, 13635, 15418, 15413, 15413},
        {15361, 15359, 15360, 15362, 15363, 15365, 15364, 13635, 15366, 15367, 15368},
        {15421, 15419, 15420, 15424, 15423, 15422, 15425, 13635, 15426, 15421, 15421},
        {15404, 15402, 15403, 15407, 15406, 15405, 15408, 13635, 15409, 15404, 15410},
        {15380, 15378, 15379, 15383, 15382, 15381, 15384, 13635, 15385, 15380, 15380},
        {15388, 15386, 15387, 15391, 15390, 15389, 15392, 13635, 15393, 15388, 15388},
        {15371, 15369, 15370, 15374, 15373, 15372, 15375, 13635, 15376, 15371, 15377},
        {15428, 15427, 15432, 15431, 15429, 15430, 15433, 13635, 15434, 15428, 15428},
        {15446, 15443, 15448, 15447, 15445, 15444, 15449, 13635, 15450, 15446, 15451},
        {15440, 15435, 15437, 15441, 15438, 15439, 15436, 13635, 15442, 15440, 15440},
        {15453, 15452, 15458, 15457, 15454, 15455, 15456, 13635, 15459, 15453, 15453},
        {15602, 15599, 15604, 15603, 15600, 15601, 15605, 13635, 15606, 15602, 15602},
        {3609, -13965, -4481, -9526, 25607, 19875, 15611, 13635, 15610, 3609, 3609},
        {-30734, 11826, 6459, -21578, 6792, -24346, 15613, 13635, 15612, -30734, -30734},
        {16281, 16284, 16283, 16282, 16279, 16280, 16286, 13635, 16285, 16281, 16281},
        {16413, 16417, 16416, 16415, 16410, 16411, 16414, 13635, 16412, 16413, 16413},
        {16421, 16425, 16424, 16423, 16418, 16419, 16422, 13635, 16420, 16421, 16421},
        {16429, 16433, 16432, 16431, 16426, 16427, 16430, 13635, 16428, 16429, 16429},
        {16459, 16463, 16462, 16461, 16457, 16458, 16460, 13635, 16464, 16459, 16465},
        {16450, 16454, 16453, 16452, 16447, 16448, 16451, 13635, 16449, 16450, 16455},
        {16469, 16466, 16472, 16471, 16467, 16468, 16470, 13635, 16474, 16469, 16475}
    };
    // Occupant types a guest may pick
    private int[] pickOrder = {2, 5, 6, 7, 4, 3, 8, 9, 10};
    // Occupant index and phase queued for the next idle tick; -1 when none
    private int pendingIndex;
    /**
     * Besides occupant types from pickOrder, this can hold 1 (walk after arriving home) or 8
     * (cooking station visit); the idle tick only starts values above 0.
     */
    private int pendingAction;
    // Floor the guest is on
    private short floor;
    // Time until which the timer label is shown
    private long nextActionTime;
    // Guest definition
    private Guest roomDef;
    /**
     * Copied from the guest definition; selects hoverSpriteIds over normalSpriteIds, enables the
     * countdown label and lets a click after the deadline renew it instead of sending the guest
     * away.
     */
    private boolean paying;
    /**
     * From suppressUi; draw then skips the three reward sprites and the countdown label, while
     * update still runs.
     */
    private boolean frozen;
    // Horizontal movement state
    private boolean movingRight;
    /**
     * Walk-line x the guest passes when entering and leaving, and where it fades out to change
     * rooms.
     */
    private int midX;
    private int targetX;

    // Whether the reward labels are shown
    private boolean warningShown;
    /**
     * Items of the current room from DrawQueue, indexed by activeActorIndex and pendingIndex;
     * fetched again on arrival home and in returnToHome.
     */
    private BubbleSprite[] occupants;
    // Supports easing and transitions
    private Interpolator overlayFade; // guest sprite alpha fade-in/out
    /**
     * In update cashFade drives moneySprite.alpha, guestFade drives cashSprite.alpha and
     * bookingFade drives guestSprite.alpha.
     */
    private Interpolator cashFade; // money sprite fade in/out
    private Interpolator guestFade; // cash sprite fade in/out
    private Interpolator bookingFade; // guest reward sprite fade in/out
    /**
     * Subtracted from the drawn y: 32 while fading between rooms, fadeStep during phase 2,
     * otherwise 0.
     */
    private Interpolator bounce; // vertical offset of the guest sprite
    // Visible area used for culling
    private Rect2 clipRect;
    // Guest position, slot anchor and last draw offset
    private Vector2i guestPos;
    private Vector2i anchor;
    /**
     * Camera position from the last draw; handleClick subtracts it from sprite positions to place
     * reward labels in screen coordinates.
     */
    private Vector2i offset;
    // Guest sprite and reward sprites
    private Sprite roomSprite;
    private Sprite cashSprite;
    private Sprite guestSprite;
    private AnimatedSprite moneySprite;
    private int slot;
    /**
     * Room whose slot position and items the guest uses; becomes homeRoom on arrival and 0 when
     * leaving or sent back by returnToHome.
     */
    private int roomIndex;
    private int homeRoom;
    /**
     * Index into gameData.guests from which handleClick reads the reward amounts.
     */
    private int bookingSlot;
    // Score scaling animation helper
    private TableStepper scoreTracker;
    /**
     * Guest zoom where 65536 means 1.0; also scales frameHeight so reward sprites sit above the
     * head.
     */
    private int scale;
    // Occupant currently selected by the guest
    private int activeActorIndex;

    /**
     * Absolute time in ScreenRenderer elapsed seconds; once passed, rewards appear and a click
     * pays them.
     */
    private long deadline;
    /**
     * True while the guest is fading out at midX; movement waits until the fade reaches 0.
     */
    private boolean waitingForExit;

    /**
     * bookingId picks the guest definition, deadlineSeconds is absolute, startMiddle starts the
     * guest visible at midX, and startOffsetMs pushes the start x further by the distance walked
     * at moveSpeed in that many milliseconds.
     */
    public GuestPanel(short floor, int roomIndex, int targetRoom, int spriteId, int bookingId, long deadlineSeconds, boolean startMiddle, boolean suppressUi, int startOffsetMs) {
        // Initialize shared static configuration
        if (!initialized) {
            initialized = true;
            viewMargin = 160;
            // Integer halving, e.g. offsetX 97 becomes 48 and frameHeight 256 becomes 128.
            if (ServerConfig.tutorialDone) {
                bonusOffset /= 2;
                fadeStep /= 2;
                offsetX /= 2;
                offsetY /= 2;
                moveSpeed /= 2;
                frameWidth /= 2;
                frameHeight /= 2;
                tileSize /= 2;
            }
        }

        pendingIndex = -1;
        this.floor = floor;
        // Equal to now, so the countdown label in draw stays hidden until a click pushes
        // nextActionTime ahead.
        nextActionTime = ScreenRenderer.getElapsedSeconds();
        roomDef = ServerConfig.gameData.guests[bookingId];
        paying = roomDef.paying;
        frozen = suppressUi;
        offset = new Vector2i();
        guestSprite = new Sprite((short) 12912);
        guestSprite.setZoom(guestScale);
        cashSprite = new Sprite((short) 12913);
        cashSprite.setZoom(cashScale);
        moneySprite = new AnimatedSprite(new AnimationFrame(2685, 6, 12, true), false);
        moneySprite.scale = cashBaseY;

        // Initialize starting positions using helper coordinates
        guestPos = new Vector2i(HudLayout.barSegments + frameWidth + moveSpeed * startOffsetMs / 1000, 0);
        anchor = HudLayout.slotPosition(roomIndex, floor);

        activeActorIndex = -1;
        this.roomIndex = roomIndex;
        this.homeRoom = targetRoom;
        this.slot = spriteId;
        bookingSlot = bookingId;
        // Derive screen layout offsets
        midX = (ServerConfig.tutorialDone ? 362 : 725) - offsetX;

        // Set up room sprite with initial animation state
        short[][] spriteGroups = paying ? hoverSpriteIds : normalSpriteIds;
        int spriteType = roomDef.spriteIndex;
        // Clamps the definition's index into the chosen table, which has 12 rows for normal guests
        // and 22 for paying ones.
        spriteType = Math.max(0, Math.min(spriteGroups.length - 1, spriteType));
        roomSprite = new Sprite(spriteGroups[spriteType]);
        // scaleTable[1] has 22 entries, so any clamped index fits; e.g. 0.85 gives 55705 and 0.75
        // gives 49152.
        scale = (int) (65536f * scaleTable[1][spriteType]);
        roomSprite.setTarget(frameWidth, frameHeight);
        roomSprite.setCurrentPosition(frameWidth / 2, frameHeight);
        roomSprite.setZoom(scale);
        // Image fading and animation interpolators
        overlayFade = new Interpolator(0, 30);
        cashFade = new Interpolator(0, 30);
        guestFade = new Interpolator(0, 30);
        bookingFade = new Interpolator(0, 30);
        bounce = new Interpolator(0, 15);
        scoreTracker = new TableStepper(10);

        setState(0);
        // reset(255) makes the guest fully visible at once instead of fading in at the start x.
        if (startMiddle) {
            overlayFade.reset(255);
            guestPos = new Vector2i(midX, 0);
        }
        setPhase(1);
        targetX = midX;

        layoutSprites();

        overlayFade.setTarget(255);
        // Movement and timeout tracking flags
        movingRight = true;
        warningShown = false;
        waitingForExit = false;
        pendingAction = -1;

        deadline = deadlineSeconds;
        occupants = DrawQueue.findItems(this.floor, this.roomIndex);
        clipRect = new Rect2();
    }

    /**
     * Fetches the room's items afresh and puts the first one of the given type into its idle
     * state, doing nothing when none matches; called with 4 on room changes and 3 when phase 7
     * starts.
     */
    private void releaseOccupant(int spriteTypeToRelease) {
        BubbleSprite occupantRef = null;
        BubbleSprite[] occupantRefs = DrawQueue.findItems(floor, roomIndex);
        for (int i = 0; i < occupantRefs.length; i++) {
            if (occupantRefs[i].getType() == spriteTypeToRelease) {
                occupantRef = occupantRefs[i];
                break;
            }
        }

        if (occupantRef != null) {
            occupantRef.ensureIdleState();
        }
    }

    /**
     * Draw position is the slot position plus guestPos and the static offsets, lifted by bounce;
     * e.g. frameHeight 256 at scale 55705 puts moneySprite 217 px up, cashSprite 263 and
     * guestSprite 267.
     */
    private void layoutSprites() {
        Vector2i pos = HudLayout.slotPosition(roomIndex, floor);
        pos.add(guestPos);
        pos.x += offsetX;
        pos.y += offsetY;
        pos.y -= bounce.value;
        roomSprite.setPosition(pos);
        moneySprite.setPosition(pos.x, pos.y - frameHeight * scale / 65536);
        cashSprite.setPosition(pos.x, pos.y - frameHeight * scale / 65536 - 46);
        guestSprite.setPosition(pos.x, pos.y - frameHeight * scale / 65536 - 50);
    }

    /**
     * Each state starts its phase; state 3 also drops the selected item and aims at midX, and from
     * room 0 goes straight to state 4. States 2 and 5 leave the phase as it is.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 0:
                setPhase(1);
                break;
            case 1:
                setPhase(0);
                break;
            case 3:
                clearActiveActor();
                setPhase(1);
                movingRight = guestPos.x <= midX ? false : true;
                if (roomIndex == 0) {
                    setState(4);
                }
                break;
            case 4:
                setPhase(1);
                break;
        }
    }

    /**
     * Strict comparison, and always false in states 3 and 4, so a leaving guest neither shows nor
     * pays rewards.
     */
    private boolean isDeadlinePassed() {
        return state != 3 && state != 4 && ScreenRenderer.getElapsedSeconds() > deadline;
    }

    private void clearActiveActor() {
        if (activeActorIndex >= 0) {
            occupants[activeActorIndex].setSelected(false);
            activeActorIndex = -1;
        }
    }

    /**
     * The phase number is also the sprite frame; bounce returns to 0 unless phase 2 lifts it by
     * fadeStep.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        roomSprite.setFrame(phase);
        bounce.setTarget(0);
        switch (phase) {
            case 2:
                bounce.setTarget(fadeStep);
                break;
            case 7:
                releaseOccupant(3);
                break;
        }
    }

    public final int getHomeRoom() {
        return homeRoom;
    }

    public final short getFloor() {
        return floor;
    }

    /**
     * Sends the guest out and doubles the stored deadline; while in states 3 and 4 the deadline is
     * not checked.
     */
    public final void extendDeadline() {
        setState(3);
        deadline *= 2;
    }

    /**
     * One tick of delta milliseconds: run the current phase, show or hide reward sprites against
     * the deadline, then relayout and advance interpolators and animations.
     */
    public final void update(int delta) {
        int spriteType;
        switch (phase) {
            case 0:
                // A target reached while walking: start the queued phase and idle the item the
                // guest was aiming at.
                if (pendingAction > 0) {
                    setPhase(pendingAction);
                    pendingAction = -1;
                    if (pendingIndex >= 0) {
                        occupants[pendingIndex].ensureIdleState();
                        pendingIndex = -1;
                    }
                    pendingAction = -1;
                } else if (hasPendingBooking
                        && BuffetManager.isOpen()
                        && MersenneRandom.nextRange(0, 200) == 0) {
                    // Rare tick with a home registry entry and an open buffet: choose a random
                    // cooking station in PendingActions for this room and floor and walk to it,
                    // then run phase 8 on arrival.
                    int entryOwner = roomIndex;
                    short entryFloor = floor;
                    ObjectList matchingEntries = new ObjectList();
                    int size = PendingActions.queue.getSize();
                    for (int i = 0; i < size; i++) {
                        CookingStation entry =
                            (CookingStation) PendingActions.queue.get(i);
                        if (entry.getOwnerId() == entryOwner
                            && entry.getLevel() == entryFloor
                            && entry.isCooking()) {
                            matchingEntries.add(entry);
                        }
                    }

                    selectedBooking =
                        (matchingEntries.getSize() > 0
                                ? (CookingStation) matchingEntries.get(
                                    MersenneRandom.nextRange(
                                        0, matchingEntries.getSize() - 1))
                                : null);
                    if (selectedBooking != null) {
                        // offsetX is subtracted because layoutSprites adds it back, so the guest
                        // stands at the station's x.
                        targetX = selectedBooking.getBounds().x - offsetX;
                        pendingAction = 8;
                        setPhase(1);
                    }
                } else if (MersenneRandom.nextRange(0, 150) == 0) {
                    // Wander to a random x and refresh hasPendingBooking, which the booking branch
                    // uses until the next wander or arrival home.
                    targetX = MersenneRandom.nextRange(0, HudLayout.boardTop);
                    hasPendingBooking =
                            SpriteRegistry.findEntry(homeRoom, floor) != null
                                    && !BuffetManager.isFull();
                    setPhase(1);
                } else if (MersenneRandom.nextRange(0, 150) == 0) {
                    int pickPriority = 8;
                    // 8 is rerolled, so item picks never queue the station phase even though
                    // pickOrder contains 8.
                    while (pickPriority == 8) {
                        pickPriority = pickOrder[MersenneRandom.nextRange(0, pickOrder.length - 1)];
                    }
                    // Candidates are inactive items whose score has bit pickPriority set; e.g.
                    // pickPriority 5 tests mask 32.
                    int pickMask = 1 << pickPriority;
                    int validCount = 0;
                    for (int i = 0; i < occupants.length; i++) {
                        if ((occupants[i].getScore() & pickMask) > 0 && !occupants[i].isActive()) {
                            validCount++;
                        }
                    }

                    int picked = -1;
                    if (validCount > 0) {
                        // Uniform pick among candidates: with 3 candidates and remaining 1, the
                        // first match brings it to 0 and the second to -1, so the second is
                        // chosen.
                        int remaining = MersenneRandom.nextRange(0, validCount - 1);
                        for (int i = 0; i < occupants.length; i++) {
                            if ((occupants[i].getScore() & pickMask) > 0 && !occupants[i].isActive()) {
                                remaining--;
                                if (remaining < 0) {
                                    activeActorIndex = i;
                                    occupants[activeActorIndex].setSelected(true);
                                    picked = i;
                                    break;
                                }
                            }
                        }
                    }

                    pendingIndex = picked;
                    if (pendingIndex >= 0) {
                        targetX = occupants[pendingIndex].getOrigin().x - offsetX;
                        if (pickPriority == 2) {
                            targetX += bonusOffset;
                        }
                        if (pickPriority == 4) {
                            targetX += bonusOffset;
                        }

                        // Types 2 and 4 stand bonusOffset further along, and every item target
                        // stays within 0..boardTop.
                        targetX = Math.max(0, Math.min(HudLayout.boardTop, targetX));
                        pendingAction = pickPriority;
                        setPhase(1);
                    }
                }
                break;
            case 1:
                // Step in pixels for this tick, capped at 16: e.g. 50 ms at 130 px/s gives 6, and
                // 200 ms would give 26 but stays 16.
                spriteType = Math.min(16, moveSpeed * delta / 1000);
                if (state == 0) {
                    if (guestPos.x <= midX) {
                        // First arrival at midX when home is another room: idle a type-4 item
                        // here, fade out and lift the sprite, then hold.
                        if (!waitingForExit && roomIndex != homeRoom) {
                            releaseOccupant(4);
                            waitingForExit = true;
                            overlayFade.setTarget(0);
                            bounce.setTarget(32);
                            break;
                        }

                        // Hold here until the fade-out completes.
                        if (overlayFade.value > 0 && (waitingForExit || roomIndex != homeRoom)) {
                            break;
                        }

                        // Fade back in within the home room and idle its type-4 item; a guest that
                        // starts in its home room switches at once with no fade.
                        waitingForExit = false;
                        hasPendingBooking = SpriteRegistry.findEntry(homeRoom, floor) != null;
                        overlayFade.setTarget(255);
                        bounce.setTarget(0);
                        if (roomIndex != homeRoom) {
                            roomIndex = homeRoom;
                            releaseOccupant(4);
                        }

                        roomIndex = homeRoom;
                        occupants = DrawQueue.findItems(floor, roomIndex);
                        // setState(1) makes the guest idle, and pendingAction 1 makes the next
                        // idle tick walk to the random targetX.
                        setState(1);
                        targetX = MersenneRandom.nextRange(0, HudLayout.boardTop);
                        pendingAction = 1;
                        break;
                    }
                } else if (state == 3) {
                    // True once x has reached or passed midX in the current direction (x decreases
                    // while movingRight is true).
                    if ((guestPos.x < midX && movingRight)
                            || (guestPos.x >= midX && !movingRight)) {
                        if (!waitingForExit) {
                            waitingForExit = true;
                            overlayFade.setTarget(0);
                            bounce.setTarget(32);

                            releaseOccupant(4);
                        } else if (overlayFade.value <= 0) {
                            // Fade finished: reappear in room 0 and start walking off.
                            waitingForExit = false;
                            overlayFade.setTarget(255);
                            bounce.setTarget(0);
                            roomIndex = 0;
                            releaseOccupant(4);
                            setState(4);
                        }
                        break;
                    } else {
                        movingRight = guestPos.x > midX;
                    }
                } else if (state == 4) {
                    // x increases until it passes the start x, then state 5 marks the guest gone.
                    movingRight = false;
                    if (guestPos.x > HudLayout.barSegments + frameWidth) {
                        setState(5);
                    }
                } else {
                    // Within 4 px counts as arrived; the step is capped at the distance left, so
                    // it cannot jump past that window.
                    if (Math.abs(guestPos.x - targetX) < 4) {// if really close to target, stop moving
                        setPhase(0);
                    } else {
                        movingRight = guestPos.x > targetX;
                        spriteType = Math.min(spriteType, Math.abs(guestPos.x - targetX));
                    }
                }

                roomSprite.flipped = movingRight;
                // No movement while the guest sprite is faded at all.
                if (overlayFade.value < 255) {
                    spriteType = 0;
                }

                if (movingRight) {
                    guestPos.x -= spriteType;
                } else {
                    guestPos.x += spriteType;
                }
                break;
            case 2:
                // Phases 2 to 7 wait for their animation to finish, release the selected item and
                // return to idle; 2 and 7 face one way and 4 the other.
                roomSprite.flipped = false;
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 3:
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 4:
                roomSprite.flipped = true;
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 5:
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 6:
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 7:
                roomSprite.flipped = false;
                if (roomSprite.animation.isFinished()) {
                    clearActiveActor();
                    setPhase(0);
                }
                break;
            case 8:
                // The station is matched again by owner, floor and selected index, so if it has
                // left the queue during the walk nothing is applied.
                if (roomSprite.animation.isFinished()) {
                    int entryOwner = roomIndex;
                    short entryFloor = floor;
                    int entryPoint = selectedBooking.getSelectedIndex();
                    int size = PendingActions.queue.getSize();
                    for (int i = 0; i < size; i++) {
                        CookingStation entry = (CookingStation) PendingActions.queue.get(i);
                        if (entry.getOwnerId() == entryOwner
                            && entry.getLevel() == entryFloor
                            && entry.getSelectedIndex() == entryPoint) {
                            FoodPlacement entryBooking = null;
                            int z = 0;
                            for (int j = 0;
                                    j < ServerConfig.gameData.placements.length;
                                    j++) {
                                FoodPlacement b = ServerConfig.gameData.placements[j];
                                // Finds the placement for the station; its score indexes itemTypes
                                // to get the amount credited to the registry.
                                if (b.points == entryPoint
                                    && b.level == entryOwner
                                    && b.flags == entryFloor) {
                                    entryBooking = b;
                                    z = j;
                                    break;
                                }
                            }

                            SpriteRegistry.applyDelta(
                                entryOwner,
                                entryFloor,
                                ServerConfig.gameData.itemTypes[entryBooking.score].amount);

                            // The remaining charge is stored in the placement; at 0 the registry
                            // value is set and both the queue entry and placement are removed.
                            entryBooking.rank = entry.consumeCharge();
                            if (entryBooking.rank == 0) {
                                SpriteRegistry.setValue(
                                    entryOwner, entryFloor, entryBooking.points);
                                PendingActions.queue.removeAt(i);
                                PendingActions.removeAt(z);
                            }
                            // Leaving right after removeAt keeps the loop from reading shifted
                            // indexes.
                            break;
                        }
                    }
                    setPhase(0);
                }
                break;
        }
        // At the deadline each reward above 0 fades in its own sprite; warningShown is only set if
        // some reward is above 0.
        if (!warningShown) {
            if (isDeadlinePassed()) {
                if (roomDef.rubyReward > 0) {
                    warningShown = true;
                    cashFade.setTarget(255);
                    moneySprite.visible = true;
                }

                if (roomDef.sapphireReward > 0) {
                    warningShown = true;
                    guestFade.setTarget(255);
                    cashSprite.visible = true;
                }

                if (roomDef.coinReward > 0) {
                    warningShown = true;
                    bookingFade.setTarget(255);
                    guestSprite.visible = true;
                }
            }
        } else if (!isDeadlinePassed()) {
            // The deadline moved ahead (a paid click) or the guest is leaving: fade the reward
            // sprites out.
            warningShown = false;
            cashFade.setTarget(0);
            guestFade.setTarget(0);
            bookingFade.setTarget(0);
        }
        // Layout uses the bounce value from before this tick's advance.
        layoutSprites();
        bounce.advance();
        roomSprite.advance(delta);
        overlayFade.advance();
        // Reward fades, zoom pulses and animations advance only while roomSprite.draw tests true
        // against the clip rectangle from the last draw.
        if (roomSprite.draw(clipRect)) {
            scoreTracker.advance(delta);
            cashFade.advance();
            guestFade.advance();
            bookingFade.advance();
            moneySprite.alpha = cashFade.value;
            cashSprite.alpha = guestFade.value;
            guestSprite.alpha = bookingFade.value;
            roomSprite.alpha = overlayFade.value;
            // scoreTracker.value is added on top of the base zooms, so handleClick's reset values
            // of 16384 or 32768 enlarge the reward sprites.
            moneySprite.scale = cashBaseY + scoreTracker.value;
            cashSprite.setZoom(cashScale + scoreTracker.value);
            guestSprite.setZoom(guestScale + scoreTracker.value);
            moneySprite.update(delta);
            cashSprite.advance(delta);
            guestSprite.advance(delta);
        }
    }

    /**
     * Clip rectangle is a 1280x768 view at pos widened by viewMargin; e.g. pos (0,0) gives
     * -160,-160 to 1440,928.
     */
    public final void draw(Vector2i pos) {
        clipRect.left = pos.x - viewMargin;
        clipRect.top = pos.y - viewMargin;
        clipRect.right = clipRect.left + 1280 + viewMargin * 2;
        clipRect.bottom = clipRect.top + 768 + viewMargin * 2;
        if (roomSprite.draw(clipRect)) {
            if (!frozen) {
                moneySprite.drawAt(pos);
                cashSprite.drawLayers(pos, 0);
                guestSprite.drawLayers(pos, 0);
            }

            // Drawn after the reward sprites so the guest appears on top.
            roomSprite.drawLayers(pos, 0);
            // Countdown to the deadline shows for paymentDelay seconds after a click, only for
            // paying guests with no rewards showing.
            if (paying
                && !frozen
                && !warningShown
                && nextActionTime > ScreenRenderer.getElapsedSeconds()
                && roomSprite.draw(clipRect)) {
                // Label sits 48 px above the money sprite, centred on its x using the measured
                // text width.
                int labelX = moneySprite.getPosition().x - pos.x;
                int labelY = moneySprite.getPosition().y - 48 - pos.y;
                String text =
                    ScreenRenderer.formatDuration(
                        Math.max(
                            0, (int) (deadline - ScreenRenderer.getElapsedSeconds())));
                int textWidth = TextLayout.measureText(text, 2);
                FogGrid.drawAt(4630, labelX - textWidth / 2, labelY);
                FogGrid.drawText(
                    labelX - textWidth / 2, labelY, textWidth, 26, text, 2, 0, 99, true);
            }
        }

        // Saved last so handleClick uses the camera position of the latest frame.
        offset.assign(pos);
    }

    public final boolean isExiting() {
        return state == 5;
    }

    /**
     * Hit if any of the four sprites tests true against area; hits are dropped while
     * roomSprite.currentIndex is 3.
     */
    public final boolean isHit(Rect2 area) {
        boolean hit =
            roomSprite.draw(area)
                || moneySprite.drawAt(area)
                || cashSprite.draw(area)
                || guestSprite.draw(area);
        if (hit && roomSprite.currentIndex == 3) {
            hit = false;
        }
        return hit;
    }

    public final int getSlot() {
        return slot;
    }

    /**
     * Drops any selected item and moves the guest to room 0 with that room's items; state 2
     * becomes state 1.
     */
    public final void returnToHome() {
        if (state == 2) {
            setState(1);
        }

        clearActiveActor();
        roomIndex = 0;
        occupants = DrawQueue.findItems(floor, roomIndex);
    }

    public final boolean getPaying() {
        return paying;
    }

    /**
     * Returns true only when a click after the deadline pays out; clicks before it react but are
     * not consumed.
     */
    public final boolean handleClick(Rect2 area) {
        boolean consumed = false;
        if (isHit(area)) {
            if (!isDeadlinePassed()) {
                if (state == 1 || state == 2) {
                    // Shows the countdown label for paymentDelay seconds.
                    nextActionTime = ScreenRenderer.getElapsedSeconds() + paymentDelay;
                    roomSprite.flipped = false;
                    // Phase 3 only plays when nothing is queued, so a walk toward an item or
                    // station keeps its pending action.
                    if (pendingAction < 0) {
                        setPhase(3);
                    }

                    if (roomDef.paying) {
                        MusicSequencer.switchTrack(15, 0, true, true);
                        MusicSequencer.setCurrentVolume(0, roomDef.spriteIndex);
                        MusicSequencer.stopMusic();
                    }
                }
            } else {
                boolean skipGuest = false;
                // A paying guest with a guestId renews only while ServerConfig.scrollOffset equals
                // that id; otherwise it leaves like a non-paying guest.
                if (roomDef.paying && roomDef.guestId > 0) {
                    skipGuest = ServerConfig.scrollOffset != roomDef.guestId;
                }

                // Paying guests get a new deadline, others leave
                if (roomDef.paying && !skipGuest) {
                    // New absolute deadline from the waitTime of the guest definition at
                    // roomDef.index.
                    deadline =
                        (ServerConfig.gameData.guests[roomDef.index].waitTime
                                + ScreenRenderer.getElapsedSeconds());
                } else {
                    setState(3);
                }

                int rubyReward = ServerConfig.gameData.guests[bookingSlot].rubyReward;
                int sapphireReward =
                        ServerConfig.gameData.guests[bookingSlot].sapphireReward;
                int coinReward = ServerConfig.gameData.guests[bookingSlot].coinReward;
                if (rubyReward > 0) {
                    // Each label is placed at its sprite's position minus the last draw offset.
                    Vector2i pos = moneySprite.getPosition();
                    pos.x -= offset.x;
                    pos.y -= offset.y;
                    HudLabels.addScoreLabel(rubyReward, pos.x, pos.y);
                    ScreenRenderer.logCurrencyChange(rubyReward, 0, 0, "");
                    // Each paid reward restarts the zoom pulse, so the last one paid sets its
                    // size.
                    scoreTracker.reset(16384);
                }

                if (sapphireReward > 0) {
                    Vector2i pos = cashSprite.getPosition();
                    pos.x -= offset.x;
                    pos.y -= offset.y;
                    HudLabels.addBonusLabel(sapphireReward, pos.x, pos.y);
                    ScreenRenderer.logCurrencyChange(0, sapphireReward, 0, "Guest payment");
                    scoreTracker.reset(32768);
                }

                if (coinReward > 0) {
                    Vector2i pos = guestSprite.getPosition();
                    pos.x -= offset.x;
                    pos.y -= offset.y;
                    HudLabels.addPenaltyLabel(coinReward, pos.x, pos.y);
                    ScreenRenderer.logCurrencyChange(0, 0, coinReward, "Guest payment");
                    scoreTracker.reset(32768);
                }

                // Hidden at once; the next update also fades them to 0 once the deadline is no
                // longer passed.
                moneySprite.visible = false;
                cashSprite.visible = false;
                guestSprite.visible = false;
                consumed = true;
            }
        }

        return consumed;
    }
}
