/*
 * Runs one timed widget on the map. It is built from a spec record and a layout, and it drives
 * three sprite players: a body, a main sprite with two frames and an overlay. The countdown
 * compares the spec timestamp with CurrencyTracker.playTimeSeconds(). Each update() tick
 * re-derives the pressed flag from that countdown and repositions the main and body sprites from
 * the layout plus the world view offset. draw() renders the sprites with a centred remaining-time
 * label, and setState() switches visibility and frames. The constructor creates every player, so
 * it must finish before update() or draw() is called.
 */
package app.hud;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.ease.Interpolator;
import app.font.Effects;
import app.font.FontTable;
import app.game.mapview.WorldRenderer;
import app.geometry2.Point2D;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import app.webservice.CacheTimingData;
import app.webservice.ScoreConfig;

public final class ActorWidget {
   private int anchor;
   /**
    * Chosen through slotOrder by spec type, so type 0 gets slot 4 and type 2 gets slot 0.
    */
   public int slot;

   private ScoreConfig layout;
   private int state;
   private int typeIndex;
   private boolean pendingRemoval;
   private int group;
   private int frameCounter;
   private Camera camera;
   private Camera viewport;
   private Interpolator interpolator;
   private Point2D tmpPosition;
   private Point2D tmpOrigin;
   private CacheTimingData spec;
   private boolean pressed;
   private int frameWidth;
   private int frameHeight;
   /**
    * Play-time second at which the countdown ends. resetTimer() sets it to the current time, which
    * ends the countdown at once.
    */
   private long deadline;
   private SpritePlayer bodyPlayer;
   private SpritePlayer mainPlayer;
   private SpritePlayer overlayPlayer;
   private static int width;
   private static int[] slotOrder = new int[]{4, 1, 0, 2, 3};
   /**
    * Indexed as [typeIndex][group]. Row 0 has only 5 entries while the other rows have 24 or 25,
    * so the valid group range depends on the type. The same indexing applies to frameIdsPressed.
    */
   public static short[][] frameIdsNormal = new short[][]{
      {15956, 15956, 15958, 15957, 15955},
      {15959, 15967, 15968, 15982, 15960, 15969, 15970, 15977, 15961, 15965, 15966, 15978, 15962, 15971, 15972, 15979, 15963, 15973, 15974, 15980, 15964, 15975, 15976, 15981},
      {16007, 15983, 15990, 15991, 16004, 15984, 15993, 15994, 16005, 15985, 15992, 15989, 16006, 15986, 15995, 15996, 16001, 15987, 15997, 15998, 16002, 15988, 15999, 16000, 16003},
      {16008, 16015, 16016, 16027, 16009, 16020, 16021, 16028, 16010, 16017, 16014, 16029, 16011, 16022, 16023, 16030, 16012, 16024, 16025, 16031, 16013, 16018, 16019, 16026},
      {16057, 16065, 16066, 16077, 16058, 16073, 16074, 16078, 16059, 16063, 16064, 16079, 16060, 16070, 16071, 16080, 16061, 16072, 16067, 16075, 16062, 16068, 16069, 16076}
   };
   public static short[][] frameIdsPressed = new short[][]{
      {12904, 12904, 12904, 12904, 12904},
      {15959, 15967, 15968, 15982, 15960, 15969, 15970, 15977, 15961, 15965, 15966, 15978, 15962, 15971, 15972, 15979, 15963, 15973, 15974, 15980, 15964, 15975, 15976, 15981},
      {16007, 15983, 15990, 15991, 16004, 15984, 15993, 15994, 16005, 15985, 15992, 15989, 16006, 15986, 15995, 15996, 16001, 15987, 15997, 15998, 16002, 15988, 15999, 16000, 16003},
      {16038, 16039, 16032, 16033, 16034, 16035, 16036, 16037, 16040, 16041, 16042, 16043, 16044, 16045, 16046, 16047, 16048, 16049, 16050, 16051, 16052, 16053, 16054, 16055},
      {16081, 16082, 16083, 16084, 16098, 16099, 16100, 16101, 16085, 16086, 16087, 16088, 16089, 16090, 16091, 16092, 16093, 16102, 16103, 16104, 16094, 16095, 16096, 16097}
   };

   public ActorWidget(CacheTimingData spec, ScoreConfig layout) {
      width = 320;
      this.slot = slotOrder[spec.type];
      this.spec = spec;
      this.tmpPosition = new Point2D();
      this.tmpOrigin = new Point2D();
      this.typeIndex = spec.type;
      this.group = spec.group;
      this.frameCounter = 0;
      this.layout = layout;
      this.pendingRemoval = false;
      this.deadline = spec.timestamp;
      this.bodyPlayer = new SpritePlayer((short)14573);
      this.bodyPlayer.setFromPacked(4881);
      // Frame 0 of the main player takes its id from the normal table and frame 1 from the pressed
      // table, both for the same type and group.
      short[] frameIds = new short[]{frameIdsNormal[this.typeIndex][this.group], frameIdsPressed[this.typeIndex][this.group]};
      this.mainPlayer = new SpritePlayer(frameIds);
      this.mainPlayer.setFrame(0);
      // The layout's stepB offsets the sprite id, and the frame width and height are measured from
      // that same id.
      int spriteId = 7814 + this.layout.stepB;
      this.mainPlayer.setFromPacked(spriteId);
      this.mainPlayer.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
      this.frameWidth = Effects.getWidth(spriteId);
      this.frameHeight = Effects.getHeight(spriteId);
      // This call must come after mainPlayer is created, because type 4 reads
      // mainPlayer.getTarget() to place the body.
      this.updatePositions();
      short[] overlayFrames = new short[]{12904, 16056};
      this.overlayPlayer = new SpritePlayer(overlayFrames);
      // The overlay is placed only here. updatePositions() never moves it afterwards.
      this.overlayPlayer.setPosition(this.mainPlayer.getPosition());
      // Seconds still left on the countdown. The block below runs only while time remains and the
      // game is not in network mode.
      int remaining = (int)(this.deadline - CurrencyTracker.playTimeSeconds());
      if (remaining > 0 && !NetworkUtils.isNetworkMode()) {
         StringTable.getString(3670033);
         int anchor = this.anchor;
         int step = this.layout.stepA;
         CurrencyTracker.onStart();
      }

   }

