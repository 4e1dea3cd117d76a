/*
 * Draws and times one shop lot, made of a body sprite, a sign, a progress sprite, a door sprite
 * and an animated actor placed relative to UnitLayer.positionOf(shopIndex). Its LevelRecord, found
 * by shopIndex in the constructor, carries an active flag and a deadline in CurrencyLedger elapsed
 * seconds. While the flag is set, finishBuilding turns the remaining time into a reward, submits
 * it, clears the flag and starts a production timer; collectProduce later submits a collection and
 * restarts that timer. onTouch draws the parts offset by the given point and stores a wide box
 * around it. update animates only while a sprite meets that box, fading the actor in once the
 * deadline has passed.
 */
package app.zoo.lot;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.LevelRecord;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationClip;
import app.media.Sprite;
import app.scene.layers.UnitLayer;
import app.synth.table.TableStepper;
import game.fog.FogGrid;

/**
 * A building lot in the zoo.
 * 
 * <p>Handles the construction workflow for a shop, including sprite rendering,
 * animations, touch detection, and reward collection. Each spot tracks its build state,
 * timers, and visual representation.
 */
public final class ZooShopSpot {

    /**
     * True when shopIndex % 4 is 0 or 1, so 4 and 5 qualify but 6 and 7 do not; only such spots
     * draw in onTouch or report overlaps.
     */
    private boolean inFrontRow;
    private boolean fading;

    private int shopIndex;
    private int variant;
    private int baseSprite;
    /**
     * shopIndex % 2; onTouch draws only when the mode passed in equals this value.
     */
    private int rowParity;

    private long startTime;

    private short[] workFrames;
    private short[] idleFrames;

    private Sprite bodySprite;
    private Sprite signSprite;
    private Vector2i lastMouse;
    private Sprite progressSprite;
    private Sprite doorSprite;
    private AnimatedSprite actor;
    private Interpolator fadeTimer;
    private TableStepper bobAnimation;

    private LevelRecord shopData;

    /**
     * Shared by every instance and created by the first constructor from gridWidth and gridHeight,
     * which that first run has already halved to 256 by 128 when ServerConfig.tutorialDone is set.
     */
    private static Vector2i gridSize = null;
    private static int gridWidth = 0x200;
    private static int gridHeight = 0x100;
    private static boolean initialized = false;
    private static int border;
    /**
     * Set by onTouch and read by update, so a spot stays still until an onTouch call has placed
     * this box over its sprites.
     */
    private Rect2 hitBox;

    /**
     * Maps this spot's shopIndex to a shopDefs index through Game.gameData.shopItems, returning -1
     * when no item matches.
     */
    private int findShopSlot() {
        for (int i = 0; i < Game.gameData.shopItems.length; i++) {
            if (Game.gameData.shopItems[i].shopIndex == this.shopIndex) {
                return Game.gameData.shopItems[i].defIndex;
            }
        }
        return -1;
    }

    public final int getShopIndex() {
        return shopIndex;
    }

    public final void finishBuilding() {
        if (shopData.active) {
            // remainingTime turns the seconds still left into a reward amount at the configured
            // reward rate, and gives 0 once the deadline has passed.
            int coins = remainingTime();
            Game.logAction(0, coins, 0, "Finished zoo shop");
            CurrencyLedger.submitImmediate(
                ServerConfig.zooService.createRequest(
                    ServerConfig.gameData.zooEntities,
                    (short) shopIndex,
                    coins
                )
            );
            // Clearing active switches update and onTouch from the construction view to the body,
            // sign and actor view.
            shopData.active = false;

            int idx = findShopSlot();
            int duration = Game.levelData.shopDefs[idx].duration;
            // The new deadline starts the production timer from now, using the duration of the
            // matching shop def.
            shopData.deadline = CurrencyLedger.getElapsedSeconds() + (long) duration;
            doorSprite.visible = true;
            doorSprite.setAnimationSpeed(0);
            ActionQueue.registerDefault(1387);
        }
    }

