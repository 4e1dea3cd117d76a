/*
 * Draws and animates one zoo lot: an animal that stays hidden behind a build countdown, then
 * wanders along a fixed polyline path next to its lot. The constructor picks a path table by the
 * adult flag and a row by attractionType, builds three sprites from the static tables, and starts
 * in state 0 (under construction) or state 1 (idle). render draws only lots whose attractionNr
 * parity matches the pass and stores the padded camera box in clipRect. update reads that box,
 * runs a small state machine of idle rolls, walks and one-shot animations, maps position along the
 * path to a world point, and fades the animal by ZooLayout.isActive. onTap and finishConstruction
 * take a lot out of construction. The static path tables are halved once, on first construction,
 * when ServiceConfig.pendingSync is set.
 */
package app.zoo.building;

import app.sprite.AnimatedActor;
import app.game.scene.layers.ZooLayout;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.ZooTimedFlags;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.render.cache.SpriteCache;
import app.anim.curve.EasedValue;
import app.ui.screen.ScreenManager;
import app.zoo.build.ZooSellScreen;

/**
 * Each view holds its lot record lotInfo and changes it in finishConstruction. The tables below
 * are static and shared by every view, so halveTables changes them for all views at once.
 */
public final class ZooLotView {
    /**
     * Each row is a polyline of {x, y} points relative to origin, one row per attractionType, used
     * when the animal is not adult. update finds segments by x, so a row's first x bounds where
     * the sprite can stand on one side and its last x on the other.
     */
    private static int[][][] walkPathsNarrow;
    /**
     * Used in place of walkPathsNarrow when AnimalData.isAdult is true. Same layout.
     */
    private static int[][][] walkPathsWide;
    /**
     * Padding added on every side of the 640 by 384 camera box when render builds clipRect.
     */
    private static int margin;
    public static int[] effectIds;
    public static short[] iconSprites;
    /**
     * Set by the first halveTables call whether or not halving happened. Halving can therefore
     * occur at most once per class load, and only if pendingSync is set at that first call.
     */
    private static boolean initialized;
    public static short[][][] animationIds;
    /**
     * Indexed by attractionType and featureId. The constructor passes the entry to
     * mainSprite.setScale. Row 0 is all zeros.
     */
    public static int[][] durations;
    /**
     * Fixed-point factors over 65536 that scale the walk step in update. 65000 is about 0.99, and
     * row 17's 34000 is about 0.52.
     */
    public static int[][] moveSpeeds;
    /**
     * Number of update calls in state 1 between random-action rolls.
     */
    private static int stepInterval;
    /**
     * Upper bound, in path units, on the unscaled walk step. halveTables lowers it to 2.
     */
    private static int stepSpeed;

    /**
     * Sits at entrancePoint and uses the three iconSprites frame sets: 0 while the timer runs, and
     * 1 (adult) or 2 (non-adult) once it is ready.
     */
    private AnimatedActor iconSprite;
    private AnimatedActor mainSprite;
    /**
     * Drawn at origin plus (320, 160) and hidden until finishConstruction. Its overlap with
     * clipRect gates all of update.
     */
    private AnimatedActor labelSprite;
    /**
     * Reused on each update as the ends of the current path segment instead of being reallocated.
     */
    private Point pathStart;
    private Point pathEnd;
    /**
     * Selected path row. If halveTables halved the tables, its coordinates are already halved.
     */
    private int[][] pathPoints;
    /**
     * Horizontal span of the path, last x minus first x. Wide path 0 gives 800 - 270 = 530.
     * position and targetPos are only ever set within 0 to this value.
     */
    private int pathLength;
    private ZooTimedFlags lotInfo;
    /**
     * 0 or 1 for a non-negative attractionNr. render draws only when its pass equals this.
     */
    private int lotParity;
    /**
     * Offset along the path, measured in x from the path's first point.
     */
    private int position;
    private int targetPos;
    private Point origin;
    private Point entrancePoint;
    private int frameCounter;
    private EasedValue fadeAlpha;
    /**
     * Filled by render and read by update and the overlap checks, so update works against the box
     * from the last render pass that matched this lot.
     */
    private Rect2 clipRect;
    /**
     * State entered when the current walk or one-shot animation ends. Each place that consumes it
     * resets it to 1.
     */
    private int pendingState;
    /**
     * 0 is under construction, 1 idle and 3 walking to targetPos. In states 2, 4, 5 and 6 a
     * mainSprite frame set plays until it finishes, and states 5 and 6 also update ZooLayout.
     */
    private int state;

