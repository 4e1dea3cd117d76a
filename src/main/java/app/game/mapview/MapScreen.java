/*
 * Builds and drives the map screen HUD. initScreen creates sprites and cameras placed relative to
 * the TileCache offsets. updateScreen advances them each frame and tracks the level value to move
 * the progress bar, switch music and rebuild text labels. drawScreen paints the full HUD when
 * screenState is 1, and otherwise a logo with the score. screenState comes from setScreenState and
 * gates drawing and the hit tests. The update, draw and hit methods dereference objects that
 * initScreen creates, and releaseScreen nulls the two scrolling sprites, so initScreen must run
 * again before the next drawScreen.
 */
package app.game.mapview;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.Screen;
import app.hud.BridalixGame;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class MapScreen {
    private static int normalTarget;
    private static SpritePlayer leftToolSprite;
    private static Camera headerCamera;
    private static Interpolator panEase;
    private static boolean compact;
    private static int altTarget;
    private static SpritePlayer midToolSprite;
    private static Camera pauseCamera;
    private static Interpolator zoomEase;
    private static SpritePlayer rightToolSprite;
    private static int labelAx;
    private static Camera rowCameraA;
    private static int labelAy;
    private static SpritePlayer backSprite;
    private static Camera rowCameraB;
    private static int labelBx;
    private static SpritePlayer frontSprite;
    private static Camera rowCameraC;
    private static int labelBy;
    private static SpritePlayer overlaySprite;
    private static Camera hudFrameCamera;
    private static int labelCx;
    private static Camera hudOverlayCamera;
    private static int labelCy;
    private static Camera minimapCamera;
    private static int currentId;
    private static Camera logoCamera;
    private static int currentLevel;
    private static int screenState;
    /**
     * Progress bar rectangle as x, y, width, height, relative to the TileCache offsets. It is
     * halved in place once when ServiceConfig.paused is set, so {64,24,148,22} becomes
     * {32,12,74,11}.
     */
    private static int[] barBounds = new int[] { 64, 24, 148, 22 };
    private static int[] sizes = new int[] { 300, 500 };
    private static boolean initialized = false;
    /**
     * Frame sequence for backSprite; shadowFrames below feeds frontSprite.
     */
    private static short[] fillFrames = new short[] { (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14603 };
    private static short[] shadowFrames = new short[] { (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16123, (short) 16122 };
    private static String labelA = "";
    private static String labelB = "";
    private static String labelC = "";
    private static String levelLabel = "";
    private static String distanceLabel = "";
    /**
     * The -1 start differs from any non-negative value, so the first update builds every label.
     */
    private static int cachedCountA = -1;
    private static int cachedCountB = -1;
    private static int cachedCountC = -1;
    private static int cachedLevel = -1;
    private static int cachedCurrentLevel = -1;
    /**
     * Level values that set a music parameter. The index of the matching entry is passed to
     * setChannelParam, so reaching level 15 passes 4; a level not in the list passes 0.
     */
    private static int[] stepValues = new int[] { 0, 1, 5, 10, 15, 20, 25, 30, 40, 50 };

    /**
     * The targets and the halving run once, guarded by initialized, because barBounds is changed
     * in place and a second pass would halve it again. Everything after the guard is rebuilt on
     * every call.
     */
    public static void initScreen() {
        screenState = 0;
        if (!initialized) {
            initialized = true;
            // These are the two y positions panEase moves the scrolling sprites between; with
            // TileCache.offsetY at 0 they are 1011 and 768.
            normalTarget = 1011 - TileCache.offsetY;
            altTarget = 768 - TileCache.offsetY;
            if (ServiceConfig.paused) {
                for (int i = 0; i < barBounds.length; i++) {
                    barBounds[i] /= 2;
                }
            }
        }
        TileCache.lockRange(4599, 45);
        backSprite = new SpritePlayer(fillFrames);
        frontSprite = new SpritePlayer(shadowFrames);
        panEase = new Interpolator(normalTarget, 10);
        // panEase was just created at normalTarget. This call only retargets it if compact is
        // still true from an earlier session, and it clears the flag.
        setCompactMode(false);
        overlaySprite = new SpritePlayer((short)12917);
        overlaySprite.setPosition(640, 384);
        overlaySprite.advance(65536);
        headerCamera = new Camera(4628);
        rowCameraA = new Camera(4603);
        rowCameraB = new Camera(4602);
        rowCameraC = new Camera(4601);
        logoCamera = new Camera(4641);
        logoCamera.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        minimapCamera = new Camera(4729);
        pauseCamera = new Camera(4629);
        hudFrameCamera = new Camera(4635);
        hudOverlayCamera = new Camera(4636);
        leftToolSprite = new SpritePlayer((short)14540);
        leftToolSprite.setFromPacked(4683);
        leftToolSprite.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing * 2, FloatingTextLayer.hudY);
        rightToolSprite = new SpritePlayer((short)14539);
        rightToolSprite.setFromPacked(4683);
        rightToolSprite.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing, FloatingTextLayer.hudY);
        midToolSprite = new SpritePlayer((short)14541);
        midToolSprite.setFromPacked(4683);
        midToolSprite.setPosition(FloatingTextLayer.hudX, FloatingTextLayer.hudY);
        // The rows stack under the header, 51 px and then 56 px apart and 43 px to the right. With
        // offsets (0,0) the header sits at y 62 and the rows at 113, 169 and 225.
        int originX = TileCache.offsetX;
        int originY = TileCache.offsetY + 62;
        headerCamera.setFocusPosition(originX, originY);
        int nextY = originY + 51;
        rowCameraA.setFocusPosition(originX + 43, nextY);
        rowCameraB.setFocusPosition(originX + 43, nextY + 56);
        rowCameraC.setFocusPosition(originX + 43, nextY + 56 + 56);
        pauseCamera.setFocusPosition(originX + 172, originY + 144);
        // Guests get a disabled pause camera, and isPauseButtonHit also rejects guests.
        pauseCamera.enabled = !ServiceConfig.guest;
        hudFrameCamera.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        hudOverlayCamera.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        int logoX = TileCache.offsetX + 1280;
        int logoY = TileCache.offsetY + 110;
        // Labels sit 24 px right of the rows and 13 px above each row's focus. With offsets (0,0),
        // A, B and C are at (67,100), (67,156) and (67,212).
        int labelX = originX + 43;
        labelAx = labelX + 24;
        labelAy = originY + 51 - 13;
        labelBx = labelAx;
        labelBy = labelAy + 54 + 2;
        labelCx = labelAx;
        labelCy = labelAy + 112;
        // The minimap is placed left of and below the logo anchor by 75% of its frame width and
        // 80% of its frame height. A 200x100 frame with offsets (0,0) lands at (1130, 190).
        minimapCamera.setFocusPosition(logoX - (int)(0.75F * minimapCamera.getFrameSize().x), logoY + (int)(0.8F * minimapCamera.getFrameSize().y));
        zoomEase = new Interpolator(0, 15);
        // A currentId of -1 means no level has been seen yet, so the first update with a board and
        // level takes its values without playing music.
        currentId = -1;
        currentLevel = 0;
        leftToolSprite.visible = false;
        leftToolSprite.setTarget(0, 0);
    }

    public static void updateScreen(int delta) {
        headerCamera.finishTransition();
        rowCameraC.finishTransition();
        rowCameraB.finishTransition();
        rowCameraA.finishTransition();
        pauseCamera.finishTransition();
        leftToolSprite.advance(delta);
        midToolSprite.advance(delta);
        rightToolSprite.advance(delta);
        frontSprite.advance(delta);
        backSprite.advance(delta);
        hudFrameCamera.finishTransition();
        hudOverlayCamera.finishTransition();
        panEase.advance();
        zoomEase.advance();
        overlaySprite.advance(delta);
        // Both scrolling sprites follow panEase vertically; the front one is mirrored from the
        // back one across the 1280-wide screen.
        frontSprite.setPosition(1280 - TileCache.offsetX, panEase.value);
        backSprite.setPosition(TileCache.offsetX, panEase.value);
        backSprite.setFrame(AnimationPlayer.flags[0]);
        frontSprite.setFrame(AnimationPlayer.flags[4]);
        if (BridalixGame.board != null && BridalixGame.level != null) {
            int levelValue = BridalixGame.level.value;
            // The level is clamped to the last threshold index. With 4 thresholds and
            // levelForDistance returning 7, minValue is 3.
            int minValue = Math.min(BridalixGame.board.thresholds.length - 1, CurrencyTracker.levelForDistance(levelValue));
            if (currentId < 0) {
                currentId = levelValue;
                currentLevel = minValue;
                zoomEase.setTarget(CurrencyTracker.progressForDistance(currentId));
            }
            // On a change, the music cue and overlay reset happen only when the clamped level
            // rose. A drop, or an equal level, only retargets the progress ease.
            if (currentId != levelValue) {
                currentId = levelValue;
                if (minValue > currentLevel) {
                    MusicPlayer.switchTrack(17, 0, true, true);
                    int stepIndex = 0;
                    for (int idx = 0; idx < stepValues.length; idx++) {
                        if (minValue == stepValues[idx]) {
                            stepIndex = idx;
                        }
                    }
                    MusicPlayer.setChannelParam(0, stepIndex);
                    MusicPlayer.rewind();
                    CommandQueue.releaseSlot(1303);
                    overlaySprite.setOpacity(0);
                }
                currentLevel = minValue;
                zoomEase.setTarget(CurrencyTracker.progressForDistance(currentId));
                currentLevel = CurrencyTracker.levelForDistance(currentId);
            }
        }
        // A label string is rebuilt only when its source differs from the cached value. The caches
        // are refreshed after all the comparisons are done.
        if (cachedCountA != ServiceConfig.serviceTable.countA) {
            labelA = "" + ServiceConfig.serviceTable.countA;
        }
        if (cachedCountB != ServiceConfig.serviceTable.countB) {
            labelB = "" + ServiceConfig.serviceTable.countB;
        }
        if (cachedCountC != ServiceConfig.serviceTable.countC) {
            labelC = "" + ServiceConfig.serviceTable.countC;
        }
        if (BridalixGame.level != null && cachedLevel != BridalixGame.level.value) {
            levelLabel = "" + BridalixGame.level.value;
        }
        if (cachedCurrentLevel != currentLevel) {
            distanceLabel = "" + currentLevel;
        }
        cachedCountA = ServiceConfig.serviceTable.countA;
        cachedCountB = ServiceConfig.serviceTable.countB;
        cachedCountC = ServiceConfig.serviceTable.countC;
        if (BridalixGame.level != null) {
            cachedLevel = BridalixGame.level.value;
        }
        cachedCurrentLevel = currentLevel;
    }

    /**
     * panEase is retargeted only on an actual change, so repeated calls with the same value leave
     * the ease alone.
     */
    public static void setCompactMode(boolean compactMode) {
        if (compact != compactMode) {
            if (compactMode) {
                panEase.setTarget(altTarget);
            } else {
                panEase.setTarget(normalTarget);
            }
        }
        compact = compactMode;
    }

    /**
     * A hit needs the point inside the pause camera, a non-guest user and the full HUD state 1.
     */
    public static boolean isPauseButtonHit(int x, int y) {
        return pauseCamera.contains(x, y) && !ServiceConfig.guest && screenState == 1;
    }

    /**
     * Releases the same 4599/45 range that initScreen locks.
     */
    public static void releaseScreen() {
        Effects.releaseRange(4599, 45);
        backSprite = null;
        frontSprite = null;
    }

    public static void setScreenState(int state) {
        screenState = state;
    }

    public static boolean isRightToolHit(int x, int y) {
        return rightToolSprite.contains(x, y) && screenState == 1;
    }

    /**
     * The scrolling sprites and the overlay are drawn last in every state, so they appear above
     * the HUD or the logo.
     */
    public static void drawScreen() {
        TileCache.flush();
        if (screenState == 1) {
            headerCamera.drawAtOrigin();
            rowCameraC.drawAtOrigin();
            rowCameraB.drawAtOrigin();
            rowCameraA.drawAtOrigin();
            pauseCamera.drawAtOrigin();
            // The same cached-label refresh as in updateScreen, so the labels are current even if
            // no update ran before this draw.
            if (cachedCountA != ServiceConfig.serviceTable.countA) {
                labelA = "" + ServiceConfig.serviceTable.countA;
            }
            if (cachedCountB != ServiceConfig.serviceTable.countB) {
                labelB = "" + ServiceConfig.serviceTable.countB;
            }
            if (cachedCountC != ServiceConfig.serviceTable.countC) {
                labelC = "" + ServiceConfig.serviceTable.countC;
            }
            TileCache.drawSprite(labelAx, labelAy, 215, 36, labelA, 1, 0, 10, false);
            TileCache.drawSprite(labelBx, labelBy, 215, 36, labelB, 1, 0, 10, false);
            cachedCountA = ServiceConfig.serviceTable.countA;
            cachedCountB = ServiceConfig.serviceTable.countB;
            cachedCountC = ServiceConfig.serviceTable.countC;
            TileCache.drawSprite(labelBx, labelBy, 215, 36, labelB, 1, 0, 10, false);
            TileCache.drawSprite(labelCx, labelCy, 215, 36, labelC, 1, 0, 10, false);
            // zoomEase.value is scaled so that 65536 means the full width. Multiplying before
            // dividing keeps precision: a value of 32768 with width 148 gives 74.
            int barWidth = barBounds[2] * zoomEase.value / 65536;
            // The full-width background goes down first, and the filled part is drawn over it at
            // barWidth.
            Screen.setColorRgb(49139);
            TileCache.drawOverlay(barBounds[0] + TileCache.offsetX, barBounds[1] + TileCache.offsetY, barBounds[2], barBounds[3]);
            Screen.setColorRgb(5930278);
            TileCache.drawOverlay(barBounds[0] + TileCache.offsetX, barBounds[1] + TileCache.offsetY, barWidth, barBounds[3]);
            hudFrameCamera.drawAtOrigin();
            hudOverlayCamera.drawAtOrigin();
            Screen.wrapText(71, 18, 142, 66, "" + currentId, 1, 0, 99, true);
            // The level number is drawn only for a positive level; at level 0 the styled effect
            // variant is drawn with no text.
            if (currentLevel > 0) {
                Effects.playEffect(4640, 0, 0);
                Screen.wrapText(0, 17, 70, 70, "" + currentLevel, 1, 0, 99, true);
            } else {
                Effects.playEffectStyled(4640, 0, 0, false, 0, 128);
            }
            minimapCamera.drawAtOrigin();
            leftToolSprite.drawAtStart();
            rightToolSprite.drawAtStart();
        } else {
            midToolSprite.drawAtStart();
            logoCamera.drawAtOrigin();
            int logoWidth = logoCamera.getFrameSize().x;
            int logoHeight = logoCamera.getFrameSize().y;
            TileCache.drawSprite(logoCamera.getFocus().x + (int)(0.035F * logoWidth), logoCamera.getFocus().y + (int)(0.4F * logoHeight), logoWidth, logoHeight, "" + BridalixGame.getScore(), 1, 0, 99, true);
            // When ServiceConfig.dirty is set, the minimap is also shown outside state 1.
            if (ServiceConfig.dirty) {
                minimapCamera.drawAtOrigin();
            }
        }
        backSprite.drawAtStart();
        frontSprite.drawAtStart();
        overlaySprite.drawAtStart();
    }

    /**
     * When dirty, containment alone decides the hit, matching the minimap being drawn in every
     * state; otherwise the HUD must also be in state 1.
     */
    public static boolean isMinimapHit(int x, int y) {
        boolean hit = true;
        if (ServiceConfig.dirty) {
            hit = minimapCamera.contains(x, y);
        } else if (!minimapCamera.contains(x, y) || screenState != 1) {
            hit = false;
        }
        return hit;
    }

    /**
     * The mid tool accepts hits only in states 2 and 3, where drawScreen shows it.
     */
    public static boolean isMidToolHit(int x, int y) {
        return midToolSprite.contains(x, y) && (screenState == 3 || screenState == 2);
    }
}