    public ZooShopSpot(int shopIndex, int animalId) {
        idleFrames = new short[]{16163, 16164, 16165, 16166, 16167, 16168, 16172};
        workFrames = new short[]{16169, 16170, 16171};
        baseSprite = 27852;

        if (!initialized) {
            initialized = true;
            border = 640;
            if (ServerConfig.tutorialDone) {
                gridWidth /= 2;
                gridHeight /= 2;
            }
        }

        inFrontRow = (shopIndex % 4 == 0) || (shopIndex % 4 == 1);
        rowParity = shopIndex % 2;
        startTime = 0L;

        // Only the first instance creates gridSize, so later changes to gridWidth or gridHeight do
        // not reach it.
        if (gridSize == null) {
            gridSize = new Vector2i(gridWidth, gridHeight);
        }

        Vector2i pos = new Vector2i(UnitLayer.positionOf(shopIndex));
        variant = animalId;
        this.shopIndex = shopIndex;

        bodySprite = new Sprite(idleFrames);
        bodySprite.setFrame(animalId);

        int transformId = 8078 + animalId;
        bodySprite.setTransform(transformId);
        // The body, progress and door sprites all sit at pos plus gridSize, which is 512 right and
        // 256 down with unhalved values.
        bodySprite.setPosition(pos.x + gridSize.x, pos.y + gridSize.y);

        int maxSpeed = 500;
        // Takes a random speed from nextRange(0, 500), so separate spots need not run their body
        // animation at one speed.
        bodySprite.setAnimationSpeed(MersenneRandom.nextRange(0, maxSpeed));

        signSprite = new Sprite((short) 15879);
        signSprite.setTransform(6251);

        // The sign sits at three quarters of the grid width and one and a quarter of its height:
        // 384 and 320 with unhalved values.
        int signX = pos.x + (int) (gridSize.x * 0.75F);
        int signY = pos.y + (int) (gridSize.y * 1.25F);
        signSprite.setPosition(signX, signY);

        lastMouse = new Vector2i();
        progressSprite = new Sprite(workFrames);
        progressSprite.setPosition(pos.x + gridSize.x, pos.y + gridSize.y);
        progressSprite.setFrame(0);

        doorSprite = new Sprite((short) 16171);
        doorSprite.setPosition(pos.x + gridSize.x, pos.y + gridSize.y);
        doorSprite.visible = false;

        Vector2i actorPos = new Vector2i(signSprite.getPosition());
        // The actor is placed 161 units above the sign.
        actorPos.y -= 0xa1;

        actor = new AnimatedSprite(new AnimationClip(2685, 6, 12, true), false);
        actor.scale = baseSprite;
        actor.setPosition(actorPos);

        fadeTimer = new Interpolator(0, 30);
        bobAnimation = new TableStepper(10);

        fading = false;
        hitBox = new Rect2();

        LevelRecord[] levelShops = Game.getEntities().shops;
        // Keeps the first shop record whose shopIndex matches; the methods below read shopData
        // directly, so the entities are expected to hold a record with this shopIndex.
        for (int i = 0; (i < levelShops.length) && (shopData == null); i++) {
            if (levelShops[i].shopIndex == this.shopIndex) {
                shopData = levelShops[i];
                break;
            }
        }
    }

    public final void update(int dt) {
        // Animation only runs while the progress or body sprite meets the box from the last
        // onTouch, so spots away from the last touch point do no work.
        if (progressSprite.intersects(hitBox) || bodySprite.intersects(hitBox)) {
            progressSprite.advance(dt);
            doorSprite.advance(dt);
            bodySprite.advance(dt);
            signSprite.advance(dt);

            fadeTimer.advance();
            bobAnimation.advance((long) dt);

            // Alpha follows fadeTimer, which moves toward 255 after the deadline passes and back
            // toward 0 once a later deadline is set; scale adds the bob table value to baseSprite.
            actor.alpha = fadeTimer.value;
            actor.scale = baseSprite + bobAnimation.value;
            actor.update(dt);

            if (!fading) {
                // isTimeUp uses a strict comparison, so at exactly the deadline the actor has not
                // started fading in, although the progress frame below already switches to 1.
                if (isTimeUp()) {
                    fading = true;
                    fadeTimer.setTarget(0xff);
                    actor.visible = true;
                }
            } else if (!isTimeUp()) {
                fading = false;
                fadeTimer.setTarget(0);
            }

            if (shopData.active) {
                long time = CurrencyLedger.getElapsedSeconds();
                if (time >= shopData.deadline) {
                    // Frame 1 once the elapsed time reaches the deadline, frame 0 before it.
                    progressSprite.setFrame(1);
                } else {
                    progressSprite.setFrame(0);
                }
            }
        }
    }

