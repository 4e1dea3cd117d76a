/*
 * Runs one zoo lot's animal. While the lot is under construction it shows a sign with a countdown;
 * once built, it moves the animal sprite along a piecewise-linear path and runs a small state
 * machine of idle, walk and one-shot animations. The constructor picks the path and sprite data
 * from the static tables, indexed by the attraction's kind and variant. render rebuilds the shared
 * clipRect from the camera, and update works only while the badge sprite overlaps that rect.
 * update advances the state, maps currentPos onto the path to place the sprite, and fades it
 * against BuildingManager's open flag.
 */
package app.zoo.attraction;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.scene.overlay.BuildingManager;
import app.ui.SceneManager;
import app.ui.battle.AnimalSellScreen;
import app.webservice.AttractionDef;
import app.webservice.ScheduleRecord;

public final class ZooLot {
   /**
    * Extra margin, in pixels, added on every side of the 1280x768 view when render builds
    * clipRect.
    */
   private static int screenWidth;
   /**
    * Number of update calls in state 1 between two random rolls for a new action.
    */
   private static int tickInterval;
   /**
    * Set by the first constructor call, so halveTables runs its check only once for all lots.
    */
   private static boolean initialized;
   private ScheduleRecord lot;
   private SpritePlayer signSprite;
   private Point2D segmentStart;
   private Point2D segmentEnd;
   public static short[][][] spriteIds;
   public static int[][] animationSpeeds;
   public static int[] soundIds;
   /**
    * Paths are lists of {x, y} points with x rising along the path; the row is chosen by the
    * attraction kind, and the table by its flipped flag.
    */
   private static int[][][] pathsNormal;
   private static int[][][] pathsFlipped;
   public static short[] signSpriteIds;
   /**
    * Largest move per 33 ms of elapsed time, in path x units; halveTables may halve it.
    */
   private static int moveStep;
   private Interpolator fader;
   private Point2D lotPosition;
   /**
    * Shared with other lots, not copied, so halveTables changes it for every lot.
    */
   private int[][] path;
   private Point2D lotOffset;
   private SpritePlayer mainSprite;
   private SpritePlayer badgeSprite;
   /**
    * Distance along the path from its first x, kept between 0 and pathLength because targets lie
    * in that range and moves never overshoot.
    */
   private int currentPos;
   private int targetPos;
   private int state;
   /**
    * State to enter when the current walk or one-shot animation ends; it is reset to 1 after each
    * use.
    */
   private int nextState;
   private int pathLength;
   /**
    * Written by render from the camera and read by update and isVisible, so both see the last
    * rendered view.
    */
   private Rect2 clipRect;
   private int tickCounter;
   /**
    * Lot kind modulo 2; render draws this lot only on the layer pass with the same number.
    */
   private int parity;
   /**
    * Walk speed factors in 1/65536 units, indexed like spriteIds; 65000 gives a factor just under
    * 1.
    */
   private static int[][] speedScales;

