/*
 * Runs one minigame round as a phase machine shared by addElapsed and draw. Phase 0 shows a
 * loading string and then loads a randomly picked level file, phase 1 waits for a fade and starts
 * the world's command queue, and phase 2 ticks and renders the world. Phase 4, entered through
 * startLevel, fades out and reports the score to MinigameManager. All round state is static, so
 * each new instance overwrites the previous round's state; the constructor also resets SparkPool,
 * HitEffectPool and FrameTimer. The three dispatch methods route touches to RegionTracker through
 * TouchDispatcher's region table.
 */
package app.animation2;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.font.FontTable;
import app.font.Screen;
import c.a.a.a.d.TouchDispatcher;
import app.map.tiles.AudioMixer;
import app.map.tiles.GameWorld;
import app.mathutil.StringTable;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;

public final class LevelScreen2 extends MinigameBase {
    public static int phase;
    public static GameWorld levelFile;

    private static int clearColor;
    private static boolean inputLocked;
    /**
     * Ramps between 0 and 65536 and is passed to levelFile.render each frame.
     */
    private static int progress;

    /**
     * Counted down by draw, not addElapsed, so loading waits for three drawn frames.
     */
    private static int loadingFrames;
    private static int loadingTextWidth;
    private static String loadingText;

    /**
     * Stays -1 until startLevel sets 0 for a win or 1 for a loss; phase 4 chooses its scoring from
     * this value.
     */
    private static int resultMode;

    /**
     * Indexed by the values in levelGrid, so it must keep at least 12 entries.
     */
    private static String[] levelFileNames = {
        "D1W01L01.bin", "D1W01L02.bin", "D1W01L03.bin", "D1W01L04.bin",
        "D2W01L01_CRC.bin", "D2W01L02.bin", "D2W01L03.bin", "D2W01L04.bin",
        "D3W01L01.bin", "D3W01L02.bin", "D3W01L03.bin", "D3W01L04.bin"
    };

    /**
     * One row per ServiceConfig.mode, so the mode must be 0–2 and each random pick must fall in
     * 0–3.
     */
    private static byte[][] levelGrid = {
        {0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}
    };

    public boolean initialized;

    public LevelScreen2(int state, int soundId) {
        super(state, soundId);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        this.initialized = true;
        score.primaryValue = 0;
        score.secondaryValue = 0;
        score.primaryLabel = "Coins";
        score.secondaryLabel = "";
        // This pick is overwritten in phase 0 before any file loads.
        int slotIdx = MersenneTwister.nextIntInRange(0, 3);
        PlayerData.slotIndex = levelGrid[ServiceConfig.mode][slotIdx];
        loadingText = StringTable.getString(3670032);
        loadingTextWidth = FontTable.measureText(loadingText, 0);
        loadingFrames = 3;
        SparkPool.reset();
        HitEffectPool.reset();
        resultMode = -1;
        inputLocked = true;
        progress = 0;
        FrameTimer.reset();
        LevelScreen.resetLevel(0, 0);
        // -1 never matches a grid value, so the first phase-0 pass calls loadSlot rather than
        // saveSlot.
        PlayerData.selectedSlot = -1;
        phase = 0;
        PlayerData.maxLevel = 1;
        PlayerData.reset();
    }

    /**
     * Any caller can end the round; locking input makes progress ramp back down during the fade.
     */
    public static void startLevel(boolean isWin) {
        if (isWin) {
            resultMode = 0;
        } else {
            resultMode = 1;
        }
        phase = 4;
        FadeTransition.setOpening(true);
        inputLocked = true;
    }

    @Override
    public final void release() {
        super.release();
        levelFile = null;
        AudioMixer.releaseAll();
        LevelScreen.clearText();
    }