   private void updatePositions() {
      this.tmpOrigin.set(this.layout.minLevel + WorldRenderer.viewOffsetX, this.layout.maxLevel + WorldRenderer.viewOffsetY);
      this.mainPlayer.setPosition(this.tmpOrigin);
      // Type 4 shifts the body down by the main sprite's target y. For example, origin (100,200)
      // with target y 40 puts the body at (100,240).
      if (this.typeIndex != 4) {
         this.bodyPlayer.setPosition(this.tmpOrigin);
      } else {
         this.bodyPlayer.setPosition(this.tmpOrigin.x, this.tmpOrigin.y + this.mainPlayer.getTarget().y);
      }

   }

   public final int getType() {
      return this.typeIndex;
   }

   public final long getTimeLeft() {
      // Clamped at zero, so a deadline of 50 at play time 60 returns 0 rather than -10.
      return Math.max(0L, this.deadline - CurrencyTracker.playTimeSeconds());
   }

   public final ScoreConfig getLayout() {
      return this.layout;
   }

   public final void resetTimer() {
      this.deadline = CurrencyTracker.playTimeSeconds();
      int anchor = this.anchor;
      int step = this.layout.stepA;
      CurrencyTracker.onStop();
   }

   public final void update(int delta) {
      // Pressed stays true while the countdown runs.
      this.pressed = CurrencyTracker.playTimeSeconds() < this.deadline;
      this.updatePositions();
      // While pressed, the main sprite is drawn at alpha 85 instead of fully opaque 255, and the
      // body is shown only during that time.
      int alpha = this.pressed ? 85 : 255;
      this.mainPlayer.alpha = alpha;
      this.mainPlayer.advance(delta);
      this.bodyPlayer.visible = this.pressed;
      this.bodyPlayer.advance(delta);
      this.overlayPlayer.advance(delta);
      // Once the pressed frame's playback finishes, the sprite reverts to the normal frame.
      if (this.mainPlayer.frames.isFinished() && this.mainPlayer.currentFrame == 1) {
         this.mainPlayer.setFrame(0);
      }

      if (this.camera != null) {
         this.viewport.finishTransition();
         this.camera.finishTransition();
         this.interpolator.advance();
      }

   }

   public final void draw(Point2D origin) {
      int timeLeft = (int)this.getTimeLeft();
      boolean expired = timeLeft <= 0;
      // Nothing is drawn while the state is 3 and time still remains.
      if (expired || this.state != 3) {
         this.mainPlayer.draw(origin, 0);
         this.bodyPlayer.draw(origin, 0);
         if (!expired) {
            int targetX = this.bodyPlayer.getTarget().x;
            int targetY = this.bodyPlayer.getTarget().y;
            int textX = this.bodyPlayer.getPosition().x - origin.x;
            // The label sits 26 pixels above the top of the body, and both coordinates are made
            // relative to the drawing origin.
            int textY = this.bodyPlayer.getPosition().y - targetY - 26 - origin.y;
            String label = CurrencyTracker.formatDuration(timeLeft);
            // The label is centred on textX by subtracting half its measured width. For example, a
            // body at x 300, origin x 100 and a label 40 wide start the label at 180.
            TileCache.drawSprite(textX - FontTable.measureText(label, 2) / 2, textY, FontTable.measureText(label, 2), 65536, label, 2, 0, 65536, true);
         }

         // Given the outer test, this branch is reached only after the countdown has expired.
         if (this.state == 3 && this.typeIndex == 3) {
            this.overlayPlayer.draw(origin, 0);
         }

      }
   }

   public final boolean isPressed() {
      return this.pressed;
   }

   public final boolean isTouched(Point2D point) {
      // Types 1 and 2 never report a touch, whatever the pointer position.
      return this.mainPlayer.containsPoint(point) && this.mainPlayer.visible && this.typeIndex != 1 && this.typeIndex != 2;
   }

   public final int getGroup() {
      return this.group;
   }

   /**
    * Body visibility is not set here, because update() drives it from the pressed flag. States
    * other than 0, 1 and 3 only store the value.
    */
   public final void setState(int state) {
      this.state = state;
      switch (state) {
         case 0:
            this.mainPlayer.visible = false;
            this.overlayPlayer.visible = false;
            break;
         case 1:
            this.mainPlayer.visible = true;
            this.mainPlayer.setFrame(0);
            this.overlayPlayer.visible = true;
            this.overlayPlayer.setFrame(0);
            break;
         case 3:
            this.mainPlayer.visible = true;
            this.mainPlayer.setFrame(1);
            // Entering state 3 picks a new random value between 0 and 3000 for setOpacity. The
            // overlay switches frame only for type 3.
            this.mainPlayer.setOpacity(MersenneTwister.nextIntInRange(0, 3000));
            if (this.typeIndex == 3) {
               this.overlayPlayer.setFrame(1);
            }
            break;
         default:
            break;
      }

   }

   public final int getAnchor() {
      return this.anchor;
   }
}
