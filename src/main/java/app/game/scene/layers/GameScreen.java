/*
 * Builds, animates and draws the in-game HUD. It shows currency counters, a stat progress bar, a
 * level badge and several buttons and sprites, all placed relative to SpriteCache offsets. init
 * must run before update and draw, because release nulls the health and score sprites. update
 * reads the coin stat, turns it into a level, and triggers music and a queued action when that
 * level rises. It also rebuilds the counter strings only when their source values change, and draw
 * renders those cached strings. The hit-test methods expose the clickable areas to input handling.
 */
package app.game.scene.layers;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;
import app.zoo.building.Config;

public final class GameScreen {
    private static int leftX;
    private static int topY;
    private static AnimatedActor sprite;
    private static Viewport button;
    private static EasedValue fader;
    private static boolean paused;
    /**
     * Holds the progress bar's x, y, width and height, relative to the sprite offsets. The first
     * init halves each value when a sync is pending, so 64, 24, 148, 22 becomes 32, 12, 74, 11.
     */
    private static int[] buttonLayout = new int[]{64, 24, 148, 22};
    private static short[] healthFrames = new short[]{14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
    private static String healthText = "";
    private static AnimatedActor leftSprite;
    private static Viewport fireButton;
    private static EasedValue fadeFader;
    private static boolean initialized = false;
    private static short[] scoreFrames = new short[]{14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
    /**
     * Lists the levels whose position in this array is passed to the music player on a level-up.
     */
    private static int[] waveLevels = new int[]{0, 1, 5, 10, 15, 20, 25, 30, 40, 50};
    private static String scoreText = "";
    private static int labelX;
    private static AnimatedActor rightSprite;
    private static Viewport bombButton;
    private static String waveText = "";
    private static short[] toggleFrames = new short[]{14542, 14543};
    private static AnimatedActor healthSprite;
    private static int labelY;
    private static Viewport pauseButton;
    private static String levelText = "";
    private static int valueX;
    private static AnimatedActor scoreSprite;
    private static Viewport menuButton;
    private static String waveCountText = "";
    private static int valueY;
    private static AnimatedActor mainSprite;
    private static Viewport soundButton;
    private static int iconX;
    private static Viewport musicButton;
    private static int iconY;
    private static Viewport backButton;
    /**
     * All the last* fields start at -1 so that the first update treats every value as changed and
     * builds each counter string.
     */
    private static int lastLevel = -1;
    private static Viewport nextButton;
    private static int lastWave = -1;
    private static int lastCoins = -1;
    private static int lastRubies = -1;
    private static int lastSapphires = -1;
    private static int lastLevelNo = -1;
    private static int lastWaveNo = -1;
    private static int frameOff = 0;
    private static int frameOn = 1;

    public static void init() {
        // Only the first call sets leftX, topY and the halved bar layout. Later calls rebuild
        // every actor and viewport but keep these values. leftX and topY are the two y targets
        // that the fader slides between.
        if(!initialized) {
            initialized = true;
            leftX = 505 - SpriteCache.offsetY;
            topY = 384 - SpriteCache.offsetY;
            if(ServiceConfig.pendingSync) {
                for(int index = 0; index < buttonLayout.length; ++index) {
                    buttonLayout[index] /= 2;
                }
            }
        }

        SpriteCache.loadRange(4599, 45);
        healthSprite = new AnimatedActor(healthFrames);
        scoreSprite = new AnimatedActor(scoreFrames);
        fader = new EasedValue(leftX, 10);
        // paused starts false, so on the first init this only stores the flag. On a later init it
        // sets the new fader's target to leftX if paused was left true.
        setMusicState(false);
        mainSprite = new AnimatedActor((short)12918);
        mainSprite.setWorldPos(320, 192);
        // The large advance is applied at creation. update later resets this actor to frame 0 when
        // the level rises.
        mainSprite.advance(65536);
        button = new Viewport(4628);
        bombButton = new Viewport(4603);
        soundButton = new Viewport(4602);
        musicButton = new Viewport(4601);
        fireButton = new Viewport(4629);
        backButton = new Viewport(4635);
        nextButton = new Viewport(4636);
        pauseButton = new Viewport(4691);
        menuButton = new Viewport(4692);
        leftSprite = new AnimatedActor((short)14540);
        leftSprite.setTransform(4683);
        leftSprite.setWorldPos(HudCounters.labelX - HudCounters.labelSize * 2, HudCounters.labelY);
        rightSprite = new AnimatedActor((short)14539);
        rightSprite.setTransform(4683);
        rightSprite.setWorldPos(HudCounters.labelX - HudCounters.labelSize, HudCounters.labelY);
        int baseX = SpriteCache.offsetX;
        int baseY = SpriteCache.offsetY + 31;
        // Bomb, sound and music buttons sit 30 pixels apart in y, at baseY plus 26, 56 and 86.
        button.setPosition(baseX, baseY);
        bombButton.setPosition(baseX + 21, baseY + 26);
        soundButton.setPosition(baseX + 21, baseY + 26 + 30);
        musicButton.setPosition(baseX + 21, baseY + 26 + 30 + 30);
        fireButton.setPosition(baseX + 86, baseY + 72);
        // The fire button is shown only when not logged in, which matches the check in
        // isButtonHit.
        fireButton.visible = !ServiceConfig.loggedIn;
        backButton.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        nextButton.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        int rightX = SpriteCache.offsetX + 480;
        int rightY = SpriteCache.offsetY + 56;
        pauseButton.setPosition(rightX - 23, rightY);
        menuButton.setPosition(rightX, rightY);
        // The three counter rows start 12 pixels right of those buttons. They are spaced 30 pixels
        // apart: labelY is baseY plus 19, valueY is labelY plus 30 and iconY is labelY plus 60.
        labelX = baseX + 21 + 12;
        labelY = baseY + 26 - 7;
        valueX = labelX;
        valueY = labelY + 28 + 2;
        iconX = labelX;
        iconY = labelY + 60;
        sprite = new AnimatedActor(toggleFrames);
        sprite.switchFrameSet(frameOff);
        sprite.setTransform(4732);
        sprite.setWorldPos(baseX + 21, baseY + 119);
        fadeFader = new EasedValue(0, 15);
        // Without a connection, the left sprite is hidden and its target is set to the origin.
        // Without loaded data, the sound toggle gets the same treatment.
        if(!ServiceConfig.connected) {
            leftSprite.visible = false;
            leftSprite.setTarget(0, 0);
        }

        if(!ServiceConfig.loaded) {
            sprite.visible = false;
            sprite.setTarget(0, 0);
        }

    }

    public static void update(int delta) {
        button.commitSelection();
        musicButton.commitSelection();
        soundButton.commitSelection();
        bombButton.commitSelection();
        fireButton.commitSelection();
        pauseButton.commitSelection();
        menuButton.commitSelection();
        leftSprite.advance(delta);
        rightSprite.advance(delta);
        scoreSprite.advance(delta);
        healthSprite.advance(delta);
        backButton.commitSelection();
        nextButton.commitSelection();
        fader.step();
        fadeFader.step();
        mainSprite.advance(delta);
        sprite.advance(delta);
        // Both sprites take their y from the fader, so setMusicState moves them between leftX and
        // topY. Their x values mirror each other, offsetX from the left and from 640.
        scoreSprite.setWorldPos(640 - SpriteCache.offsetX, fader.value);
        healthSprite.setWorldPos(SpriteCache.offsetX, fader.value);
        // The health sprite's frame set is chosen on every update from the first script counter.
        healthSprite.switchFrameSet(ScriptPlayer.counters[0]);
        int stage;
        int level;
        if(Config.zooTemplate != null && Config.zoo != null) {
            stage = Config.getCoins();
            // The level is clamped to the last template level index. For example, if
            // getLevelForStat returns 12 and the template has 10 levels, level becomes 9.
            level = Math.min(Config.zooTemplate.levels.length - 1, CurrencyTracker.getLevelForStat(stage));
            int progress;
            // On the first update with a zoo, the stat and level are only recorded and the bar
            // target is set. No level-up is played.
            if(lastLevel < 0) {
                lastLevel = stage;
                lastWave = level;
                progress = CurrencyTracker.getStatProgress(lastLevel);
                fadeFader.setTarget(progress);
            }

            if(lastLevel != stage) {
                lastLevel = stage;
                // The music change, queued action and animation restart happen only when the level
                // rises, not when it stays the same or falls.
                if(level > lastWave) {
                    MusicPlayer.switchTrack(5, 0, true, true);
                    int levelIndex = 0;

                    // This finds the position of the level in waveLevels, for example level 10
                    // gives 3. A level not in the list leaves 0.
                    for(int index = 0; index < waveLevels.length; ++index) {
                        if(level == waveLevels[index]) {
                            levelIndex = index;
                        }
                    }

                    MusicPlayer.setChannelParam(0, levelIndex);
                    MusicPlayer.stopAll();
                    ActionQueue.scheduleWithDefault(1303);
                    mainSprite.setFrameIndex(0);
                }

                lastWave = level;
                progress = CurrencyTracker.getStatProgress(lastLevel);
                fadeFader.setTarget(progress);
                lastWave = CurrencyTracker.getLevelForStat(lastLevel);
            }
        }

        // Each counter string is rebuilt only when its source value differs from the one stored at
        // the end of the previous update.
        if(lastCoins != ServiceConfig.dataSet.currentCrowns) {
            healthText = "" + ServiceConfig.dataSet.currentCrowns;
        }

        if(lastRubies != ServiceConfig.dataSet.currentRubies) {
            scoreText = "" + ServiceConfig.dataSet.currentRubies;
        }

        if(lastSapphires != ServiceConfig.dataSet.currentSapphires) {
            waveText = "" + ServiceConfig.dataSet.currentSapphires;
        }

        if(Config.zoo != null && lastLevelNo != Config.zoo.lot.score) {
            levelText = "" + Config.zoo.lot.score;
        }

        if(lastWaveNo != lastWave) {
            waveCountText = "" + lastWave;
        }

        lastCoins = ServiceConfig.dataSet.currentCrowns;
        lastRubies = ServiceConfig.dataSet.currentRubies;
        lastSapphires = ServiceConfig.dataSet.currentSapphires;
        // The level number is first taken from the player score and then replaced by the lot score
        // whenever a zoo exists. The lot score is the value compared in the next update.
        lastLevelNo = ServiceConfig.dataSet.playerScore;
        if(Config.zoo != null) {
            lastLevelNo = Config.zoo.lot.score;
        }

        lastWaveNo = lastWave;
    }

    public static void setSoundToggle(boolean on) {
        if(on) {
            sprite.switchFrameSet(frameOn);
        } else {
            sprite.switchFrameSet(frameOff);
        }

    }

    public static boolean isButtonHit(int x, int y) {
        return fireButton.containsPoint(x, y) && !ServiceConfig.loggedIn;
    }

    /**
     * Frees the same sprite range that init loaded and nulls the health and score sprites. init
     * must run again before the next update or draw.
     */
    public static void release() {
        TextureManager.releaseSpriteRange(4599, 45);
        healthSprite = null;
        scoreSprite = null;
    }

    /**
     * The fader is retargeted only when the state actually changes: true slides toward topY and
     * false toward leftX.
     */
    public static void setMusicState(boolean state) {
        if(paused != state) {
            if(state) {
                fader.setTarget(topY);
            } else {
                fader.setTarget(leftX);
            }
        }

        paused = state;
    }

    public static boolean isFireHit(int x, int y) {
        return pauseButton.containsPoint(x, y);
    }

    public static void draw() {
        SpriteCache.initialize();
        button.renderHome();
        musicButton.renderHome();
        soundButton.renderHome();
        bombButton.renderHome();
        fireButton.renderHome();
        SpriteCache.drawText(labelX, labelY, 108, 18, healthText, 1, 0, 10, false);
        SpriteCache.drawText(valueX, valueY, 108, 18, scoreText, 1, 0, 10, false);
        SpriteCache.drawText(iconX, iconY, 108, 18, waveText, 1, 0, 10, false);
        // fadeFader.value is a 16.16 fixed-point fraction of the bar width
        int fillWidth = (int)((float)buttonLayout[2] * fadeFader.value / 65536.0F);
        ScreenRenderer.setColorRgb(49139);
        // The full bar is drawn first in the background colour, and the fill is drawn over it from
        // the same left edge.
        SpriteCache.drawRegion(buttonLayout[0] + SpriteCache.offsetX, buttonLayout[1] + SpriteCache.offsetY, buttonLayout[2], buttonLayout[3]);
        ScreenRenderer.setColorRgb(5930278);
        SpriteCache.drawRegion(buttonLayout[0] + SpriteCache.offsetX, buttonLayout[1] + SpriteCache.offsetY, fillWidth, buttonLayout[3]);
        backButton.renderHome();
        nextButton.renderHome();
        ScreenRenderer.drawWrappedText(36, 10, 72, 34, levelText, 1, 0, 99, true);
        // With a level above 0 the badge is drawn with the level number. Otherwise the same sprite
        // is drawn through the alpha variant with a value of 128 and no number.
        if(lastWave > 0) {
            TextureManager.drawSprite(4639, 0, 0);
            ScreenRenderer.drawWrappedText(0, 7, 32, 32, waveCountText, 1, 0, 99, true);
        } else {
            TextureManager.drawSpriteFlippedAlpha(4639, 0, 0, false, 0, 128);
        }

        healthSprite.drawAtOrigin();
        pauseButton.renderHome();
        menuButton.renderHome();
        leftSprite.drawAtOrigin();
        sprite.drawAtOrigin();
        rightSprite.drawAtOrigin();
        // The main sprite is drawn last, so it appears above the rest of the HUD.
        mainSprite.drawAtOrigin();
    }

    public static boolean isBombHit(int x, int y) {
        return menuButton.containsPoint(x, y);
    }

    public static boolean isLeftHit(int x, int y) {
        return leftSprite.containsPoint(x, y);
    }

    public static boolean isSoundHit(int x, int y) {
        return sprite.containsPoint(x, y);
    }

    public static boolean isRightHit(int x, int y) {
        return rightSprite.containsPoint(x, y);
    }
}
