/*
 * A static state machine that drives one stage at a time. startStage builds the layers and
 * sprites, starts the looping music and enters mode 1, which queues a service request for a goal
 * value. update polls the cached result by slotIndex: mode 1 stores the goal, mode 0 waits for the
 * music to stop, mode 2 sets the volume against the goal, and mode 3 waits for the menu and a
 * possible reward. onTouch moves mode 2 to mode 3 when the menu is tapped, and setMode carries out
 * the entry actions of each mode. disposeStage releases what startStage built.
 */
package app.stage.flow;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.scene3.EntityList;
import app.game.scene3.HudScreen;
import app.game.scene3.LayerSwitcher;
import app.game.scene3.MenuPanel;
import app.game.scene3.SpriteLayer;
import app.minigame.ScoreState;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedLongTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.view.camera.Viewport;

public final class StageFlow {
    private static int mode;
    private static ScoreState host;
    /**
     * The five ids are passed as the sequence for startWithLoop, with the length given explicitly.
     */
    private static short[] tileIds = new short[] {16142, 16138, 16139, 16140, 16143};
    /**
     * This holds the handle from enqueueWithSequence; mode 3 sets it to -1 when no reward request
     * was made.
     */
    private static int slotIndex;
    private static long goalValue;
    private static long elapsed;
    /**
     * It is true from startStage until mode 0 is first entered, so only the first goal result
     * passes through mode 0.
     */
    private static boolean bonusPending;

    public static long getGoalValue() {
        return goalValue;
    }

    public static void disposeStage() {
        // Only the labels are cleared; the two layer sprites built in startStage are left in
        // place.
        LayerSwitcher.layerOneLabel = null;
        LayerSwitcher.layerTwoLabel = null;
        SpriteLayer.dispose();
        HudScreen.destroy();
        MenuPanel.dispose();
        EntityList.dispose();
    }

    public static void update(int deltaTime) {
        elapsed += deltaTime;
        switch (mode) {
        case 0:
            if (!MusicPlayer.isRunning()) {
                setMode(1);
            }
            break;
        case 1:
            // The result is null until it is ready, so it is polled every tick.
            QueuedTask task = CurrencyTracker.takeCachedRequest(slotIndex);
            if (task != null) {
                CurrencyTracker.onRequestFinished(true, slotIndex);
                // A goal of zero or less is raised to 1, for example a result of 0 is stored as 1.
                goalValue = ((QueuedLongTask)task).value;
                if (goalValue <= 0L) {
                    goalValue = 1L;
                }
                if (bonusPending) {
                    setMode(0);
                } else {
                    setMode(2);
                }
            }
            break;
        case 2:
            // The volume is 1 while the goal is above the elapsed seconds, for example goal 120
            // with 90 elapsed, and 0 once it is reached.
            MusicPlayer.setMusicVolume(goalValue > CurrencyTracker.getElapsedSeconds() ? 1 : 0);
            break;
        case 3:
            if (!MenuPanel.isActive()) {
                if (slotIndex < 0) {
                    MenuPanel.show(false);
                    setMode(2);
                } else {
                    task = CurrencyTracker.takeCachedRequest(slotIndex);
                    if (task != null) {
                        CurrencyTracker.onRequestFinished(true, slotIndex);
                        // The reward is shown at the screen centre and logged only when positive.
                        // Either way, the flow returns to mode 1, which requests a new goal.
                        int reward = ((QueuedIntTask)task).value;
                        if (reward > 0) {
                            if (reward > 0) {
                                HudCounters.addSapphireLabel(reward, 320, 192);
                                CurrencyTracker.logSpend(0, reward, 0, "MGCollector reward");
                            }
                            MenuPanel.show(true);
                        }
                        setMode(1);
                    }
                }
            }
            break;
        default:
            break;
        }
        int musicBusy = MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive() ? 1 : 0;
        // The HUD is paused only when music is busy and either script counter equals 9.
        int scriptBusy = ScriptPlayer.counters[0] != 9 && ScriptPlayer.counters[1] != 9 ? 0 : 1;
        HudScreen.setPaused(musicBusy != 0 && scriptBusy != 0);
    }