    public final void onTouch(int mode, Vector2i pos) {
        if ((rowParity == mode) && inFrontRow) {
            // The box reaches 640 left of and above the point; its width is 0x500 + 1280 = 2560
            // and its height 0x300 + 1280 = 2048, so it ends 1920 right of and 1408 below the
            // point.
            hitBox.left = pos.x - border;
            hitBox.top = pos.y - border;
            hitBox.right = hitBox.left + 0x500 + (border * 2);
            hitBox.bottom = hitBox.top + 0x300 + (border * 2);

            if (progressSprite.intersects(hitBox) || bodySprite.intersects(hitBox)) {
                if (shopData.active) {
                    progressSprite.drawLayers(pos, 0);

                    // Seconds left until the deadline; the text is drawn only while this is
                    // positive, at the progress sprite position moved 118 left and offset by pos.
                    long delta = shopData.deadline - CurrencyLedger.getElapsedSeconds();
                    String timeText = CurrencyLedger.formatDuration((int) delta);

                    Vector2i labelPos = progressSprite.getPosition();
                    labelPos.x -= 0x76;

                    if (delta > 0L) {
                        FogGrid.drawText(labelPos.x - pos.x, labelPos.y - pos.y, 0xec, 0x40, "" + timeText, 2, 0, 99, true);
                    }
                } else {
                    bodySprite.draw(pos);

                    // The sign, actor and countdown appear only for a variant above zero, meaning
                    // the animal id given to the constructor.
                    if (variant > 0) {
                        signSprite.draw(pos);
                        actor.drawAt(pos);

                        int remaining = (int) (shopData.deadline - CurrencyLedger.getElapsedSeconds());
                        if (remaining > 0) {
                            String timeText = CurrencyLedger.formatDuration(remaining);
                            Vector2i labelPos = signSprite.getPosition();
                            labelPos.x -= 0x76;
                            labelPos.y -= 0x36;
                            FogGrid.drawText(labelPos.x - pos.x, labelPos.y - pos.y, 0xec, 0x19, "" + timeText, 2, 0, 99, true);
                        }
                    }
                }

                doorSprite.draw(pos);
            }
        }
        // Stored even when nothing was drawn; collectProduce subtracts it from the actor position
        // to place the score label.
        lastMouse = pos;
    }

    public final boolean isTimeUp() {
        return CurrencyLedger.getElapsedSeconds() > shopData.deadline;
    }

    public final boolean overlaps(Rect2 area) {
        return inFrontRow &&
            (signSprite.intersects(area) || bodySprite.intersects(area));
    }

    public final int getVariant() {
        return variant;
    }

    public final void collectProduce() {
        int index = findShopSlot();
        int itemId = Game.levelData.shopDefs[index].layer;

        Vector2i pos = actor.getPosition();
        pos.x -= lastMouse.x;
        pos.y -= lastMouse.y;
        HudLabels.addScoreLabel(itemId, pos.x, pos.y);

        CurrencyLedger.submitImmediate(
            ServerConfig.zooService.createRequest(
                ServerConfig.gameData.zooEntities,
                (short) shopIndex
            )
        );
        CurrencyLedger.logCurrencyChange(itemId, 0, 0, "");

        int duration = Game.levelData.shopDefs[index].duration;
        // Restarting the timer makes isTimeUp false again, so the next update sets the fade target
        // back to 0.
        shopData.deadline = CurrencyLedger.getElapsedSeconds() + (long) duration;
    }

    public final boolean isFinished() {
        return shopData.active;
    }

    public final int remainingTime() {
        // Clamped at zero, so a deadline that has passed yields no reward.
        long delta = Math.max(0L, shopData.deadline - CurrencyLedger.getElapsedSeconds());
        return (delta > 0L) ? CurrencyLedger.getRewardForSeconds((int) delta, Game.levelData.config.rewardRate) : 0;
    }
}
