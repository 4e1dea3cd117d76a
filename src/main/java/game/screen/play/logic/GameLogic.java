/*
 * Runs the play minigame as a stage machine driven by update. Stage 0 waits for the intro music, 1
 * is timed play with spawning and pickups, 2 follows the time limit, 3 is the loss of all lives, 4
 * is reaching the bonus entity, 5 is a one-second pause and 6 is finished. init must run before
 * update, since it builds the score interpolator, sprites and systems that update uses, and unload
 * tears them down. Left and right requests arrive from the screen between ticks, and the final
 * score is written into the ScoreData passed to init.
 */
package game.screen.play.logic;

import app.collision.Rect2;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.minigame4.ScoreData;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import game.entity.spawn.EntityManager;
import game.entity.spawn.HitGroups;
import game.entity.spawn.HitTester;
import game.entity.spawn.MeterHolder;
import game.entity.spawn.OverlayController;
import game.entity.spawn.ParticleSystem;
import game.entity.spawn.SparkSystem;
import game.entity.spawn.StageController;

public final class GameLogic extends Object {
    private static int timeLimit;
    private static long elapsedTime;
    private static ScoreData screenState;
    private static Interpolator scoreCounter;
    private static boolean toggleFlag;
    private static long nextPhaseTime;
    private static boolean bonusSpawned;
    private static int stage;
    private static long nextSpawnTime;
    private static boolean pendingSpawn;
     private static int scoreAccum;
    private static long nextEventTime;
    private static boolean leftRequested;
    private static int totalPoints;
    private static long lastSpawnTime;
    private static boolean rightRequested;
    private static long deadline;
    private static int pointsTarget = 250;
    private static int livesLeft;
   private static int channelId;
    private static int lastRoll;
    private static int lastVolume;
    /**
     * The per-mode tables are indexed by ServiceConfig.mode in init, so the mode must be 0..2.
     */
    private static int[] stageTimeLimits = new int[] {60000, 60000, 90000};
    private static int[] stageValues = new int[] {18, 20, 33};
    private static int[] startLives = new int[] {5, 4, 3};
    /**
     * Replaced by stageValues[mode] in init; the score counter ramps toward this value.
     */
    private static int maxValue = 20;
    /**
     * Odds denominators for the pickup rolls, so a lower value means more frequent pickups.
     */
    private static int[] pickupChances = new int[] {350, 200, 150};
    public static int getStage() { return stage; }


    public static void unload() {
       // Stops the sound channel started in init; afterwards update and draw would reach the
       // nulled sprites until init runs again.
       CommandQueue.stopSlot(channelId);
       HitGroups.gridA = null;
       HitGroups.gridB = null;
       SparkSystem.clear();
       ParticleSystem.clear();
       StageController.prepare();
       EntityManager.clear();
       OverlayController.release();
       HitTester.collisionA = null;
       HitTester.collisionB = null;
    }