    /**
     * The arguments are tile indices produced by CameraController on release.
     */
    public static void onTouch(int x, int y) {
        if (MusicPlayer.isRunning()) {
            MusicPlayer.playPrevious();
        }
        switch (mode) {
        case 2:
            // An actor hit takes precedence over the menu, but the break still lets the shop check
            // below run.
            RoamingActor hit = EntityList.findHit(x, y);
            if (hit != null) {
                hit.reset();
                MusicPlayer.switchTrack(3, 0, true, true);
                MusicPlayer.stopAll();
                break;
            }
            if (MenuPanel.contains(x, y)) {
                setMode(3);
            }
            break;
        default:
            break;
        }
        // This check runs in every mode. Pushing the shop makes ScreenManager non-empty, which
        // stops StageScreen's key polling.
        if (HudScreen.isMenuHit(x, y)) {
            ScreenManager.push(new ShopScreen());
        }
    }

    public static void startStage(ScoreState scoreState) {
        MusicPlayer.startWithLoop(tileIds.length, tileIds, -1, 0, 3);
        elapsed = 0L;
        LayerSwitcher.selectedLayer = 640;
        LayerSwitcher.secondLayer = 384;
        LayerSwitcher.layerOneLabel = new Viewport(8011);
        // Both labels sit at the centre of the 640 by 384 area, and the sprites at its
        // bottom-centre and top-centre.
        LayerSwitcher.layerOneLabel.setPosition(320, 192);
        LayerSwitcher.layerTwoLabel = new Viewport(8012);
        LayerSwitcher.layerTwoLabel.setPosition(320, 192);
        LayerSwitcher.layerTwoSprite = new AnimatedActor((short)0x3F01);
        LayerSwitcher.layerTwoSprite.setWorldPos(320, 384);
        LayerSwitcher.layerOneSprite = new AnimatedActor((short)0x3F02);
        LayerSwitcher.layerOneSprite.setWorldPos(320, 0);
        SpriteLayer.initialize();
        HudScreen.create();
        MenuPanel.initialize();
        EntityList.initialize();
        // Entering mode 1 reads neither host nor bonusPending, so setting them afterwards is fine.
        setMode(1);
        host = scoreState;
        host.score = 0;
        host.bonus = 0;
        goalValue = 0L;
        bonusPending = true;
    }

    public static boolean isFinished() {
        return mode == 5;
    }

    private static void setMode(int newMode) {
        mode = newMode;
        switch (mode) {
        case 0:
            HudScreen.setMode(1);
            // The difference is cast to int before the comparison, for example goal 120 with 100
            // elapsed gives 20, so hasTime is 1.
            int hasTime = (int)(goalValue - CurrencyTracker.getElapsedSeconds()) > 0 ? 1 : 0;
            MusicPlayer.switchTrack(1, 0, true, true);
            MusicPlayer.setChannelParam(0, hasTime);
            MusicPlayer.stopAll();
            EntityList.spawnEntity(true, 0);
            bonusPending = false;
            break;
        case 1:
            slotIndex = CurrencyTracker.enqueueWithSequence(ServiceConfig.collectorService.getNextTimestamp(ServiceConfig.dataSet.sessionId));
            break;
        case 3:
            // Once the goal has passed, a random roll decides whether to request a reward and
            // clear the goal. Otherwise no request is made and slotIndex becomes -1.
            int expired = CurrencyTracker.getElapsedSeconds() > goalValue ? 1 : 0;
            if (expired != 0 && MersenneTwister.nextRange(0, 3) == 0) {
                goalValue = 0L;
                slotIndex = CurrencyTracker.enqueueWithSequence(ServiceConfig.collectorService.getCollectorResult(ServiceConfig.dataSet.sessionId, true));
            } else {
                if (expired == 0) {
                    MusicPlayer.switchTrack(1, 0, true, true);
                    MusicPlayer.setChannelParam(0, 1);
                    MusicPlayer.stopAll();
                }
                slotIndex = -1;
            }
            // The menu is activated in both branches, and update waits until it is inactive before
            // moving on.
            MenuPanel.activate();
            break;
        default:
            break;
        }
    }
}