    public ZooLotView(ZooTimedFlags lotInfo) {
        // Must run before pathLength is computed below, so that pathLength matches halved
        // coordinates when halving happens.
        ZooLotView.halveTables();
        this.frameCounter = 0;
        this.pathStart = new Point();
        this.pathEnd = new Point();
        this.lotInfo = lotInfo;
        this.lotParity = this.lotInfo.attractionNr % 2;
        this.fadeAlpha = new EasedValue(0, 15);
        this.entrancePoint = ZooAttraction.slotPosition(lotInfo.attractionNr);
        AnimalData animal = Config.zooTemplate.animals[lotInfo.animalType];
        boolean wide = animal.isAdult;
        int pathIndex = animal.attractionType;
        // The adult flag picks the wide table, and attractionType picks the row in either table.
        this.pathPoints = wide ? walkPathsWide[pathIndex] : walkPathsNarrow[pathIndex];
        this.pathLength = this.pathPoints[this.pathPoints.length - 1][0] - this.pathPoints[0][0];
        this.origin = new Point(ZooLayout.positionOf(lotInfo.attractionNr));
        this.mainSprite = new AnimatedActor(animationIds[animal.attractionType][animal.featureId]);
        this.mainSprite.setScale(durations[animal.attractionType][animal.featureId]);
        // Each lot gets a random start frame and a random facing.
        this.mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        this.mainSprite.mirrored = MersenneTwister.nextRange(0, 1) == 0;
        this.mainSprite.setTransform(6271);
        this.mainSprite.setOrigin(57, 97);
        this.mainSprite.setWorldPos(this.origin);
        this.iconSprite = new AnimatedActor(iconSprites);
        this.iconSprite.setWorldPos(this.entrancePoint);
        this.iconSprite.switchFrameSet(0);
        this.iconSprite.setTransform(6271);
        this.labelSprite = new AnimatedActor((short) 15629);
        this.labelSprite.setWorldPos(this.origin.x + 320, this.origin.y + 160);
        this.labelSprite.visible = false;
        this.labelSprite.setTransform(6202);
        // The lot starts idle at a random offset on its path with no walk target.
        this.position = MersenneTwister.nextRange(0, this.pathLength);
        this.targetPos = 0;
        this.state = 1;
        this.pendingState = 1;
        // An undelivered lot starts in state 0. Its icon shows frame set 0 while lotInfo.timestamp
        // is still ahead of CurrencyTracker.getElapsedSeconds(), and otherwise the ready frame set
        // for adult (1) or non-adult (2). The animal stays hidden at the entrance.
        if (!lotInfo.isDelivered) {
            this.state = 0;
            if (CurrencyTracker.getElapsedSeconds() < this.lotInfo.timestamp) {
                this.iconSprite.switchFrameSet(0);
            } else if (Config.zooTemplate.animals[this.lotInfo.animalType].isAdult) {
                this.iconSprite.switchFrameSet(1);
            } else {
                this.iconSprite.switchFrameSet(2);
            }
            this.mainSprite.visible = false;
            this.mainSprite.setWorldPos(this.entrancePoint);
        }
        this.clipRect = new Rect2();
    }

    /**
     * Stores the state and picks its mainSprite frame set. State 0 has no case, so entering it
     * changes only the field. In state 3 the sprite is mirrored exactly when targetPos is below
     * position, that is, when walking back toward the path start. States 5 and 6 first pass 0 or 1
     * to ZooLayout.setPosition, then play frame set 4 or 5.
     */
    private void setState(int state) {
        boolean flag = true;
        this.state = state;
        switch (this.state) {
            case 1:
                this.mainSprite.switchFrameSet(0);
                break;
            case 2:
                this.mainSprite.switchFrameSet(1);
                break;
            case 3:
                this.mainSprite.mirrored = this.targetPos >= this.position ? false : flag;
                this.mainSprite.switchFrameSet(2);
                break;
            case 5:
                ZooLayout.setPosition(this.lotInfo.attractionNr, this.lotInfo.animalType, 0);
                this.mainSprite.mirrored = false;
                this.mainSprite.switchFrameSet(4);
                break;
            case 6:
                ZooLayout.setPosition(this.lotInfo.attractionNr, this.lotInfo.animalType, 1);
                this.mainSprite.mirrored = false;
                this.mainSprite.switchFrameSet(5);
                break;
            case 4:
                this.mainSprite.switchFrameSet(3);
                break;
        }
    }