    @Override
    public final void addElapsed(int dt) {
        // Ticking the timer before progress is stepped means a new average frameRate is used at
        // once.
        super.addElapsed(dt);
        FrameTimer.tick();
        LevelScreen.update();

        // At frameRate 34, each step is 34*15887>>6 = 8439, so a full ramp takes 8 ticks.
        if (inputLocked || LevelScreen.isActive()) {
            if (progress > 0) {
                progress -= (FrameTimer.frameRate * 15887) >> 6;
                if (progress < 0) {
                    progress = 0;
                }
            }
        } else if (progress < 65536) {
            progress += (FrameTimer.frameRate * 15887) >> 6;
            if (progress > 65536) {
                progress = 65536;
            }
        }

        switch (phase) {
        case 0:
            // Once loading is done, an unchanged slot is saved and a changed one is loaded; both
            // flags are then cleared.
            if (loadingFrames <= 0) {
                if (PlayerData.slotIndex != PlayerData.selectedSlot) {
                    PlayerData.loadSlot();
                } else {
                    PlayerData.saveSlot();
                }
                PlayerData.isDirty = false;
                PlayerData.isNew = false;
                // A second random pick chooses the file; the first pick only fed the
                // loadSlot/saveSlot comparison above.
                int slotIdx = MersenneTwister.nextIntInRange(0, 3);
                PlayerData.slotIndex = levelGrid[ServiceConfig.mode][slotIdx];
                levelFile = new GameWorld(levelFileNames[PlayerData.slotIndex]);
                levelFile.tick();
                PlayerData.selectedSlot = PlayerData.slotIndex;
                FadeTransition.setOpening(false);
                phase = 1;
            } else {
                // Phases 1, 2 and 4 clear the screen with this color.
                clearColor = 1480573;
            }
            break;

        case 1:
            // The world's queue is reset and input is unlocked only after the fade reports
            // completion.
            if (FadeTransition.stepFade()) {
                GameWorld w = levelFile;
                w.commands.clearIds();
                w.commands.enqueueDefault((byte) 0);
                w.commands.reset();
                w.state = 0;
                phase = 2;
                inputLocked = false;
            }
            break;

        case 2:
            levelFile.tick();
            if (LevelScreen.isActive()) {
            }
            break;

        case 4:
            // Scoring waits until stepFade reports the fade done; a win pays four times the coins,
            // and a loss pays the coins alone.
            if (FadeTransition.stepFade()) {
                switch (resultMode) {
                case 0: {
                    PlayerData.checkCompletion();
                    CommandQueue.releaseSlot(1320);
                    score.primaryValue = PlayerData.coins * 4;
                    if (PlayerData.bestScore == 0 && !PlayerData.isComplete && PlayerData.isDirty) {
                        boolean wasNew = PlayerData.isNew;
                    }
                    MinigameManager.handleEvent(1, gameId);
                    break;
                }
                case 1: {
                    byte prevMax = PlayerData.maxLevel;
                    CommandQueue.releaseSlot(1320);
                    score.primaryValue = PlayerData.coins;
                    MinigameManager.handleEvent(1, gameId);
                    break;
                }
                case 3:
                    MinigameManager.handleEvent(0, gameId);
                    break;
                default:
                    break;
                }
            }
            break;
        }
    }

    @Override
    public final void onPress(int x, int y, int index) {
    }

    @Override
    public final void dispatchPress(int button, int x, int y, int id) {
        RegionTracker.active = true;
        // Regions are stored flat, 7 ints each. Only entries whose slot 0 is 2 and whose slot 5
        // equals button are handled; button 1 moves the cursor, and other buttons mark region
        // contact.
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] != button || TouchDispatcher.regions[i + 0] != 2) {
                continue;
            }
            if (TouchDispatcher.regions[i + 5] == 1) {
                RegionTracker.setCursor(x, y);
            } else {
                RegionTracker.markInside(button, x, y);
            }
        }
    }

    @Override
    public final void draw() {
        switch (phase) {
        case 0:
            Screen.setColorRgb(0);
            Screen.fillRect(0, 0, 1280, 752);
            if (loadingFrames > 0) {
                // Centered on x 640: a string 200 wide starts at 540.
                Screen.drawString(640 - (loadingTextWidth >> 1), 343, loadingText, 0);
                loadingFrames--;
            }
            break;

        case 1:
            Screen.setColorRgb(clearColor);
            Screen.fillRect(0, 0, 1280, 752);
            levelFile.render(progress);
            FadeTransition.draw();
            break;

        case 2:
            Screen.setColorRgb(clearColor);
            Screen.fillRect(0, 0, 1280, 752);
            levelFile.render(progress);
            if (LevelScreen.isActive()) {
                LevelScreen.draw();
            }
            break;

        case 4:
            Screen.setColorRgb(clearColor);
            Screen.fillRect(0, 0, 1280, 752);
            levelFile.render(progress);
            PlayerInput.drawControls(true);
            FadeTransition.draw();
            break;
        }

        // The base screen and floating text are drawn after the phase content, so they appear on
        // top.
        super.draw();
        FloatingTextLayer.draw();
    }

    @Override
    public final void setState(int state) {
        super.setState(state);
    }

    @Override
    public final void onRelease(int x, int y, int index) {
    }

    @Override
    public final void dispatchDrag(int button, int x, int y, int id) {
        // Clears active; button 1 updates the touch point only while PlayerData.phase is 1, and
        // every other matching case releases the region.
        RegionTracker.active = false;
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] != button || TouchDispatcher.regions[i + 0] != 2) {
                continue;
            }
            if (TouchDispatcher.regions[i + 5] == 1 && PlayerData.phase == 1) {
                RegionTracker.setTouch(x, y);
            } else {
                RegionTracker.releaseOutside(button, x, y);
            }
        }
    }

    @Override
    public final void onDrag(int x, int y, int index) {
    }

    @Override
    public final void dispatchRelease(int button, int x, int y, int id) {
        // Uses the same region filter as dispatchPress; button 1 resets the cursor, and other
        // buttons update hover.
        RegionTracker.active = false;
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] != button || TouchDispatcher.regions[i + 0] != 2) {
                continue;
            }
            if (TouchDispatcher.regions[i + 5] == 1) {
                RegionTracker.resetCursor();
            } else {
                RegionTracker.updateHover(x, y);
            }
        }
    }
}