   public ZooLot(ScheduleRecord lot) {
      // Must run before the path tables are read below, so the first lot built decides whether
      // they are halved.
      this.halveTables();
      this.tickCounter = 0;
      this.segmentStart = new Point2D();
      this.segmentEnd = new Point2D();
      this.lot = lot;
      this.parity = this.lot.kind % 2;
      this.fader = new Interpolator(0, 15);
      this.lotPosition = ZooLotSites.positionOf(lot.kind);
      AttractionDef def = GameWorld.catalog.attractions[lot.level];
      boolean flipped = def.flipped;
      int kind = def.kind;
      // The chosen row is shared, so every lot of the same kind and flip walks the same points.
      this.path = flipped ? pathsFlipped[kind] : pathsNormal[kind];
      // Length is the last x minus the first x, for example 800 - 270 = 530 for the first row of
      // either table.
      this.pathLength = this.path[this.path.length - 1][0] - this.path[0][0];
      this.lotOffset = new Point2D(BuildingManager.positionFor(this.lot.kind));
      this.mainSprite = new SpritePlayer(spriteIds[def.kind][def.variant]);
      this.mainSprite.setAnimationSpeed(animationSpeeds[def.kind][def.variant]);
      // Opacity and mirroring are randomised so lots of the same kind start out looking different.
      this.mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));
      this.mainSprite.mirrored = MersenneTwister.nextIntInRange(0, 1) == 0;
      this.mainSprite.setFromPacked(6271);
      this.mainSprite.setOrigin(114, 193);
      this.mainSprite.setPosition(this.lotOffset);
      this.signSprite = new SpritePlayer(signSpriteIds);
      this.signSprite.setPosition(this.lotPosition);
      this.signSprite.setFrame(0);
      this.signSprite.setFromPacked(6271);
      this.badgeSprite = new SpritePlayer((short)15629);
      this.badgeSprite.setPosition(this.lotOffset.x + 640, this.lotOffset.y + 320);
      this.badgeSprite.visible = false;
      this.badgeSprite.setFromPacked(6202);
      // Start at a random point on the path rather than at its start.
      this.currentPos = MersenneTwister.nextIntInRange(0, this.pathLength);
      this.targetPos = 0;
      this.state = 1;
      this.nextState = 1;
      if(!lot.enabled) {
         // Still under construction: show the sign instead of the animal
         this.state = 0;
         // Same frame rule as update's state 0: frame 0 while the timer runs, otherwise frame 1
         // for flipped attractions and frame 2 for others.
         if(CurrencyTracker.playTimeSeconds() < this.lot.timestamp) {
            this.signSprite.setFrame(0);
         } else if(GameWorld.catalog.attractions[this.lot.level].flipped) {
            this.signSprite.setFrame(1);
         } else {
            this.signSprite.setFrame(2);
         }

         // Hidden and parked on the sign until finishConstruction shows it again.
         this.mainSprite.visible = false;
         this.mainSprite.setPosition(this.lotPosition);
      }

      this.clipRect = new Rect2();
   }

   /**
    * Enters a state and starts its sprite frame; states 5 and 6 also set BuildingManager slot 0 or
    * 1 for this lot.
    */
   private void setState(int newState) {
      boolean mirrorWhenLeft = true;
      this.state = newState;
      switch(this.state) {
      case 1:
         this.mainSprite.setFrame(0);
         break;
      case 2:
         this.mainSprite.setFrame(1);
         break;
      case 3:
         SpritePlayer sprite = this.mainSprite;
         boolean mirror;
         // Mirrors only when walking toward a smaller position, so targetPos must be set before
         // calling with state 3.
         if(this.targetPos >= this.currentPos) {
            mirror = false;
         } else {
            mirror = mirrorWhenLeft;
         }

         sprite.mirrored = mirror;
         this.mainSprite.setFrame(2);
         break;
      case 4:
         this.mainSprite.setFrame(3);
         break;
      case 5:
         BuildingManager.setPosition(this.lot.kind, this.lot.level, 0);
         this.mainSprite.mirrored = false;
         this.mainSprite.setFrame(4);
         break;
      case 6:
         BuildingManager.setPosition(this.lot.kind, this.lot.level, 1);
         this.mainSprite.mirrored = false;
         this.mainSprite.setFrame(5);
      }
   }

   // Halves the path tables and the move step once, when the config flag is set
   private static void halveTables() {
      // The flag is read only on the first construction, since initialized becomes true below even
      // when nothing is halved.
      if(!initialized && ServiceConfig.paused) {
         for(int row = 0; row < pathsFlipped.length; ++row) {
            for(int point = 0; point < pathsFlipped[row].length; ++point) {
               pathsFlipped[row][point][0] /= 2;
               pathsFlipped[row][point][1] /= 2;
            }
         }

         for(int row = 0; row < pathsNormal.length; ++row) {
            for(int point = 0; point < pathsNormal[row].length; ++point) {
               pathsNormal[row][point][0] /= 2;
               pathsNormal[row][point][1] /= 2;
            }
         }

         moveStep /= 2;
      }

      initialized = true;
   }

   public final int getType() {
      return this.lot.level;
   }

   public final Point2D getPosition() {
      return this.mainSprite.getPosition();
   }

   /**
    * Taps are ignored in state 4; under construction they either finish the lot or open the sell
    * screen, depending on the timer.
    */
   public final void onTap() {
      if(this.state != 4) {
         if(this.state == 0) {
            if(CurrencyTracker.playTimeSeconds() >= this.lot.timestamp) {
               this.finishConstruction();
            } else {
               SceneManager.push(new AnimalSellScreen(this));
            }
         } else {
            // Does the same BuildingManager.setFrame call that update makes when a state 5 or 6
            // animation ends, so an interrupted animation still leaves the building frame set.
            if(this.state == 5 || this.state == 6) {
               BuildingManager.setFrame(this.lot.kind, this.state - 5);
            }
            this.nextState = 1;
            this.mainSprite.setFrame(3);
            // The sound is chosen by attraction kind through soundIds.
            CommandQueue.releaseSlot(soundIds[GameWorld.catalog.attractions[this.lot.level].kind]);
            // Set directly rather than through setState, so mirroring and BuildingManager are left
            // as they are.
            this.state = 4;
         }
      }

   }

   /**
    * Does nothing until the badge sprite overlaps clipRect, which render sets from the camera.
    */
   public final void update(int elapsed) {
      if(this.badgeSprite.overlapsClip(this.clipRect)) {
         switch(this.state) {
         case 0:
            if(CurrencyTracker.playTimeSeconds() >= this.lot.timestamp) {
               if(GameWorld.catalog.attractions[this.lot.level].flipped) {
                  this.signSprite.setFrame(1);
               } else {
                  this.signSprite.setFrame(2);
               }
            }
            break;
         case 1:
            ++this.tickCounter;
            // Every tickInterval (8) updates, a roll of 0 from nextIntInRange(0, 16) starts a
            // random action.
            if(this.tickCounter >= tickInterval) {
               this.tickCounter = 0;
               if(MersenneTwister.nextIntInRange(0, 16) == 0) {
                  // Maps a random value onto [0, 1): below 0.33 walk to a random point, below 0.5
                  // state 2, below 0.7 state 4, below 0.85 walk to the end for state 5, otherwise
                  // walk to the start for state 6.
                  float roll = (float)MersenneTwister.nextIntInRange(0, 65536) / 65536.0F;
                  if(roll < 0.33F) {
                     this.targetPos = MersenneTwister.nextIntInRange(0, this.pathLength);
                     this.setState(3);
                  } else if(roll < 0.5F) {
                     this.mainSprite.setFrame(1);
                     this.setState(2);
                  } else if(roll < 0.7F) {
                     this.mainSprite.setFrame(3);
                     this.setState(4);
                  } else if(roll < 0.85F) {
                     // The building actions run only when that BuildingManager slot is not already
                     // active; otherwise the lot stays idle.
                     if(!BuildingManager.isSlotActive(this.lot.kind, 0)) {
                        this.targetPos = this.pathLength;
                        this.setState(3);
                        this.nextState = 5;
                     }
                  } else if(!BuildingManager.isSlotActive(this.lot.kind, 1)) {
                     this.targetPos = 0;
                     this.setState(3);
                     this.nextState = 6;
                  }
               }
            }
            break;
         case 2:
            if(this.mainSprite.frames.isFinished()) {
               this.setState(this.nextState);
               this.nextState = 1;
            }
            break;
         case 3:
            if(this.currentPos != this.targetPos) {
               AttractionDef def = GameWorld.catalog.attractions[this.lot.level];
               // Step scales moveStep by elapsed time over 33 ms; for example, a gap of 100 with
               // moveStep 4 and elapsed 33 gives 4.0.
               float step = (float)Math.min(moveStep, Math.abs(this.currentPos - this.targetPos)) * ((float)elapsed / 33.0F);
               // Scaled by speedScales and kept at least 1 but no more than the gap, so each call
               // moves at least one unit without passing the target; with 65000, 4.0 becomes 3.97
               // and casts to 3.
               float speed = Math.min((float)Math.abs(this.currentPos - this.targetPos), Math.max(1.0F, (float)speedScales[def.kind][def.variant] / 65536.0F * step));
               if(this.currentPos < this.targetPos) {
                  this.currentPos = (int)speed + this.currentPos;
               } else {
                  this.currentPos -= (int)speed;
               }
            } else {
               // A walk that ends goes to the queued state, such as 5 or 6 for the building walks,
               // or 1 otherwise.
               this.setState(this.nextState);
               this.nextState = 1;
            }
            break;
         case 4:
            if(this.mainSprite.frames.isFinished()) {
               this.setState(this.nextState);
               this.nextState = 1;
            }
            break;
         case 5:
            if(this.mainSprite.frames.isFinished()) {
               // Ends state 5 by setting building frame 0; state 6 below sets frame 1.
               BuildingManager.setFrame(this.lot.kind, 0);
               this.setState(this.nextState);
               this.nextState = 1;
            }
            break;
         case 6:
            if(this.mainSprite.frames.isFinished()) {
               BuildingManager.setFrame(this.lot.kind, 1);
               this.setState(this.nextState);
               this.nextState = 1;
            }
         }

         if(this.state != 0) {
            // Place the sprite on the path segment that contains the current position
            int pathStart = this.path[0][0];
            // Kept at least one past the first x, so the search below never matches index 0 and
            // path[index - 1] stays valid.
            int pathX = Math.max(pathStart + 1, pathStart + this.currentPos);
            this.segmentStart.set(0, 0);
            this.segmentEnd.set(0, 0);

            // Finds the first point at or past pathX; for the row {270,308},{460,310}...,
            // currentPos 100 gives pathX 370 and the segment from (270,308) to (460,310).
            for(int index = 0; index < this.path.length; ++index) {
               if(this.path[index][0] >= pathX) {
                  this.segmentStart.x = this.path[index - 1][0];
                  this.segmentStart.y = this.path[index - 1][1];
                  this.segmentEnd.x = this.path[index][0];
                  this.segmentEnd.y = this.path[index][1];
                  break;
               }
            }

            // Linear interpolation inside the segment; continuing the example, slope 2/190 and
            // offset 100 place the sprite at lotOffset plus (370, 309).
            float slope = ((float)this.segmentEnd.y - (float)this.segmentStart.y) / ((float)this.segmentEnd.x - (float)this.segmentStart.x);
            float offset = (float)pathX - (float)this.segmentStart.x;
            int x = (int)(offset + (float)this.lotOffset.x + (float)this.segmentStart.x);
            int y = (int)(slope * offset + (float)this.lotOffset.y + (float)this.segmentStart.y);
            this.mainSprite.setPosition(x, y);
         } else {
            this.mainSprite.setPosition(this.lotPosition);
         }

         this.fader.advance();
         // Fades the animal out while BuildingManager reports the lot open, and back in otherwise.
         if(BuildingManager.isOpen(this.lot.kind)) {
            this.fader.setTarget(0);
         } else {
            this.fader.setTarget(255);
         }

         this.mainSprite.alpha = this.fader.value;
         // Sprite animations advance only while the animal is inside the clip rect.
         if(this.mainSprite.overlapsClip(this.clipRect)) {
            this.mainSprite.advance(elapsed);
            this.signSprite.advance(elapsed);
            this.badgeSprite.advance(elapsed);
         }
      }

   }

   /**
    * Only the pass whose layer equals parity draws this lot; it also refreshes clipRect for the
    * next update.
    */
   public final void render(int layer, Point2D camera) {
      if(this.parity == layer) {
         this.clipRect.left = camera.x - screenWidth;
         this.clipRect.top = camera.y - screenWidth;
         // With camera (1000, 500) the rect runs from (360, -140) to (2920, 1908); top also uses
         // the screenWidth margin.
         this.clipRect.right = this.clipRect.left + 1280 + screenWidth * 2;
         this.clipRect.bottom = this.clipRect.top + 768 + screenWidth * 2;
         if(this.mainSprite.overlapsClip(this.clipRect)) {
            this.mainSprite.draw(camera, 0);
         }

         if(this.signSprite.overlapsClip(this.clipRect)) {
            this.signSprite.draw(camera, 0);
            // The countdown shows only on the sign's frame 0 and only while seconds remain.
            if(this.signSprite.currentFrame == 0) {
               int secondsLeft = (int)(this.lot.timestamp - CurrencyTracker.playTimeSeconds());
               if(secondsLeft > 0) {
                  String timeText = CurrencyTracker.formatDuration(secondsLeft);
                  Point2D textPos = new Point2D(this.lotPosition);
                  // The 852-pixel text box is 2 x 426 wide, so this offset centres it horizontally
                  // on lotPosition.
                  textPos.x -= 426;
                  textPos.y -= 74;
                  TileCache.drawSprite(textPos.x - camera.x, textPos.y - camera.y, 852, 25, "" + timeText, 2, 0, 99, true);
               }
            }
         }

         this.badgeSprite.drawAt(camera);
      }

   }

   /**
    * True only when the animal overlaps the clip and the fader is heading to 255, that is, when
    * the building was not open at the last update.
    */
   public final boolean isVisible(Rect2 clip) {
      return this.mainSprite.overlapsClip(clip) && this.fader.target > 0;
   }

   public final int getLotId() {
      return this.lot.kind;
   }

   /**
    * Works only in state 0; it charges the current finish cost, which is 0 once the timer has run
    * out.
    */
   public final void finishConstruction() {
      if(this.state == 0) {
         int cost = this.getFinishCost();
         GameWorld.logMessage(0, cost, 0, "Finish zoo lot construction");
         CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.buildRequest(ServiceConfig.serviceTable.ellaTecService, this.lot.kind, cost));
         // Zeroing the timestamp makes getFinishCost return 0 and stops the countdown text.
         this.lot.enabled = true;
         this.lot.timestamp = 0L;
         this.badgeSprite.visible = true;
         this.badgeSprite.setOpacity(0);
         this.signSprite.setFrame(0);
         this.mainSprite.visible = true;
         // For attractions that are not flipped, this clears the first slot entry held by this lot
         // and advances its building.
         if(!GameWorld.catalog.attractions[this.lot.level].flipped) {
            for(int index = 0; index < GameWorld.slots.entries.length; ++index) {
               if(GameWorld.slots.entries[index].occupant == this.lot.kind) {
                  GameWorld.slots.entries[index].occupant = -1;
                  GameWorld.slots.entries[index].occupantLevel = -1;
                  break;
               }
            }

            BuildingManager.advance(this.lot.kind);
         }

         // Set directly, so the sprite keeps its frame; the next update moves it from the sign
         // back onto the path.
         this.state = 1;
         CommandQueue.releaseSlot(1387);
      }

   }

   public final int getFinishCost() {
      // Remaining seconds, clamped at 0 so an elapsed timer costs nothing.
      long remaining = Math.max(0L, this.lot.timestamp - CurrencyTracker.playTimeSeconds());
      return remaining > 0L?CurrencyTracker.sapphiresForMinutes((int)remaining, GameWorld.catalog.timing.minuteRate):0;
   }

   static {
      screenWidth = 640;
      tickInterval = 8;
      initialized = false;
      spriteIds = new short[][][]{{{12904}}, {{-24558, 20498, -4418, 9108, -12633, -3711}, {-26259, -30388, 6078, -30003, 26622, 22744}, {-28188, -32315, 1272, -2833, 6620, 9978}, {-28188, -32315, 1272, -2833, 6620, 9978}}, {{3181, 7244, 10332, 16906, -20679, -28641}, {-756, -4819, 19922, -14701, 11168, 5254}, {-8774, -12901, -15846, -27279, 30786, 18276}, {-8774, -12901, -15846, -27279, 30786, 18276}}, {{30622, 26559, -1897, -17507, -11719, -4833}, {7012, 2885, 334, -17056, 20563, 28533}, {-22967, -18840, 4817, -6031, 1346, 29361}, {-22967, -18840, 4817, -6031, 1346, 29361}}, {{28542, 32607, -23789, -31288, -11920, -4522}, {9521, -4396, -16535, -23168, 18611, 30613}, {-16727, -20856, 18773, -5320, 1547, 19684}, {-16727, -20856, 18773, -5320, 1547, 19684}}, {{9955, 1836, 24036, -27787, 32326, 16736}, {-32078, -28013, -6980, -5091, 302, -20319}, {-2252, -6379, -18526, 17422, -22211, -27109}, {-2252, -6379, -18526, 17422, -22211, -27109}}, {{-1430, -5557, 17390, 4675, -144, -16298}, {-16312, -12183, -25984, 12436, -8793, -7551}, {11197, -30377, -22104, -15048, 10251, 5933}, {11197, -30377, -22104, -15048, 10251, 5933}}, {{22360, 18297, -18932, 8987, -12760, -3826}, {-18307, -22436, 30681, -25178, 28821, 20403}, {-31089, -26962, 23626, -2976, 6483, 9845}, {-31089, -26962, 23626, -2976, 6483, 9845}}, {{-26063, -30192, -24985, 29081, -25430, -23668}, {-5471, 10116, -20786, 20687, -16900, -32038}, {19430, 23495, 29729, -22814, 19409, 29943}, {19430, 23495, 29729, -22814, 19409, 29943}}, {{-23042, -18977, -29578, 5784, -1109, -15219}, {-15004, -10939, 11346, 28416, -32205, -17131}, {29737, 25608, 26160, -15901, 11472, 5110}, {29737, 25608, 26160, -15901, 11472, 5110}}, {{-14987, -32057, 2194, 31854, -28323, -20869}, {22301, 18236, 18282, 3979, -7496, -8802}, {5282, 1155, -7468, -21739, 17958, 30976}, {5282, 1155, -7468, -21739, 17958, 30976}}, {{27962, 19953, 26075, -9995, 3743, 2784}, {2356, 6421, -23550, -22588, 19191, 30161}, {-17171, -21300, -28771, 3982, -7491, -8805}, {-17171, -21300, -28771, 3982, -7491, -8805}}, {{-31723, 28470, -1899, 8008, -3461, -12963}, {-8957, -13022, 23991, -1565, 5328, 11254}, {-7478, -3349, 4819, -14285, 9472, 6694}, {-7478, -3349, 4819, -14285, 9472, 6694}}, {{30676, 26613, 5553, 7488, -3981, -12459}, {-16120, -11991, -17699, -17110, 20505, 28479}, {-23037, -18910, -9, -13765, 9992, 6190}, {-23037, -18910, -9, -13765, 9992, 6190}}, {{15672, 15673, 15676, 15674, 15675, 15671}, {15666, 15667, 15670, 15668, 15669, 15665}, {15660, 15661, 15664, 15662, 15663, 15659}, {15660, 15661, 15664, 15662, 15663, 15659}}, {{22800, -26120, 9919, -21432, -22144, 32349}, {-20949, -16886, 5865, -27666, 32477, 16891}, {-30521, -26394, -13063, 31539, -27136, -22234}, {-30521, -26394, -13063, 31539, -27136, -22234}}, {{-22772, 12148, -13997, -28570, -23915, 17011}, {-23234, -19169, -27715, 28146, -32575, -16409}, {30427, 26362, 8981, 18205, -21970, -27384}, {30427, 26362, 8981, 18205, -21970, -27384}}, {{15678, 15679, 15677, 15680, 15682, 15681}, {15684, 15685, 15688, 15686, 15687, 15683}, {15690, 15691, 15694, 15692, 15693, 15689}, {15690, 15691, 15694, 15692, 15693, 15689}}, {{-31818, 23115, 22497, 11291, 26132, -498}, {25023, 29086, 26599, 18760, -23429, -25763}, {21089, 16960, -16985, -1184, 5715, 10613}, {21089, 16960, -16985, -1184, 5715, 10613}}, {{5076, 10476, -26155, 28567, -32092, -17022}, {-22904, -18775, 28540, -3533, 7936, 8230}, {-5862, -1733, 29587, -18196, 21983, 27385}, {-5862, -1733, 29587, -18196, 21983, 27385}}};
      // Both tables hold the same number of rows, indexed by attraction kind.
      pathsFlipped = new int[][][]{{{270, 308}, {460, 310}, {634, 320}, {800, 280}}, {{318, 335}, {310, 310}, {420, 280}, {460, 260}, {634, 260}, {800, 280}}, {{320, 335}, {350, 320}, {380, 290}, {410, 270}, {460, 240}, {634, 260}, {800, 280}}, {{330, 310}, {460, 280}, {634, 240}, {800, 280}}, {{320, 335}, {460, 290}, {634, 240}, {800, 280}}, {{300, 320}, {460, 290}, {634, 280}, {815, 265}}, {{360, 315}, {460, 270}, {634, 220}, {660, 260}, {700, 280}, {750, 285}, {800, 280}}, {{330, 320}, {460, 280}, {634, 260}, {800, 280}}, {{310, 280}, {460, 290}, {634, 285}, {800, 280}}, {{330, 364}, {360, 345}, {400, 315}, {460, 270}, {500, 250}, {634, 260}, {800, 280}}, {{295, 350}, {320, 300}, {360, 260}, {460, 230}, {634, 250}, {800, 280}}, {{295, 350}, {460, 290}, {634, 260}, {800, 280}}, {{295, 342}, {360, 270}, {460, 240}, {634, 240}, {800, 280}}, {{315, 320}, {460, 270}, {634, 260}, {750, 240}}, {{320, 302}, {380, 280}, {460, 240}, {634, 240}, {700, 235}}, {{295, 350}, {460, 290}, {634, 260}, {800, 280}}, {{295, 350}, {460, 290}, {634, 260}, {800, 280}}, {{295, 350}, {460, 290}, {634, 260}, {800, 280}}, {{320, 335}, {460, 290}, {634, 240}, {800, 280}}, {{365, 370}, {380, 355}, {385, 340}, {385, 330}, {390, 330}, {395, 325}, {395, 320}, {400, 320}, {405, 310}, {405, 290}, {400, 290}, {420, 280}, {460, 260}, {634, 260}, {800, 280}}};
      pathsNormal = new int[][][]{{{270, 308}, {460, 310}, {634, 320}, {800, 280}}, {{305, 340}, {460, 320}, {634, 330}, {800, 280}}, {{300, 338}, {460, 335}, {634, 325}, {800, 280}}, {{310, 312}, {460, 335}, {634, 320}, {800, 280}}, {{310, 335}, {460, 360}, {634, 320}, {800, 280}}, {{300, 325}, {460, 340}, {634, 330}, {815, 265}}, {{280, 318}, {460, 358}, {634, 345}, {800, 288}}, {{270, 322}, {460, 335}, {634, 330}, {800, 280}}, {{270, 285}, {460, 310}, {634, 305}, {800, 280}}, {{298, 365}, {460, 350}, {634, 330}, {800, 280}}, {{265, 351}, {460, 320}, {634, 330}, {800, 280}}, {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}}, {{270, 343}, {360, 370}, {460, 380}, {634, 330}, {800, 280}}, {{300, 330}, {460, 290}, {634, 285}, {750, 250}}, {{342, 323}, {360, 330}, {460, 320}, {634, 300}, {680, 260}}, {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}}, {{265, 351}, {460, 400}, {500, 375}, {560, 340}, {634, 320}, {800, 280}}, {{265, 351}, {460, 365}, {500, 365}, {560, 340}, {634, 320}, {800, 280}}, {{310, 335}, {460, 360}, {634, 320}, {800, 280}}, {{340, 385}, {350, 385}, {360, 380}, {370, 380}, {380, 375}, {390, 375}, {420, 370}, {450, 365}, {500, 360}, {550, 360}, {600, 350}, {650, 340}, {700, 320}, {750, 300}, {800, 280}}};
      animationSpeeds = new int[][]{{0, 0, 0, 0}, {45322, 42500, 32769, 32769}, {50598, 47500, 32769, 32769}, {40322, 37500, 28769, 28769}, {48598, 45500, 36769, 36769}, {35769, 34000, 28000, 28000}, {52982, 49000, 58769, 58769}, {56705, 53500, 43769, 43769}, {54428, 52000, 55769, 55769}, {52875, 49500, 34769, 34769}, {46770, 43500, 58769, 58769}, {45770, 42500, 57769, 57769}, {42770, 39500, 56769, 56769}, {60000, 55770, 42500, 42500}, {48770, 45500, 60000, 60000}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {45770, 42500, 57769, 57769}, {48598, 45500, 36769, 36769}, {65000, 61000, 53000, 50000}};
      soundIds = new int[]{1337, 1281, 1282, 1280, 1278, 1279, 1339, 1399, 1400, 1398, 1396, 1405, 1406, 1401, 1397, 1404, 1402, 1403, 1388, 1389};
      moveStep = 4;
      signSpriteIds = new short[]{12904, 15884, 15883};
      // Only one row differs from 65000, so attractions of that kind walk at roughly half speed;
      // for example, 34000 turns a step of 4.0 into 2.
      speedScales = new int[][]{{0, 0, 0, 0}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {35769, 34000, 34000, 34000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}};
   }
}