    /**
     * Halves every path coordinate and stepSpeed in place when ServiceConfig.pendingSync is set on
     * the first call. Integer division rounds down, so the point {365, 370} becomes {182, 185} and
     * stepSpeed goes from 4 to 2.
     */
    private static void halveTables() {
        if (!ZooLotView.initialized && ServiceConfig.pendingSync) {
            for (int i = 0; i < walkPathsWide.length; i++) {
                for (int i1 = 0; i1 < ZooLotView.walkPathsWide[i].length; i1++) {
                    ZooLotView.walkPathsWide[i][i1][0] /= 2;
                    ZooLotView.walkPathsWide[i][i1][1] /= 2;
                }
            }
            for (int i = 0; i < walkPathsNarrow.length; i++) {
                for (int i1 = 0; i1 < ZooLotView.walkPathsNarrow[i].length; i1++) {
                    ZooLotView.walkPathsNarrow[i][i1][0] /= 2;
                    ZooLotView.walkPathsNarrow[i][i1][1] /= 2;
                }
            }
            ZooLotView.stepSpeed /= 2;
        }
        ZooLotView.initialized = true;
    }

    public final int getLotType() {
        return this.lotInfo.animalType;
    }

    public final Point getPosition() {
        return this.mainSprite.getWorldPos();
    }

    /**
     * Does nothing while state 4 plays. In state 0 it finishes construction once the timer has run
     * out, and otherwise pushes a ZooSellScreen holding this view. In any other state, including
     * mid-walk, it cuts the current action short and plays frame set 3 in state 4. Because
     * pendingState becomes 1, the lot returns to idle afterward and any pending state 5 or 6 is
     * dropped.
     */
    public final void onTap() {
        if (this.state == 4) {
            return;
        }
        if (this.state == 0) {
            if (CurrencyTracker.getElapsedSeconds() >= this.lotInfo.timestamp) {
                this.finishConstruction();
            } else {
                ScreenManager.push(new ZooSellScreen(this));
            }
        } else {
            // A tap during state 5 or 6 applies the ZooLayout.setPhase value (state 5 gives 0,
            // state 6 gives 1) at once. update would have set that value when the animation
            // finished, but state 4 now replaces the animation.
            if (this.state == 5 || this.state == 6) {
                ZooLayout.setPhase(this.lotInfo.attractionNr, this.state - 5);
            }
            this.pendingState = 1;
            // Frame set 3 is switched directly rather than through setState, so the sprite's
            // mirroring stays as it was.
            this.mainSprite.switchFrameSet(3);
            ActionQueue.scheduleWithDefault(effectIds[Config.zooTemplate.animals[this.lotInfo.animalType].attractionType]);
            this.state = 4;
        }
    }