    public static void update(int dt) {
        elapsedTime += (long)dt;
        // Accumulates by frame-normalised speed: a value of 20 with dt 33 adds 19.8, truncated to
        // 19.
        scoreAccum += (int)((float)scoreCounter.value * (float)dt / 33.3F);
        // The channel level scales the counter into 0..255 and is capped by
        // ServiceConfig.levelLow; a value of 10 with maxValue 20 gives 127. Only changes are sent.
        int x = Math.min(scoreCounter.value * 255 / maxValue, ServiceConfig.levelLow);
        if(x != lastVolume) {
           CommandQueue.setChannelParam(channelId, x);
        }
        lastVolume = x;
        x = scoreCounter.value;
        SparkSystem.setSpeedLevel(x);
        ParticleSystem.setSpeedLevel(x);
        EntityManager.setSpeedLevel(x);
        StageController.setBonus(x);
        scoreCounter.advance();
        int lives = livesLeft;
        // Each life is worth 255 meter units, so 3 lives target 765, which the screen draws as
        // three full icons.
        MeterHolder.meter.setTarget(lives * 255);
       // In stage 2 the pair of bonus entities appears once, and only after no entity of type 2, 4
       // or 8 remains.
       if(stage == 2 && !bonusSpawned) {
          int count2 = EntityManager.countOfType(2);
          int count4 = EntityManager.countOfType(4);
          int count8 = EntityManager.countOfType(8);
          if(count2 + count4 + count8 == 0) {
             EntityManager.spawn(0, 9);
             EntityManager.spawn(65536, 9);
             bonusSpawned = true;
          }
       }
       if(stage == 1 || stage == 2) {
          if(leftRequested && !rightRequested) {
                // Energy moves only when exactly one direction is requested; dt 33 with a counter
                // of 20 gives 33/33 × 20 × 0.85 = 17. The cap uses stageValues[1] whatever the
                // mode.
                StageController.reduceEnergy((int)((float)dt / 33.0F * (float)Math.min(stageValues[1], scoreCounter.value) * 0.85F));
          }

          if(rightRequested && !leftRequested) {
                StageController.restoreEnergy((int)((float)dt / 33.0F * (float)Math.min(stageValues[1], scoreCounter.value) * 0.85F));
          }

          // Requests are cleared every tick in stages 1 and 2, so the screen must repeat them
          // while a button is held.
          leftRequested = false;
            rightRequested = false;
       }

       switch(stage) {
          case 0:
             if(!MusicPlayer.isNotFading()) {
                   setStage(1);
             }
             break;
          // Stage 1 falls through into stage 2's spawning and collision code, so both run in the
          // tick that crosses the deadline.
          case 1:
             if(elapsedTime > deadline) {
                   setStage(2);
             }
             // falls through
          case 2:
             // Type 5 spawns alternate sides: the first goes to -98304..32768 and the next to
             // 32768..65536. A non-zero roll leaves nextSpawnTime unchanged, so the spawn is
             // retried on the next tick.
             if(elapsedTime > nextSpawnTime) {
                   int roll = MersenneTwister.nextIntInRange(0, 1);
                   if(roll == 0) {
                      boolean toggled;
                      if(!toggleFlag) {
                         toggled = true;
                      } else {
                         toggled = false;
                      }

                      toggleFlag = toggled;
                      if(toggleFlag) {
                         EntityManager.spawn(MersenneTwister.nextIntInRange(-98304, '\u8000'), 5);
                      } else {
                         EntityManager.spawn(MersenneTwister.nextIntInRange('\u8000', 65536), 5);
                      }

                      nextSpawnTime = elapsedTime + 500L;
                   }
             } else if(stage == 1 && elapsedTime > nextEventTime) {
                if(MersenneTwister.nextIntInRange(0, pickupChances[ServiceConfig.mode] / 2) == 0) {
                      spawnPickup(1);
                   }
                   if(MersenneTwister.nextIntInRange(0, pickupChances[ServiceConfig.mode]) == 0) {
                      spawnPickup(3);
                   }
                   if(MersenneTwister.nextIntInRange(0, pickupChances[ServiceConfig.mode]) == 0) {
                      spawnPickup(6);
                   }
                if (MersenneTwister.nextIntInRange(0, pickupChances[ServiceConfig.mode]) == 0) {
                      spawnPickup(7);
                   }
                   if(EntityManager.countOfType(2) == 0 && MersenneTwister.nextIntInRange(0, 75) == 0) {
                      spawnPickup(2);
                   }
                   // A type 4 entity at lastRoll is followed 500 ms later by a type 8 at the same
                   // position; the follow-up spawns only on a later tick that reaches this branch.
                   if(EntityManager.countOfType(4) == 0 && MersenneTwister.nextIntInRange(0, 75) == 0) {
                      lastRoll = MersenneTwister.nextIntInRange(0, 65536);
                      EntityManager.spawn(lastRoll, 4);
                      nextEventTime = elapsedTime + 100L;
                      lastSpawnTime = elapsedTime + 500L;
                      pendingSpawn = true;
                   }
                   if(pendingSpawn && elapsedTime > lastSpawnTime) {
                      EntityManager.spawn(lastRoll, 8);
                      pendingSpawn = false;
                  }
             }
             // Collision priority: type 9 ends in stage 4. While the counter is ready, only type 8
             // is checked, for 20 points. Otherwise type 4 resets the player, and only an idle
             // player can be hurt.
             Rect2 playerBox = StageController.getPlayerVisual();
             boolean hit = EntityManager.tryShoot(playerBox, 9);
             if(hit) {
                   setStage(4);
                } else if(StageController.isCounterReady()) {
                      hit = EntityManager.tryShoot(playerBox, 8);
                      if(hit) {
                         CommandQueue.releaseSlot(1257);
                         addPoints(20);
                      }
             } else {
                   hit = EntityManager.tryShoot(playerBox, 4);
                   if(hit) {
                      StageController.reset();
                   } else {
                      if(StageController.isIdle()) {
                         // All four checks run, with no short-circuit, before the hit is judged.
                         boolean hitType3 = EntityManager.tryShoot(playerBox, 3);
                         boolean hitType2 = EntityManager.tryShoot(playerBox, 2);
                         boolean hitType6 = EntityManager.tryShoot(playerBox, 6);
                         boolean hitType7 = EntityManager.tryShoot(playerBox, 7);
                   if (hitType3 || hitType2 || hitType6 || hitType7) {
                            // One life is lost per tick however many types were hit, and each
                            // break skips the type 1 check.
                            --livesLeft;
                            if(livesLeft > 0) {
                               MusicPlayer.switchTrack(3, 0, true, true);
                               MusicPlayer.rewind();
                               scoreCounter.reset(1);
                               // After a lost life the counter restarts at 1 and ramps back to
                               // maxValue.
                               scoreCounter.setTarget(maxValue);
                               StageController.start(true);
                               break;
                            }

                            setStage(3);
                            break;
                         }
                      }

                      hit = EntityManager.tryShoot(playerBox, 1);
                      if(hit) {
                         addPoints(2);
                      }
                   }
                }
                break;
             case 3:
          case 4:
                // Stages 3 and 4 wait for the ending music, then allow one second in stage 5
                // before finishing.
                if(!MusicPlayer.isNotFading()) {
                   nextPhaseTime = elapsedTime + 1000L;
                   setStage(5);
                }
                break;
             case 5:
                // nextPhaseTime is set on entering stage 5, 1000 ms ahead.
                if(elapsedTime > nextPhaseTime) {
                   setStage(6);
                }
          return;
       }
    }

