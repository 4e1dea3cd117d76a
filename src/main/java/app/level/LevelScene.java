/*
 * Runs the level scene as a minigame. On construction it notifies the manager, advances the HUD
 * state, starts the event log in the chosen mode and initialises the camera. Each frame it applies
 * key scrolling, pushes the camera into the world map, updates the event log and world, and
 * signals the manager once the log reports it is finished. Pointer down, move and up become camera
 * drag begin, drag and end, where a short tap also selects a tile.
 */
package app.level;

import app.currency.tracking.HudCounters;
import app.game.battle.EventLog;
import app.game.world.view.WorldMap;
import app.level.camera.CameraControl;
import app.level.camera.CameraTicker;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;

public final class LevelScene extends MinigameBase {
   public boolean started;

   public LevelScene(int sceneId, int mode) {
      super(sceneId, mode);
      MinigameManager.handleEvent(9, -1);
      HudCounters.advance(HudCounters.STATE_ACTIVE);
      EventLog.startGame(mode == 1);
      CameraControl.initCamera();
      this.started = true;
   }

   @Override
   public final void releaseResources() {
      CameraControl.release();
      EventLog.resetState();
      super.releaseResources();
      // Clears started so later command 6 events no longer refresh food after teardown.
      this.started = false;
   }

   @Override
   public final void advanceTime(int delta) {
      super.advanceTime(delta);
      CameraTicker.tickEffects();
      // Must follow tickEffects so the key scrolling applied this frame reaches the world map's
      // view offset.
      CameraControl.saveCamera();
      EventLog.update();
      WorldMap.tick(delta);
      if(EventLog.isFinished()) {
         // This is not guarded, so the finish event is sent on every frame while the log stays
         // finished.
         MinigameManager.handleEvent(1, this.minigameId);
      }

   }

   @Override
   public final void onPointer(int x, int y, int pointer) {
      CameraControl.moveCursor(x, y, pointer);
   }

   @Override
   public final void onPaint() {
      // The world is drawn before the base class paint.
      WorldMap.render();
      super.onPaint();
   }

   @Override
   public final void onCommand(int command) {
      super.onCommand(command);
      switch(command) {
      case 6:
         if(this.started) {
            EventLog.refreshFood();
         }
      }

   }

   @Override
   public final void onPointerMove(int x, int y, int pointer) {
      CameraControl.scaleView(x, y, pointer);
   }

   @Override
   public final void onPointerUp(int x, int y, int pointer) {
      CameraControl.selectTile(x, y, pointer);
   }
}