    /**
     * Does nothing unless labelSprite overlaps the clipRect that render left. Otherwise it
     * advances the state machine, places mainSprite on the path (or at the entrance in state 0),
     * steps the fade, and advances the three sprites by elapsed only while mainSprite overlaps
     * clipRect.
     */
    public final void update(int elapsed) {
        if (this.labelSprite.intersects(this.clipRect)) {
            switch (this.state) {
                case 0:
                    // The icon switches to its ready frame set once the timer runs out. The lot
                    // stays in state 0 until onTap or finishConstruction.
                    if (CurrencyTracker.getElapsedSeconds() >= this.lotInfo.timestamp) {
                        if (Config.zooTemplate.animals[this.lotInfo.animalType].isAdult) {
                            this.iconSprite.switchFrameSet(1);
                        } else {
                            this.iconSprite.switchFrameSet(2);
                        }
                    }
                    break;
                case 1:
                    // Rolls happen only every stepInterval calls (8), and an action happens only
                    // when nextRange(0, 16) returns 0.
                    this.frameCounter++;
                    if (this.frameCounter >= stepInterval) {
                        this.frameCounter = 0;
                        if (MersenneTwister.nextRange(0, 16) == 0) {
                            // roll falls in [0, 1). Below 0.33 the animal walks to a random
                            // target. From 0.33 to 0.5 it enters state 2, and from 0.5 to 0.7
                            // state 4. From 0.7 to 0.85 it walks to the path end and then enters
                            // state 5. Above that it walks to 0 and then enters state 6. For
                            // example, roll 0.6 plays frame set 3 in state 4.
                            float roll = MersenneTwister.nextRange(0, 65536) / 65536.0f;
                            if (roll < 0.33f) {
                                this.targetPos = MersenneTwister.nextRange(0, this.pathLength);
                                this.setState(3);
                            } else if (roll < 0.5f) {
                                this.mainSprite.switchFrameSet(1);
                                this.setState(2);
                            } else if (roll < 0.7f) {
                                this.mainSprite.switchFrameSet(3);
                                this.setState(4);
                            } else if (roll < 0.85f) {
                                // If ZooLayout already reports flag 0 (flag 1 in the last branch)
                                // for this lot, the roll is dropped and the lot stays idle until
                                // the next roll.
                                if (!ZooLayout.hasFlag(this.lotInfo.attractionNr, 0)) {
                                    this.targetPos = this.pathLength;
                                    this.setState(3);
                                    // pendingState is set after setState(3), so the walk starts
                                    // now. case 3 enters state 5 on arrival.
                                    this.pendingState = 5;
                                }
                            } else if (!ZooLayout.hasFlag(this.lotInfo.attractionNr, 1)) {
                                this.targetPos = 0;
                                this.setState(3);
                                this.pendingState = 6;
                            }
                        }
                    }
                    break;
                case 2:
                    // States 2 and 4 end when mainSprite's frame set finishes and then go to
                    // pendingState, which rolls always leave at 1.
                    if (this.mainSprite.frameSet.isFinished()) {
                        this.setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 3:
                    if (this.position != this.targetPos) {
                        AnimalData animal = Config.zooTemplate.animals[this.lotInfo.animalType];
                        // elapsed scales the step to the frame time, with 33 as one nominal frame.
                        // At elapsed = 33 with a gap of 4 or more, step = 4. The speed factor
                        // 65000/65536 ≈ 0.99 gives 3.97, truncated to a 3-unit step.
                        float step = Math.min(stepSpeed, Math.abs(this.position - this.targetPos)) * (elapsed / 33.0f);
                        // The floor of 1 keeps the walk moving when the scaled step would truncate
                        // to 0. The step never exceeds the remaining gap, so position lands
                        // exactly on targetPos at any frame time.
                        float move = Math.min(Math.abs(this.position - this.targetPos), Math.max(1.0f, ZooLotView.moveSpeeds[animal.attractionType][animal.featureId] / 65536.0f * step));
                        // Direction is recomputed from position and targetPos on each call, so a
                        // target behind the walker needs no separate direction field.
                        if (this.position < this.targetPos) {
                            this.position += (int) move;
                        } else {
                            this.position -= (int) move;
                        }
                    } else {
                        // On arrival the walk hands over to pendingState: 5 or 6 for the
                        // flag-driven walks and 1 otherwise.
                        this.setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 4:
                    if (this.mainSprite.frameSet.isFinished()) {
                        this.setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 5:
                    if (this.mainSprite.frameSet.isFinished()) {
                        // When the state 5 animation finishes, the lot's ZooLayout phase becomes
                        // 0. State 6 below sets 1, the same value its entry passed to setPosition.
                        ZooLayout.setPhase(this.lotInfo.attractionNr, 0);
                        this.setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 6:
                    if (this.mainSprite.frameSet.isFinished()) {
                        ZooLayout.setPhase(this.lotInfo.attractionNr, 1);
                        this.setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
            }
            if (this.state != 0) {
                // Interpolate along the path segment that contains the current position
                int pathX = Math.max(this.pathPoints[0][0] + 1, this.pathPoints[0][0] + this.position);
                this.pathStart.set(0, 0);
                this.pathEnd.set(0, 0);
                for (int i1 = 0; i1 < this.pathPoints.length; i1++) {
                    // The segment is found by x alone: the first point whose x reaches pathX ends
                    // it and the point before starts it. If no point matches, both ends stay at 0,0.
                    if (this.pathPoints[i1][0] >= pathX) {
                        this.pathStart.x = this.pathPoints[i1 - 1][0];
                        this.pathStart.y = this.pathPoints[i1 - 1][1];
                        this.pathEnd.x = this.pathPoints[i1][0];
                        this.pathEnd.y = this.pathPoints[i1][1];
                        break;
                    }
                }
                // Worked example on wide path 0, position 100: pathX = 370, segment
                // (270,308)-(460,310), slope 2/190. The sprite goes to origin.x + 370 and origin.y
                // + 308 + 100 * 2 / 190 ≈ 309.05, truncated to 309.
                float slope = ((float) this.pathEnd.y - this.pathStart.y) / ((float) this.pathEnd.x - this.pathStart.x);
                float dx = pathX - ((float) this.pathStart.x);
                int x = (int) (dx + (origin.x + this.pathStart.x));
                int y = (int) (slope * dx + (origin.y + this.pathStart.y));
                this.mainSprite.setWorldPos(x, y);
            } else {
                // In state 0 the hidden sprite is held at entrancePoint.
                this.mainSprite.setWorldPos(this.entrancePoint);
            }
            // The fade steps once before its target is updated, so a change in ZooLayout.isActive
            // shows in the opacity from the next call.
            this.fadeAlpha.step();
            if (ZooLayout.isActive(this.lotInfo.attractionNr)) {
                this.fadeAlpha.setTarget(0);
            } else {
                this.fadeAlpha.setTarget(255);
            }
            this.mainSprite.opacity = this.fadeAlpha.value;
            // Sprite animations advance only while mainSprite overlaps clipRect, even though the
            // state machine above is gated by labelSprite.
            if (this.mainSprite.intersects(this.clipRect)) {
                this.mainSprite.advance(elapsed);
                this.iconSprite.advance(elapsed);
                this.labelSprite.advance(elapsed);
            }
        }
    }

    /**
     * Screen positions are world positions minus cameraPos, as the text placement below shows.
     */
    public final void render(int pass, Point cameraPos) {
        // Lots are drawn in two passes split by lotInfo.attractionNr % 2. A view draws only when pass
        // equals its lotParity.
        if (this.lotParity == pass) {
            // With margin 320 and camera (1000, 500), clipRect spans 680 to 1960 in x and 180 to
            // 1204 in y, a 1280 by 1024 box.
            this.clipRect.left = cameraPos.x - margin;
            this.clipRect.top = cameraPos.y - margin;
            this.clipRect.right = this.clipRect.left + 640 + margin * 2;
            this.clipRect.bottom = this.clipRect.top + 384 + margin * 2;
            if (this.mainSprite.intersects(this.clipRect)) {
                this.mainSprite.drawRotated(cameraPos, 0);
            }
            if (this.iconSprite.intersects(this.clipRect)) {
                this.iconSprite.drawRotated(cameraPos, 0);
                // The countdown is drawn only on icon frame set 0. After finishConstruction the
                // icon is back on frame set 0, but timestamp is 0, so remaining is not positive
                // and no text shows.
                if (this.iconSprite.frameSetIndex == 0) {
                    int remaining = (int) (this.lotInfo.timestamp - CurrencyTracker.getElapsedSeconds());
                    if (remaining > 0) {
                        String formatTime = CurrencyTracker.formatTime(remaining);
                        // Copying entrancePoint keeps the shift below from moving it. Subtracting
                        // 213 with a text width of 426 centres the box on the entrance x.
                        Point labelPos = new Point(this.entrancePoint);
                        labelPos.x -= 213;
                        labelPos.y -= 37;
                        SpriteCache.drawText(labelPos.x - cameraPos.x, labelPos.y - cameraPos.y, 426, 12, "" + formatTime, 2, 0, 99, true);
                    }
                }
            }
            // Drawn on every matching pass with no clip test.
            this.labelSprite.drawAt(cameraPos);
        }
    }

    /**
     * True only when mainSprite overlaps rect and the fade target is above 0. A lot stops counting
     * as visible as soon as its fade-out starts, before its opacity reaches 0.
     */
    public final boolean isVisibleIn(Rect2 rect) {
        return this.mainSprite.intersects(rect) && this.fadeAlpha.target > 0;
    }

    public final int getLotId() {
        return this.lotInfo.attractionNr;
    }

    /**
     * Acts only in state 0. The remaining cost is read before timestamp is cleared, because
     * getRemainingCost returns 0 afterward. That same cost goes to Config.sellItems and to the
     * enqueued finishAnimal call. Clearing timestamp also stops render from drawing a countdown.
     */
    public final void finishConstruction() {
        int i = 0;
        if (this.state == 0) {
            int remainingCost = this.getRemainingCost();
            Config.sellItems(0, remainingCost, 0, "Finish zoo lot construction");
            CurrencyTracker.enqueue(ServiceConfig.zooService.finishAnimal(ServiceConfig.dataSet.sessionId, this.lotInfo.attractionNr, remainingCost));
            this.lotInfo.isDelivered = true;
            this.lotInfo.timestamp = 0L;
            this.labelSprite.visible = true;
            this.labelSprite.setFrameIndex(0);
            this.iconSprite.switchFrameSet(0);
            this.mainSprite.visible = true;
            // For a non-adult animal, frees the first entry in Config.zoo.nests with this lot's
            // attractionNr by setting both fields to -1, then calls ZooLayout.activate for the
            // lot.
            if (!Config.zooTemplate.animals[this.lotInfo.animalType].isAdult) {
                for (; i < Config.zoo.nests.length; i++) {
                    if (Config.zoo.nests[i].attractionNr == this.lotInfo.attractionNr) {
                        Config.zoo.nests[i].attractionNr = -1;
                        Config.zoo.nests[i].animalType = -1;
                        break;
                    }
                }
                ZooLayout.activate(this.lotInfo.attractionNr);
            }
            // The state is set directly rather than through setState, so no idle frame set is
            // switched here.
            this.state = 1;
            ActionQueue.scheduleWithDefault(1387);
        }
    }

    /**
     * Converts the seconds left until lotInfo.timestamp, clamped at 0, using the animal build
     * time. For example, timestamp 1000 and elapsed 400 pass 600. A timer that has run out costs
     * 0.
     */
    public final int getRemainingCost() {
        long max = Math.max(0L, this.lotInfo.timestamp - CurrencyTracker.getElapsedSeconds());
        return max > 0L ? CurrencyTracker.computeDailyReward((int) max, Config.zooTemplate.settings.animalBuildTime) : 0;
    }

    static {
        ZooLotView.stepSpeed = 4;
        // One sprite id for each iconSprite frame set 0, 1 and 2.
        iconSprites = new short[]{12904, 15884, 15883};
        margin = 320;
        ZooLotView.stepInterval = 8;
        ZooLotView.initialized = false;
        walkPathsWide = new int[][][]{
                {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
                {{318, 335}, {310, 310}, {420, 280}, {460, 260}, {634, 260}, {800, 280}},
                {{320, 335}, {350, 320}, {380, 290}, {410, 270}, {460, 240}, {634, 260}, {800, 280}},
                {{330, 310}, {460, 280}, {634, 240}, {800, 280}},
                {{320, 335}, {460, 290}, {634, 240}, {800, 280}},
                {{300, 320}, {460, 290}, {634, 280}, {815, 265}},
                {{360, 315}, {460, 270}, {634, 220}, {660, 260}, {700, 280}, {750, 285}, {800, 280}},
                {{330, 320}, {460, 280}, {634, 260}, {800, 280}},
                {{310, 280}, {460, 290}, {634, 285}, {800, 280}},
                {{330, 364}, {360, 345}, {400, 315}, {460, 270}, {500, 250}, {634, 260}, {800, 280}},
                {{295, 350}, {320, 300}, {360, 260}, {460, 230}, {634, 250}, {800, 280}},
                {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
                {{295, 342}, {360, 270}, {460, 240}, {634, 240}, {800, 280}},
                {{315, 320}, {460, 270}, {634, 260}, {750, 240}},
                {{320, 302}, {380, 280}, {460, 240}, {634, 240}, {700, 235}},
                {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
                {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
                {{295, 350}, {460, 290}, {634, 260}, {800, 280}},
                {{320, 335}, {460, 290}, {634, 240}, {800, 280}},
                {{365, 370}, {380, 355}, {385, 340}, {385, 330}, {390, 330}, {395, 325}, {395, 320}, {400, 320}, {405, 310}, {405, 290}, {400, 290}, {420, 280}, {460, 260}, {634, 260}, {800, 280}}
        };
        walkPathsNarrow = new int[][][]{
                {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
                {{305, 340}, {460, 320}, {634, 330}, {800, 280}},
                {{300, 338}, {460, 335}, {634, 325}, {800, 280}},
                {{310, 312}, {460, 335}, {634, 320}, {800, 280}},
                {{310, 335}, {460, 360}, {634, 320}, {800, 280}},
                {{300, 325}, {460, 340}, {634, 330}, {815, 265}},
                {{280, 318}, {460, 358}, {634, 345}, {800, 288}},
                {{270, 322}, {460, 335}, {634, 330}, {800, 280}},
                {{270, 285}, {460, 310}, {634, 305}, {800, 280}},
                {{298, 365}, {460, 350}, {634, 330}, {800, 280}},
                {{265, 351}, {460, 320}, {634, 330}, {800, 280}},
                {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
                {{270, 343}, {360, 370}, {460, 380}, {634, 330}, {800, 280}},
                {{300, 330}, {460, 290}, {634, 285}, {750, 250}},
                {{342, 323}, {360, 330}, {460, 320}, {634, 300}, {680, 260}},
                {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
                {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}},
                {{265, 351}, {460, 365}, {500, 365}, {560, 340}, {634, 320}, {800, 280}},
                {{310, 335}, {460, 360}, {634, 320}, {800, 280}},
                {{340, 385}, {350, 385}, {360, 380}, {370, 380}, {380, 375}, {390, 375}, {420, 370}, {450, 365}, {500, 360}, {550, 360}, {600, 350}, {650, 340}, {700, 320}, {750, 300}, {800, 280}}
        };
        // Rows are indexed by AnimalData.attractionType and columns by featureId, here and in
        // durations and moveSpeeds. Row 0 has one column, so attractionType 0 works only with
        // featureId 0.
        animationIds = new short[][][]{{{12904}}, {{-24558, 20498, -4418, 9108, -12633, -3711}, {-26259, -30388, 6078, -30003, 26622, 22744}, {-28188, -32315, 1272, -2833, 6620, 9978}, {-28188, -32315, 1272, -2833, 6620, 9978}}, {{3181, 7244, 10332, 16906, -20679, -28641}, {-756, -4819, 19922, -14701, 11168, 5254}, {-8774, -12901, -15846, -27279, 30786, 18276}, {-8774, -12901, -15846, -27279, 30786, 18276}}, {{30622, 26559, -1897, -17507, -11719, -4833}, {7012, 2885, 334, -17056, 20563, 28533}, {-22967, -18840, 4817, -6031, 1346, 29361}, {-22967, -18840, 4817, -6031, 1346, 29361}}, {{28542, 32607, -23789, -31288, -11920, -4522}, {9521, -4396, -16535, -23168, 18611, 30613}, {-16727, -20856, 18773, -5320, 1547, 19684}, {-16727, -20856, 18773, -5320, 1547, 19684}}, {{9955, 1836, 24036, -27787, 32326, 16736}, {-32078, -28013, -6980, -5091, 302, -20319}, {-2252, -6379, -18526, 17422, -22211, -27109}, {-2252, -6379, -18526, 17422, -22211, -27109}}, {{-1430, -5557, 17390, 4675, -144, -16298}, {-16312, -12183, -25984, 12436, -8793, -7551}, {11197, -30377, -22104, -15048, 10251, 5933}, {11197, -30377, -22104, -15048, 10251, 5933}}, {{22360, 18297, -18932, 8987, -12760, -3826}, {-18307, -22436, 30681, -25178, 28821, 20403}, {-31089, -26962, 23626, -2976, 6483, 9845}, {-31089, -26962, 23626, -2976, 6483, 9845}}, {{-26063, -30192, -24985, 29081, -25430, -23668}, {-5471, 10116, -20786, 20687, -16900, -32038}, {19430, 23495, 29729, -22814, 19409, 29943}, {19430, 23495, 29729, -22814, 19409, 29943}}, {{-23042, -18977, -29578, 5784, -1109, -15219}, {-15004, -10939, 11346, 28416, -32205, -17131}, {29737, 25608, 26160, -15901, 11472, 5110}, {29737, 25608, 26160, -15901, 11472, 5110}}, {{-14987, -32057, 2194, 31854, -28323, -20869}, {22301, 18236, 18282, 3979, -7496, -8802}, {5282, 1155, -7468, -21739, 17958, 30976}, {5282, 1155, -7468, -21739, 17958, 30976}}, {{27962, 19953, 26075, -9995, 3743, 2784}, {2356, 6421, -23550, -22588, 19191, 30161}, {-17171, -21300, -28771, 3982, -7491, -8805}, {-17171, -21300, -28771, 3982, -7491, -8805}}, {{-31723, 28470, -1899, 8008, -3461, -12963}, {-8957, -13022, 23991, -1565, 5328, 11254}, {-7478, -3349, 4819, -14285, 9472, 6694}, {-7478, -3349, 4819, -14285, 9472, 6694}}, {{30676, 26613, 5553, 7488, -3981, -12459}, {-16120, -11991, -17699, -17110, 20505, 28479}, {-23037, -18910, -9, -13765, 9992, 6190}, {-23037, -18910, -9, -13765, 9992, 6190}}, {{15672, 15673, 15676, 15674, 15675, 15671}, {15666, 15667, 15670, 15668, 15669, 15665}, {15660, 15661, 15664, 15662, 15663, 15659}, {15660, 15661, 15664, 15662, 15663, 15659}}, {{22800, -26120, 9919, -21432, -22144, 32349}, {-20949, -16886, 5865, -27666, 32477, 16891}, {-30521, -26394, -13063, 31539, -27136, -22234}, {-30521, -26394, -13063, 31539, -27136, -22234}}, {{-22772, 12148, -13997, -28570, -23915, 17011}, {-23234, -19169, -27715, 28146, -32575, -16409}, {30427, 26362, 8981, 18205, -21970, -27384}, {30427, 26362, 8981, 18205, -21970, -27384}}, {{15678, 15679, 15677, 15680, 15682, 15681}, {15684, 15685, 15688, 15686, 15687, 15683}, {15690, 15691, 15694, 15692, 15693, 15689}, {15690, 15691, 15694, 15692, 15693, 15689}}, {{-31818, 23115, 22497, 11291, 26132, -498}, {25023, 29086, 26599, 18760, -23429, -25763}, {21089, 16960, -16985, -1184, 5715, 10613}, {21089, 16960, -16985, -1184, 5715, 10613}}, {{5076, 10476, -26155, 28567, -32092, -17022}, {-22904, -18775, 28540, -3533, 7936, 8230}, {-5862, -1733, 29587, -18196, 21983, 27385}, {-5862, -1733, 29587, -18196, 21983, 27385}}};
        // Columns are featureId 0 to 3, the same four columns as animationIds rows 1 to 19.
        durations = new int[][]{{0, 0, 0, 0}, {45322, 42500, 32769, 32769}, {50598, 47500, 32769, 32769}, {40322, 37500, 28769, 28769}, {48598, 45500, 36769, 36769}, {35769, 34000, 28000, 28000}, {52982, 49000, 58769, 58769}, {56705, 53500, 43769, 43769}, {54428, 52000, 55769, 55769}, {52875, 49500, 34769, 34769}, {46770, 43500, 58769, 58769}, {45770, 42500, 57769, 57769}, {42770, 39500, 56769, 56769}, {60000, 55770, 42500, 42500}, {48770, 45500, 60000, 60000}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {48598, 45500, 36769, 36769}, {65000, 61000, 53000, 50000}};
        // Every row except 0 and 17 uses 65000. Row 17 walks at roughly half that speed.
        moveSpeeds = new int[][]{{0, 0, 0, 0}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {35769, 34000, 34000, 34000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}};
        // Indexed by attractionType and played when an active animal is tapped.
        effectIds = new int[]{1337, 1281, 1282, 1280, 1278, 1279, 1339, 1399, 1400, 1398, 1396, 1405, 1406, 1401, 1397, 1404, 1402, 1403, 1388, 1389};
    }
}