    public static void init(ScoreData scoreData) {
        boolean enabled = true;
        MusicPlayer.startTrack(soundIds.length, soundIds, -1, 0, 3);
        // The mode picks the top speed, time limit and starting lives; mode 2 gives 33, 90 seconds
        // and 3 lives.
        maxValue = stageValues[ServiceConfig.mode];
        timeLimit = stageTimeLimits[ServiceConfig.mode];
        scoreCounter = new Interpolator(0, 30);
        elapsedTime = 0L;
        nextSpawnTime = 0L;
        nextPhaseTime = 1000L;
        deadline = timeLimit;
        nextEventTime = 0L;
        lastSpawnTime = 0L;
        livesLeft = startLives[ServiceConfig.mode];
        pendingSpawn = false;
        bonusSpawned = false;
        toggleFlag = false;
        HitGroups.widthA = 1280;
        HitGroups.widthB = 768;
        HitGroups.gridA = new Camera(2145);
        HitGroups.gridA.setFocusPosition(640, 384);
        HitGroups.gridB = new Camera(2146);
        HitGroups.gridB.setFocusPosition(640, 384);
        SparkSystem.initialize();
        ParticleSystem.initialize();
        StageController.initialize();
        EntityManager.initialize();
        MeterHolder.meter = new Interpolator(0, 30);
        OverlayController.init();
        HitTester.collisionA = new Camera(471);
        HitTester.collisionB = new Camera(472);
        // Both touch sprites sit at y 666 minus offsetY: A is 51 pixels right of offsetX, and B
        // mirrors it 51 pixels left of the right edge.
        HitTester.collisionA.setFocusPosition(51 + TileCache.offsetX, 666 - TileCache.offsetY);
        HitTester.collisionB.setFocusPosition(1280 - TileCache.offsetX - 51, 768 - TileCache.offsetY - 102);
        HitTester.collisionA.setFrameSize(306, 342);
        HitTester.collisionB.setFrameSize(306, 342);
        // Guest sessions get both touch sprites disabled.
        HitTester.collisionA.enabled = !ServiceConfig.guest;
        HitTester.collisionB.enabled = ServiceConfig.guest ? false : enabled;
        totalPoints = 0;
        scoreAccum = 0;
        lastRoll = 0;
        // setStage(0) does not touch screenState, which is assigned just after this call.
        setStage(0);
        screenState = scoreData;
        scoreData.points = 0;
        screenState.bonus = 0;
        // The channel started here is the one update drives with setChannelParam and unload stops.
        channelId = CommandQueue.enqueueCommand(1322, CommandQueue.defaultLevel, 0);
        lastVolume = 0;
    }

