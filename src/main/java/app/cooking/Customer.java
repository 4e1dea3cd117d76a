/*
 * Runs one café customer through a chain of modes, 0 to 4, each with its own sprite frame. Mode 4
 * means the customer is attached to a cooking slot of an overlay rather than a seat. Player
 * actions in startAction and cancelOrder queue a target mode in pendingAction while a gauge
 * animates, and update switches to that mode once the gauge stops. The order step sends an
 * asynchronous request that update polls each frame; when the reply arrives it stores the returned
 * slot and writes the new state back into the shared bonus table. serve credits one portion per
 * call until the remaining count runs out, and draw counts down the seated customer's patience.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.Screen;
import app.game.board3.HudLayout;
import app.game.board3.OverlayManager;
import app.game.board3.SlotManager;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.ui.SceneManager;
import app.ui.hotel.ChoiceScreen;
import app.viewport2.Camera;
import app.webservice.Bonus;
import app.webservice.CafeFood;
import app.worker.IntResult;
import app.worker.Task;

public final class Customer {
    /**
     * These five arrays are indexed by stageIndex. The constructor takes one entry from each to
     * build a five-frame sprite, and the current mode chooses the frame.
     */
    public static short[] bodySprites = new short[] {
            (short)15507, (short)15526, (short)15512, (short)15525, (short)15523, (short)15524, (short)15520, (short)15518, (short)15506, (short)15509,
            (short)15522, (short)15512, (short)15522, (short)15514, (short)15540, (short)15538, (short)15535, (short)15529, (short)15536, (short)15534,
            (short)15531, (short)15539, (short)15508, (short)15532, (short)15538, (short)15542
    };
    public static short[] faceSprites = new short[] {
            (short)15514, (short)15521, (short)15515, (short)15508, (short)15516, (short)15526, (short)15512, (short)15517, (short)15513, (short)15527,
            (short)15517, (short)15510, (short)15519, (short)15526, (short)15530, (short)15537, (short)15530, (short)15540, (short)15533, (short)15514,
            (short)15512, (short)15532, (short)15528, (short)15534, (short)15530, (short)15541
    };
    public static short[] hatSprites = new short[] {
            (short)15463, (short)15464, (short)15464, (short)15464, (short)15463, (short)15462, (short)15463, (short)15462, (short)15463, (short)15463,
            (short)15463, (short)15464, (short)15464, (short)15463, (short)15462, (short)15462, (short)15463, (short)15464, (short)15462, (short)15464,
            (short)15464, (short)15462, (short)15464, (short)15462, (short)15463, (short)15465
    };
    public static short[] shadowSprites = new short[] {
            (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492,
            (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492,
            (short)15492, (short)15492, (short)15492, (short)15492, (short)15492, (short)15492
    };
    public static short[] bubbleSprites = new short[] {
            (short)15479, (short)15486, (short)15488, (short)15482, (short)15483, (short)15489, (short)15480, (short)15484, (short)15490, (short)15485,
            (short)15487, (short)15481, (short)15491, (short)15497, (short)15495, (short)15494, (short)15502, (short)15499, (short)15501, (short)15496,
            (short)15500, (short)15498, (short)15493, (short)15504, (short)15505, (short)15503
    };

    /**
     * Set to 160 by every constructor. draw grows the 1280x768 view by this much per side for
     * culling.
     */
    private static int margin; // (0xA0)

    private static int[] frameWidths = new int[] {
            192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
            192
    };
    private static int[] frameHeights = new int[] {
            320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
            320
    };
    private static int[] delayTimes = new int[] {
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50
    }; // (0x32)
    private static int[] walkSpeeds = new int[] {
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45
    }; // (0x2D)
    /**
     * Only used by the constructor for a first scale of 50000/2 = 25000. refreshSprites replaces
     * it at once with 65536 or 32768.
     */
    private static int[] patienceTicks = new int[] {
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000
    }; // (0xC350)

    private PointTween bubble;
    private Point2D bubbleOffset;
    /**
     * Id returned by submitRequest for the order. update passes it to takeRetryRequest until a
     * reply task comes back.
     */
    private int requestId;
    private boolean awaitingReply = false;
    /**
     * Two-frame contents for the body and face cameras. Frame 0 is used while waiting and frame 1
     * while cooking, and bodyAnim's current index also selects the bar colour from itemColors.
     */
    private int[] itemIds = new int[] { 5922, 5766 };
    private int[] itemIconIds = new int[] { 5923, 5767 };
    private int[] itemColors = new int[] { 4438482, 3699343 };
    private Rect2 clip;
    private Point2D anchor;
    private int ownerId;
    private short typeId;
    private Point2D basePoint;
    private int stageIndex;
    private int slotIndex;
    private int cookTime;
    private int maxLevel;
    /**
     * Portions still to serve. It becomes maxLevel when the overlay hit test succeeds after an
     * order, drops by one per serve, and sets the mode-4 gauge fill.
     */
    private int remaining;
    private boolean done;
    private int mode;
    private int seatIndex;
    private int cookSlot;
    /**
     * -1 means no transition is queued. Otherwise it holds the mode to enter once the gauge stops
     * moving.
     */
    private int pendingAction;
    /**
     * Cooking slot from the order reply, or -1 after the last portion is served; serve does
     * nothing while it is negative.
     */
    private int slotId;
    private long deadline;
    private Camera bodyAnim;
    private Camera faceAnim;
    private Interpolator gauge;
    private Point2D offset;
    private SpritePlayer timer;

    /**
     * Loads identity, food stats and timing from the Bonus record. extra3 becomes cookSlot in mode
     * 4 and seatIndex in every other mode, so the other one stays -1. It then builds the
     * five-frame sprite from the stage's ids, shows the frame for the start mode, and positions
     * everything through refreshSprites.
     */
    public Customer(Bonus bonus, int mode) {
        margin = 0xA0;
        clip = new Rect2();
        anchor = new Point2D();
        ownerId = bonus.amount;
        typeId = bonus.kind;
        basePoint = HudLayout.positionFor(ownerId, typeId);
        stageIndex = bonus.extra;
        slotIndex = bonus.extra3;

        CafeFood food = ServiceConfig.serviceTable.foodTable[stageIndex];
        cookTime = food.cookTime;
        maxLevel = food.maxLevel;
        remaining = bonus.extra2;
        done = false;
        this.mode = mode;
        seatIndex = -1;
        cookSlot = -1;
        pendingAction = -1;
        slotId = bonus.extra3;
        deadline = bonus.expires;
        bodyAnim = new Camera(itemIds, false);
        faceAnim = new Camera(itemIconIds, false);
        gauge = new Interpolator(0, 30, 1);

        if (mode == 4) {
            cookSlot = bonus.extra3;
            bodyAnim.selectFrame(1);
            faceAnim.selectFrame(1);
        } else {
            seatIndex = bonus.extra3;
            bodyAnim.selectFrame(0);
            faceAnim.selectFrame(0);
        }

        offset = new Point2D();
        short[] sprites = new short[] {
                bodySprites[stageIndex], faceSprites[stageIndex], hatSprites[stageIndex],
                shadowSprites[stageIndex], bubbleSprites[stageIndex]
        };

        timer = new SpritePlayer(sprites);
        timer.setFrame(this.mode);
        timer.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        timer.setTarget(frameWidths[stageIndex] / 2, frameHeights[stageIndex] / 2);
        timer.setOrigin(frameWidths[stageIndex] / 4, frameHeights[stageIndex] / 3);
        timer.setScale(patienceTicks[stageIndex] / 2);
        refreshSprites();
    }

    /**
     * Finds the bonus table row with this customer's owner, kind and seat, or returns -1 when none
     * matches. Callers use the result directly as an index.
     */
    private int findOrderIndex() {
        for(int i = 0; i < ServiceConfig.serviceTable.bonusTable.length; ++i) {
            Bonus entry = ServiceConfig.serviceTable.bonusTable[i];
            if (entry.amount == ownerId && entry.extra3 == seatIndex && entry.kind == typeId)
                return i;
        }

        return -1;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final Point2D getAnchor() {
        return anchor;
    }

    public final short getTypeId() {
        return typeId;
    }

    /**
     * Recomputes the anchor for the current mode: a seat position for modes 0 to 3, or the
     * overlay's point for slotId at half scale in mode 4. It then retargets the position tween to
     * the HUD base plus that anchor. The tween is created only on the first call, so later calls
     * make the customer glide to the new spot.
     */
    public final void refreshSprites() {
        int scale = 65536;
        switch(mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                anchor = SlotManager.positionOf(seatIndex);
                break;
            case 4:
                anchor = OverlayManager.findOverlay(ownerId, typeId).pointForLevel(slotId);
                scale = 32768;
                break;
            default:
                break;
        }

        // In mode 4 the gauge sits 1.66 frame heights below the customer; a 30-pixel-tall frame
        // gives 49. Other modes use a fixed 36.
        if (mode == 4)
            bubbleOffset = new Point2D(0, (int)(bodyAnim.getFrameSize().y * 1.66f));
        else
            bubbleOffset = new Point2D(0, 36);

        Point2D pos = HudLayout.positionFor(ownerId, typeId);
        pos.add(anchor);
        if (bubble == null)
            bubble = new PointTween(pos, 30);

        bubble.setTarget(pos);
        timer.setScale(scale);
    }

    /**
     * Advances the sprites only while visible, but always follows the position tween. It applies a
     * queued mode once the gauge stops, polls the order reply, and keeps the cooking gauge in step
     * with the portions left.
     */
    public final void update(int delta) {
        if (timer.intersects(clip)) {
            timer.advance(delta);
            bodyAnim.finishTransition();
            faceAnim.finishTransition();
            gauge.advance();
        }

        if (bubble != null) {
            Point2D pos = bubble.getValue();
            bubble.advance();
            timer.setPosition(pos);
            bodyAnim.setFocusPosition(pos.x + bubbleOffset.x, pos.y + bubbleOffset.y);
            faceAnim.setFocusPosition(pos.x + bubbleOffset.x, pos.y + bubbleOffset.y);
        }

        // The gauge animation started by startAction or cancelOrder acts as the delay before the
        // mode change. Mode 3 also plays track 37 and rewinds it.
        if (pendingAction >= 0 && !gauge.isMoving()) {
            switch(pendingAction) {
                case 0:
                case 1:
                case 2:
                    gauge.reset(0);
                    break;
                case 3:
                    gauge.reset(0);
                    MusicPlayer.switchTrack(37, 0, true, true);
                    MusicPlayer.setChannelParam(0, 3);
                    MusicPlayer.rewind();
                default:
            }

            mode = pendingAction;
            // While the order reply is still outstanding, the mode-4 customer shows frame 3
            // instead of frame 4.
            if (mode == 4 && awaitingReply)
                timer.setFrame(3);
            else
                timer.setFrame(mode);
            pendingAction = -1;
        }

        if (awaitingReply) {
            Task task = CurrencyTracker.takeRetryRequest(requestId);
            if (task != null) {
                CurrencyTracker.handleResponse(true, requestId);
                awaitingReply = false;
                // The reply's int value is the assigned slot. It becomes both slotId and cookSlot
                // before refreshSprites moves the customer onto that overlay point.
                slotId = ((IntResult)task).value;
                timer.setFrame(mode);
                cookSlot = slotId;
                refreshSprites();
                if (OverlayManager.hitTestOverlay(ownerId, typeId, stageIndex, slotId)) {
                    remaining = maxLevel;
                    CommandQueue.releaseSlot(1254);
                }

                // Writes the full portion count and the assigned slot back into the shared bonus
                // record. The cameras are then disabled until the mode-4 block below enables them
                // again.
                int bonusIndex = findOrderIndex();
                ServiceConfig.serviceTable.bonusTable[bonusIndex].extra2 = maxLevel;
                ServiceConfig.serviceTable.bonusTable[bonusIndex].extra3 = slotId;
                faceAnim.selectFrame(1);
                bodyAnim.selectFrame(1);
                faceAnim.enabled = false;
                bodyAnim.enabled = false;
            }
        }

        // Sets the gauge straight to the fraction of portions left, for example 2 of 4 gives
        // 32768. This happens only after the customer has finished gliding and is on screen, and
        // it turns the gauge cameras back on.
        if (mode == 4 && !awaitingReply && !bubble.isMoving() && timer.intersects(clip)) {
            int round = Math.round((float)remaining / maxLevel * 65536.0F);
            gauge.reset(round);
            faceAnim.enabled = true;
            bodyAnim.enabled = true;
        }

    }

    /**
     * Culls against the widened view and draws the customer. While the gauge is above 0 and
     * enabled, it also draws a filled bar between the two cameras. It stores the view offset that
     * serve uses to convert positions to screen space.
     */
    public final void draw(Point2D viewOffset) {
        clip.left = viewOffset.x - margin;
        clip.top = viewOffset.y - margin;
        clip.right = clip.left + 1280 + margin * 2;
        clip.bottom = clip.top + 768 + margin * 2;
        if (timer.intersects(clip)) {
            timer.draw(viewOffset, 0);
            if (gauge.value > 0 && bodyAnim.enabled) {
                faceAnim.draw(viewOffset, 0);
                if (timer.intersects(clip)) {
                    Screen.setColorRgb(itemColors[bodyAnim.currentIndex]);
                    Point2D size = bodyAnim.getFrameSize();
                    int height = size.y - 4;
                    int width = size.x - 4;
                    // The fill is the gauge fraction of the inner width, clamped to 0..width. For
                    // a 44-wide frame the width is 40, so a gauge of 32768 fills 20 pixels from
                    // the bar's left edge.
                    int fill = Math.max(0, Math.min(width, (int)((float)width * gauge.value / 65536.0F)));
                    Point2D barPos = new Point2D(bodyAnim.getFocus().x - viewOffset.x, bodyAnim.getFocus().y - viewOffset.y);
                    TileCache.drawOverlay(barPos.x - width / 2, barPos.y - height / 2, fill, height);
                }

                bodyAnim.draw(viewOffset, 0);
            }

            // Only a seated customer (mode 2) shows the patience countdown. When it reaches zero,
            // draw queues mode 3, so this runs only while the customer is drawn on screen.
            if (mode == 2 && timer.intersects(clip)) {
                Point2D focus = faceAnim.getFocus();
                int x = focus.x - 75 - viewOffset.x;
                int y = focus.y + 30 - viewOffset.y;
                int secondsLeft = (int)(deadline + ServiceConfig.serviceTable.foodTable[stageIndex].patience
                        - CurrencyTracker.playTimeSeconds());
                if (secondsLeft > 0)
                    TileCache.drawSprite(x, y, 150, 26, CurrencyTracker.formatDuration(secondsLeft), 2, 0, 65536, true);
                else
                    pendingAction = 3;
            }
        }

        offset.copyFrom(viewOffset);
    }

    /**
     * Returns true once the gauge has stopped moving.
     */
    public final boolean isBusy() {
        return !gauge.isMoving();
    }

    public final boolean containsPoint(Point2D point) {
        return timer.containsPoint(point);
    }

    public final int getSeatIndex() {
        return seatIndex;
    }

    public final void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /**
     * Sends an urgent cancel for this seat and queues mode 3 behind a full 0 to 65536 gauge run.
     * It zeroes the portion count in the shared bonus record.
     */
    public final void cancelOrder() {
        CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.buildCancelRequest(ServiceConfig.serviceTable.playerId, ownerId, typeId, seatIndex));
        pendingAction = 3;
        gauge.reset(0);
        gauge.setTarget(65536);
        int bonusIndex = findOrderIndex();
        ServiceConfig.serviceTable.bonusTable[bonusIndex].extra2 = 0;
    }

    /**
     * Moves the customer one step on from the current mode and returns true only when mode 3 sent
     * an order request. Each branch fixes the next mode now, and update applies it after the gauge
     * animation ends.
     */
    public final boolean startAction() {
        boolean started = false;
        switch(mode) {
            case 0:
                pendingAction = 1;
                gauge.reset(0);
                gauge.setTarget(65536);
                break;
            case 1:
                CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.buildSeatRequest(ServiceConfig.serviceTable.playerId, ownerId, typeId, seatIndex));
                pendingAction = 2;
                gauge.reset(0);
                gauge.setTarget(65536);
                int bonusIndex = findOrderIndex();
                // Stamps the bonus record's expiry with the current play time, and deadline
                // follows it, so the mode-2 patience countdown starts from the moment of seating.
                ServiceConfig.serviceTable.bonusTable[bonusIndex].expires = CurrencyTracker.playTimeSeconds();
                deadline = ServiceConfig.serviceTable.bonusTable[bonusIndex].expires;
                MusicPlayer.switchTrack(37, 0, true, true);
                MusicPlayer.setChannelParam(0, 2);
                MusicPlayer.rewind();
                break;
            case 2:
                gauge.reset(0);
                // Gauge reset only; the pushed ChoiceScreen receives this customer and decides
                // what happens next.
                SceneManager.push(new ChoiceScreen(this));
                break;
            case 3:
                if (OverlayManager.isOverlayActive(ownerId, typeId)) {
                    // The awaitingReply and pendingAction checks stop a second order request while
                    // one is in flight or already queued. Unlike the urgent requests, this one
                    // keeps its id so update can poll for the reply.
                    if (!awaitingReply && pendingAction != 4) {
                        requestId = CurrencyTracker.submitRequest(ServiceConfig.cafeService.buildOrderRequest(ServiceConfig.serviceTable.playerId, ownerId, typeId, seatIndex));
                        awaitingReply = true;
                        OverlayManager.resetOverlay(ownerId, typeId);
                        pendingAction = 4;
                        MusicPlayer.switchTrack(37, 0, true, true);
                        MusicPlayer.setChannelParam(0, 4);
                        MusicPlayer.rewind();
                        started = true;
                    }
                } else {
                    // With no active overlay nothing is queued, and only track 37 is switched and
                    // rewound with a different channel parameter.
                    MusicPlayer.switchTrack(37, 0, true, true);
                    MusicPlayer.setChannelParam(0, 5);
                    MusicPlayer.rewind();
                }
            default:
        }

        // Refreshes the frame and anchor for the current mode; the queued mode takes effect later
        // in update.
        timer.setFrame(mode);
        refreshSprites();
        return started;
    }

    public final int getCookSlot() {
        return cookSlot;
    }

    public final boolean isCooking() {
        return mode == 4;
    }

    public final int getSlotId() {
        return slotId;
    }

    public final boolean isAwaitingReply() {
        return awaitingReply;
    }

    /**
     * Credits one portion worth cookTime at the customer's screen position and returns the count
     * left. Once remaining reaches 0 it clears slotId, so further calls credit nothing and keep
     * returning 0.
     */
    public final int serve() {
        if (remaining > 0 && slotId >= 0) {
            CurrencyTracker.recordPurchase(ownerId, slotId, typeId);
            Point2D pos = bubble.getValue();
            pos.x -= offset.x;
            pos.y -= offset.y;
            FloatingTextLayer.addText(cookTime, pos.x, pos.y);
            CurrencyTracker.logCurrencyChange(cookTime, 0, 0, "");
            --remaining;
            if (remaining <= 0)
                slotId = -1;
        }

        return remaining;
    }

    /**
     * Same patience countdown as draw, deadline plus the food's patience minus play time, but
     * clamped at 0 instead of queuing a mode change.
     */
    public final int getTimeLeft() {
        return Math.max(0, (int)(deadline + ServiceConfig.serviceTable.foodTable[stageIndex].patience
                - CurrencyTracker.playTimeSeconds()));
    }
}
