/*
 * Drives four sprites, one per slot, whose positions ease between three fixed layouts chosen by
 * setMode. init builds each slot's sprite, tint interpolators and point tween; update, called each
 * frame, advances them all and copies the tween position and body tint into the sprite; draw
 * paints back to front with a glow tile under each sprite and an overlay tile above it. The slot
 * index ties every parallel array together, so all tables must keep four rows in the same order.
 * indexAt and isSettled read the same state for hit testing and for knowing when movement has
 * finished, and release clears everything until init runs again.
 */
package app.ui.sprite;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.font.Effects;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class TeamSpriteManager {
    private static Interpolator[] outlineTints;
    private static SpritePlayer[] sprites;
    private static int focusIndex;
    /**
     * Per-slot anchor for the overlay tile and for each sprite's starting position; init
     * zero-fills it.
     */
    private static int[][] origins;
    private static Interpolator[] bodyTints;
    private static int[][] homePoints;
    private static int mode;
    private static PointTween[] movers;
    /**
     * Per-slot flag that only gates the fade-in in update; clearing it never fades a visible
     * sprite out, it only keeps a fully transparent one from starting again.
     */
    private static boolean[] enabled;
    private static int[][] awayPoints;
    private static short[][] spriteIds;
    private static Interpolator[] glowTints;
    private static Interpolator[] highlightTints;
    private static boolean initialized;
    private static int[] spriteKeys;
    private static int[][] bonusPoints;

    static {
        // Rows are per-slot {x, y} targets: home is the resting layout, away the off-focus spot,
        // bonus the focus spot in mode 2. Row 3 is identical in all three tables, so slot 3 never
        // moves between layouts.
        homePoints = new int[][] { { 1973, 558 }, { 1478, 724 }, { 1687, 614 }, { 1651, 370 } };
        awayPoints = new int[][] { { 2468, 558 }, { 2468, 734 }, { 2468, 624 }, { 1651, 370 } };
        bonusPoints = new int[][] { { 1260, 558 }, { 1253, 684 }, { 1228, 610 }, { 1651, 370 } };
        // Each row goes whole to the SpritePlayer for slot i, while spriteKeys[i] supplies that
        // slot's frame mapping, origin and overlay tile.
        spriteIds = new short[][] { { 13334, 13335 }, { 13192, 13193 }, { 13189, 13188 }, { 13191, 13190 } };
        spriteKeys = new int[] { 1831, 1376, 1370, 1364 };

        TeamSpriteManager.initialized = false;
    }

    /**
     * Returns the lowest slot whose sprite contains the offset point, or -1 if none does. Because
     * draw paints slot 0 last, the lowest index is also the topmost sprite where they overlap.
     */
    public static int indexAt(final Point2D point, final int offsetX, final int offsetY) {
        for (int i = 0; i < TeamSpriteManager.sprites.length; ++i) {
            if (TeamSpriteManager.sprites[i].contains(point.x + offsetX, point.y + offsetY)) {
                return i;
            }
        }
        return -1;
    }

    public static void init() {
        // The guard stays set after release, so a later init never halves the tables a second
        // time. Integer division truncates: 1973 becomes 986 and 1651 becomes 825.
        if (!TeamSpriteManager.initialized) {
            TeamSpriteManager.initialized = true;
            // The layout points are halved once when this flag is set.
            if (ServiceConfig.paused) {
                for (int i = 0; i < TeamSpriteManager.homePoints.length; ++i) {
                    for (int j = 0; j < TeamSpriteManager.homePoints[i].length; ++j) {
                        final int[] row = TeamSpriteManager.homePoints[i];
                        final int column = j;
                        row[column] /= 2;
                    }
                }
                for (int i = 0; i < TeamSpriteManager.awayPoints.length; ++i) {
                    for (int j = 0; j < TeamSpriteManager.awayPoints[i].length; ++j) {
                        final int[] row = TeamSpriteManager.awayPoints[i];
                        final int column = j;
                        row[column] /= 2;
                    }
                }
                for (int i = 0; i < TeamSpriteManager.bonusPoints.length; ++i) {
                    for (int j = 0; j < TeamSpriteManager.bonusPoints[i].length; ++j) {
                        final int[] row = TeamSpriteManager.bonusPoints[i];
                        final int column = j;
                        row[column] /= 2;
                    }
                }
            }
        }
        // Arrays are rebuilt on every init with a fixed size of four, which must match the row
        // count of the static tables indexed in the loop below.
        TeamSpriteManager.origins = new int[4][2];
        TeamSpriteManager.sprites = new SpritePlayer[4];
        TeamSpriteManager.bodyTints = new Interpolator[4];
        TeamSpriteManager.glowTints = new Interpolator[4];
        TeamSpriteManager.highlightTints = new Interpolator[4];
        TeamSpriteManager.outlineTints = new Interpolator[4];
        TeamSpriteManager.enabled = new boolean[4];
        TeamSpriteManager.movers = new PointTween[4];
        for (int index = 0; index < TeamSpriteManager.sprites.length; ++index) {
            TeamSpriteManager.sprites[index] = new SpritePlayer(TeamSpriteManager.spriteIds[index]);
            // origins is all zeros at this point, so each sprite starts at (0,0) until the first
            // update moves it to its tween value.
            TeamSpriteManager.sprites[index].setPosition(TeamSpriteManager.origins[index][0], TeamSpriteManager.origins[index][1]);
            TeamSpriteManager.sprites[index].setFrameMapping(Effects.frameMappingX(TeamSpriteManager.spriteKeys[index]), Effects.frameMappingY(TeamSpriteManager.spriteKeys[index]));
            TeamSpriteManager.sprites[index].setOrigin(Effects.originX(TeamSpriteManager.spriteKeys[index]), Effects.originY(TeamSpriteManager.spriteKeys[index]));
            // Glow and outline start at 0 and highlight at 65536; the body tint starts at 0, so
            // the first update sets its target to 255 and the sprite fades in.
            TeamSpriteManager.glowTints[index] = new Interpolator(0, 12);
            TeamSpriteManager.highlightTints[index] = new Interpolator(65536, 12);
            TeamSpriteManager.outlineTints[index] = new Interpolator(0, 12);
            TeamSpriteManager.bodyTints[index] = new Interpolator(0, 30);
            TeamSpriteManager.enabled[index] = true;
            // Each tween starts at the slot's home point.
            TeamSpriteManager.movers[index] = new PointTween(TeamSpriteManager.homePoints[index][0], TeamSpriteManager.homePoints[index][1], 120);
        }
    }

    public static void update(final int delta) {
        for (int i = 0; i < TeamSpriteManager.sprites.length; ++i) {
            final SpritePlayer spritePlayer = TeamSpriteManager.sprites[i];
            final Interpolator interpolator = TeamSpriteManager.bodyTints[i];
            // Alpha is read before the tint advances, so the sprite shows the previous step's
            // value.
            spritePlayer.alpha = interpolator.value;
            TeamSpriteManager.sprites[i].advance(delta);
            TeamSpriteManager.bodyTints[i].advance();
            TeamSpriteManager.movers[i].advance();
            TeamSpriteManager.glowTints[i].advance();
            TeamSpriteManager.highlightTints[i].advance();
            TeamSpriteManager.outlineTints[i].advance();
            // Position is set after the tween advances, so the sprite lands on this frame's tween
            // value.
            TeamSpriteManager.sprites[i].setPosition(TeamSpriteManager.movers[i].getValue());
            // Restarts the fade-in only once the tint has reached 0 and the slot is enabled; any
            // nonzero value is left alone.
            if (TeamSpriteManager.bodyTints[i].value == 0 && TeamSpriteManager.enabled[i]) {
                TeamSpriteManager.bodyTints[i].setTarget(255);
            }
            // The frame comes from AnimationPlayer.flags at the same slot index, so that array
            // needs at least four entries.
            TeamSpriteManager.sprites[i].setFrame(AnimationPlayer.flags[i]);
        }
    }

    public static void setMode(final int mode, final int focusIndex) {
        TeamSpriteManager.mode = mode;
        TeamSpriteManager.focusIndex = focusIndex;
        // Every glow is dimmed on each mode change; the loop bound uses outlineTints, which has
        // the same length as glowTints.
        for (int i = 0; i < TeamSpriteManager.outlineTints.length; ++i) {
            TeamSpriteManager.glowTints[i].setTarget(0);
        }
        switch (TeamSpriteManager.mode) {
            // Modes 0 and 3 act alike: every slot returns home and is enabled for fade-in.
            case 0: {
                for (int j = 0; j < TeamSpriteManager.sprites.length; ++j) {
                    TeamSpriteManager.movers[j].setTargets(TeamSpriteManager.homePoints[j][0], TeamSpriteManager.homePoints[j][1]);
                    TeamSpriteManager.enabled[j] = true;
                }
                break;
            }
            // Mode 1 keeps the focus slot home and sends the rest away, with every slot disabled.
            // focusIndex must be 0 to 3 here and in mode 2, or indexing enabled throws.
            case 1: {
                for (int k = 0; k < TeamSpriteManager.sprites.length; ++k) {
                    if (k != focusIndex) {
                        TeamSpriteManager.movers[k].setTargets(TeamSpriteManager.awayPoints[k][0], TeamSpriteManager.awayPoints[k][1]);
                    } else {
                        TeamSpriteManager.movers[k].setTargets(TeamSpriteManager.homePoints[k][0], TeamSpriteManager.homePoints[k][1]);
                    }
                    TeamSpriteManager.enabled[k] = false;
                }
                TeamSpriteManager.enabled[focusIndex] = false;
                break;
            }
            // Mode 2 moves the focus slot to its bonus point and the rest away, and afterwards
            // only the focus slot is enabled. With focusIndex 1 and unhalved tables, slot 1 heads
            // to (1253, 684) and slots 0, 2 and 3 to their away points.
            case 2: {
                for (int l = 0; l < TeamSpriteManager.sprites.length; ++l) {
                    if (l == focusIndex) {
                        TeamSpriteManager.movers[l].setTargets(TeamSpriteManager.bonusPoints[l][0], TeamSpriteManager.bonusPoints[l][1]);
                    } else {
                        TeamSpriteManager.movers[l].setTargets(TeamSpriteManager.awayPoints[l][0], TeamSpriteManager.awayPoints[l][1]);
                    }
                    TeamSpriteManager.enabled[l] = false;
                }
                TeamSpriteManager.enabled[focusIndex] = true;
                break;
            }
            case 3: {
                for (int m = 0; m < TeamSpriteManager.sprites.length; ++m) {
                    TeamSpriteManager.movers[m].setTargets(TeamSpriteManager.homePoints[m][0], TeamSpriteManager.homePoints[m][1]);
                    TeamSpriteManager.enabled[m] = true;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Turning a slot on raises its glow and restarts two pulses: highlight from 65536 up to
     * 196608, three times the start, and outline from 255 down to 0. Turning it off only lowers
     * the glow and lets the pulses run on.
     */
    public static void setActive(final int index, final boolean active) {
        TeamSpriteManager.glowTints[index].setTarget(active ? 255 : 0);
        if (active) {
            TeamSpriteManager.highlightTints[index].reset(65536);
            TeamSpriteManager.highlightTints[index].setTarget(196608);
            TeamSpriteManager.outlineTints[index].reset(255);
            TeamSpriteManager.outlineTints[index].setTarget(0);
        }
    }

    public static void draw(final Point2D point2D) {
        // Slots are painted from 3 down to 0, so slot 0 ends up on top.
        for (int i = TeamSpriteManager.sprites.length - 1; i >= 0; --i) {
            final int x = TeamSpriteManager.sprites[i].getPosition().x - point2D.x;
            int y = TeamSpriteManager.sprites[i].getPosition().y - point2D.y;
            // Each sprite is lifted by half its target y, except slot 1, which is lifted by the
            // whole value; for a target y of 40 that is 20 versus 40.
            if (i != 1) {
                y -= TeamSpriteManager.sprites[i].getTarget().y / 2;
            }
            else {
                y -= TeamSpriteManager.sprites[i].getTarget().y;
            }
            // The glow tile is drawn before the sprite so it sits underneath, using the glow
            // tint's current value.
            TileCache.drawSized(1362, x, y, false, 0, TeamSpriteManager.glowTints[i].value);
            TeamSpriteManager.sprites[i].draw(point2D, 0);
            final int originX = TeamSpriteManager.origins[i][0];
            final Point2D view = point2D;
            // The overlay tile is drawn last, at the slot's origin offset by the view, with the
            // outline and highlight tint values.
            TileCache.drawSizedFlip(TeamSpriteManager.spriteKeys[i], originX - view.x, TeamSpriteManager.origins[i][1] - view.y, false, 0, TeamSpriteManager.outlineTints[i].value, TeamSpriteManager.highlightTints[i].value);
        }
    }

    /**
     * Compares every tween's current value with its target exactly; a single slot still moving
     * makes the answer false.
     */
    public static boolean isSettled() {
        for (int i = 0; i < TeamSpriteManager.sprites.length; ++i) {
            final Point2D value = TeamSpriteManager.movers[i].getValue();
            final Point2D target = TeamSpriteManager.movers[i].getTarget();
            if (value.x != target.x || value.y != target.y) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears each element and then each array, so any other method called before the next init
     * throws. enabled holds booleans, so only its reference is cleared.
     */
    public static void release() {
        for (int i = 0; i < TeamSpriteManager.sprites.length; ++i) {
            TeamSpriteManager.sprites[i] = null;
        }
        for (int j = 0; j < TeamSpriteManager.bodyTints.length; ++j) {
            TeamSpriteManager.bodyTints[j] = null;
        }
        for (int k = 0; k < TeamSpriteManager.glowTints.length; ++k) {
            TeamSpriteManager.glowTints[k] = null;
        }
        for (int l = 0; l < TeamSpriteManager.highlightTints.length; ++l) {
            TeamSpriteManager.highlightTints[l] = null;
        }
        for (int i = 0; i < TeamSpriteManager.outlineTints.length; ++i) {
            TeamSpriteManager.outlineTints[i] = null;
        }
        for (int i = 0; i < TeamSpriteManager.origins.length; ++i) {
            TeamSpriteManager.origins[i] = null;
        }
        for (int i = 0; i < TeamSpriteManager.movers.length; ++i) {
            TeamSpriteManager.movers[i] = null;
        }
        TeamSpriteManager.sprites = null;
        TeamSpriteManager.bodyTints = null;
        TeamSpriteManager.glowTints = null;
        TeamSpriteManager.highlightTints = null;
        TeamSpriteManager.outlineTints = null;
        TeamSpriteManager.enabled = null;
        TeamSpriteManager.origins = null;
        TeamSpriteManager.movers = null;
    }
}