    public static boolean isFinished() { return stage == 6; }
    public static void requestLeft() {
        leftRequested = true;
    }
    /**
     * Spawns at a random position and delays further pickup rolls by 100 ms.
     */
    private static void spawnPickup(int type) {
        EntityManager.spawn(MersenneTwister.nextIntInRange(0, 65536), type);
        nextEventTime = elapsedTime + 100L;
    }

    public static void requestRight() {
        rightRequested = true;
    }

    private static void addPoints(int points) {
        totalPoints += points;
        CommandQueue.releaseSlot(1320);
        FloatingTextLayer.addText(points, StageController.getProgress(), StageController.getRemainingHeight());
        // Below 250 total points, and only while isNotFading() is false, a roll of 0 switches to
        // track 4; otherwise only the sound and the floating text play.
        if(totalPoints >= pointsTarget || MusicPlayer.isNotFading()) {
            return;
        } else {
            int roll = MersenneTwister.nextIntInRange(0, 1);
            if(roll != 0) {
                return;
            } else {
                MusicPlayer.switchTrack(4, 0, true, true);
                MusicPlayer.rewind();
                return;
            }
        }
    }

    /**
     * A press during stage 0 moves MusicPlayer to its next track; update leaves stage 0 once
     * isNotFading() returns false.
     */
    public static void pauseIfIdle() {
        if(stage == 0) {
            MusicPlayer.nextTrack();
        }
        return;
    }

    private static short[] soundIds = new short[] {13566, 13560, 13561, 13562, 13563, 13564, 13565, 13567};
    /**
     * Stores the stage first, then runs its entry actions; stages 2, 5 and 6 have none.
     */
    private static void setStage(int stage) {
            GameLogic.stage = stage;
        switch(stage) {
             case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.rewind();
              break;
           case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.rewind();
                scoreCounter.setTarget(maxValue);
              break;
           case 2:
           default:
              break;
            case 3:
               MusicPlayer.switchTrack(6, 0, true, true);
               MusicPlayer.rewind();
               StageController.start(false);
               scoreCounter.reset(0);
               // Losing all lives records the plain total, while stage 4 records four times it, so
               // 60 points become 240.
               screenState.points = totalPoints;
               break;
            case 4:
               MusicPlayer.switchTrack(5, 0, true, true);
               MusicPlayer.rewind();
               scoreCounter.setTarget(0);
               screenState.points = totalPoints * 4;
               break;
        }
    }
}
