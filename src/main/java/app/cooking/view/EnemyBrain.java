/*
 * Runs one creature tied to a spawn slot. A per-update state machine walks it along a horizontal
 * strip and sends it toward neighbouring items or registered zones. It plays sounds whose loudness
 * depends on distance from the view, and shows a weapon sprite once its cooldown has run out.
 * drawAt records the view origin and builds the culling rectangle that update then checks before
 * doing anything. tryAttack resolves hits, paying a reward only after the cooldown, and multi-step
 * actions wait in pendingState until the walk in state 1 ends and state 0 starts them.
 */
package app.cooking.view;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.game.hud.panel2.DrawQueue;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.ItemTracker;
import app.game.hud.panel2.ObjectLookup;
import app.game.hud.panel2.ZoneRegistry;
import app.game.soap.ItemInfo2;
import app.game.soap.Pet;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.viewport.Viewport;
import b.a.a.d.p.geometry.Rect2;
import b.a.a.d.p.polar.PolarPoint;

public final class EnemyBrain {
   /**
    * Static layout sizes; the eight from baseWidth to hitHeight are halved together by the first
    * constructor call when ServerConfig.tutorialDone is set, while scaleFactor and margin keep
    * their values.
    */
   private static int baseWidth = 97;
   private static int baseHeight = 311;
   private static int moveRange = 770;
   private static int moveSpeed = 130;
   private static int frameWidth = 96;
   private static int frameHeight = 100;
   private static int hitWidth = 64;
   private static int hitHeight = 128;
   /**
    * Zoom passed to body.setZoom; the weapon sprite gets half of it through dampening, and
    * layoutSprites multiplies offsets by it and divides by 65536.
    */
   private static int scaleFactor = 55705;
   /**
    * Added on every side of the 1280x768 view in drawAt, so the culling rectangle is 1920 by 1408.
    */
   private static int margin = 320;
   /**
    * Indexed by state number; update shifts 1 left by the entry to get the score bit a neighbour
    * must carry, so sneak state 9 uses bit 7, mask 128.
    */
   public static int[] bitIndex;
   /**
    * Body frame ids indexed [kind][variant][frame], where the frame is the state number; only kind
    * 0 has more than one variant (four), and each row holds 40 ids.
    */
   public static short[][][] spriteTable;
   /**
    * Shadow frames per kind, three each; update picks one by the target's slot when a pending
    * attack finds no projectile.
    */
   public static short[][] spriteFrames;
   /**
    * Frame ids handed to the healthBar Viewport, whose frame is set to computeLevel() on every
    * layout.
    */
   public static int[] sfxIds;
   /**
    * Reaction sound per [kind][variant], played by tryAttack when a hit lands during the cooldown;
    * shaped like spriteTable, with four variants for kind 0 and one elsewhere.
    */
   private static int[][] soundTable;
   private static int[] idleSounds;
   /**
    * Guards the one-time halving in the constructor; the static initializer starts it at false.
    */
   private static boolean initialized;
   /**
    * Static, so each constructor call overwrites it for every instance; when true, drawAt skips
    * the weapon sprite.
    */
   private static boolean noFlash;
   /**
    * Offset from position.x that state 1 moves toward targetPos; targetPos is clamped to
    * 0..moveRange wherever it is set.
    */
   private int currentX;
   private int targetPos;
   private BubbleSprite[] neighbors;
   private CountdownPanel[] otherMonsters;
   private ItemInfo2 spawn;
   private Pet monsterType;
   private PolarPoint tracker = new PolarPoint();
   /**
    * Zone chosen by the attack roll; setState for 4, 8 and 10 highlights it, and the attack path
    * sets it before queuing those states.
    */
   private CountdownPanel target;
   private Sprite flashEffect;
   private Sprite shadowSprite;
   private Sprite body;
   private Viewport healthBar;
   private AnimatedSprite weaponSprite;
   private Interpolator fader;
   /**
    * Set true when a walk heads toward a smaller currentX, and forced true by states 4, 8 and 10;
    * update sets body.flipped to its negation.
    */
   private boolean facingRight;
   /**
    * Follows isCooldownOver() as of the last update; while true the weapon fades in and also
    * counts in isHit.
    */
   private boolean aggro;
   /**
    * tryAttack plays the hit reaction only while this is 0.
    */
   private int hitCount;
   private Vector2i viewOrigin;
   private Vector2i position;
   private Rect2 scratchRect;
   /**
    * Compared against CurrencyLedger.getElapsedSeconds(); starts at spawn.finishTime and moves to
    * now plus monsterType.cooldown after each paid hit.
    */
   private long nextActionTime;
   /**
    * Weapon sprite scale, half of scaleFactor: 55705 / 2 = 27852.
    */
   private int dampening = EnemyBrain.scaleFactor / 2;
   /**
    * At most 255, derived in update from the distance to the view centre and capped by
    * ServerConfig.defaultDuration; every sound of this instance is played at it.
    */
   private int volume;
   /**
    * Index into attackStates and offsetBias (0..2), or -1 for none; the next idle update that
    * reaches the attack step uses it instead of a random pick.
    */
   private int forcedAction;
   /**
    * Also used as the body frame index; pendingState holds the action to start when a walk ends,
    * -1 when empty.
    */
   private int state;
   private int pendingState;
   /**
    * Per attack index, pixels added to the walk target so the creature stops at a fixed offset
    * from the zone's left edge; lines up with attackStates by index.
    */
   private int[] offsetBias = new int[]{56, -8, 0};
   /**
    * Wander picks 1, a walk to a random spot, or 7; sneak picks from sneakStates and attack from
    * attackStates.
    */
   private int[] wanderStates = new int[]{1, 7};
   private int[] sneakStates = new int[]{9};
   private int[] attackStates = new int[]{10, 4, 8};

   /**
    * Builds sprites from the spawn's pet entry, places the creature at a random offset along its
    * strip, and starts idle with nothing pending. spawn.itemId must index
    * ServerConfig.gameData.pets, and the pet's kind and variant must fit spriteTable: kind 0..10,
    * variant 0..3 only for kind 0.
    */
   public EnemyBrain(ItemInfo2 spawn, boolean hideWeapon) {
      // Runs only on the first construction, so later instances do not halve the sizes again.
      if(!initialized) {
         initialized = true;
         if(ServerConfig.tutorialDone) {
            EnemyBrain.baseWidth /= 2;
            EnemyBrain.baseHeight /= 2;
            EnemyBrain.moveRange /= 2;
            EnemyBrain.moveSpeed /= 2;
            EnemyBrain.frameWidth /= 2;
            EnemyBrain.frameHeight /= 2;
            EnemyBrain.hitWidth /= 2;
            EnemyBrain.hitHeight /= 2;
         }
      }

      this.spawn = spawn;
      this.monsterType = ServerConfig.gameData.pets[spawn.itemId];
      this.flashEffect = new Sprite((short)15303);
      this.body = new Sprite(EnemyBrain.spriteTable[this.monsterType.kind][this.monsterType.variant]);
      this.shadowSprite = new Sprite(EnemyBrain.spriteFrames[this.monsterType.kind]);
      this.flashEffect.visible = false;
      this.body.setTarget(frameWidth, EnemyBrain.frameHeight);
      this.body.setCurrentPosition(frameWidth / 2, EnemyBrain.frameHeight);
      this.body.setZoom(scaleFactor);
      this.viewOrigin = new Vector2i();
      this.weaponSprite = new AnimatedSprite(new AnimationFrame(2685, 6, 12, true), false);
      this.weaponSprite.scale = this.dampening;
      this.fader = new Interpolator(0, 30);
      this.facingRight = true;
      this.aggro = false;
      this.healthBar = new Viewport(EnemyBrain.sfxIds);
      // The slot position is shifted by baseWidth and baseHeight to give the start of the strip;
      // layoutSprites adds currentX to its x.
      this.position = HudLayout.slotPosition(spawn.itemType, spawn.slotId);
      this.currentX = MersenneRandom.nextRange(0, EnemyBrain.moveRange);
      this.position.x += EnemyBrain.baseWidth;
      this.position.y += EnemyBrain.baseHeight;
      // Needs position and currentX set first; it also calls computeLevel for the health bar
      // frame.
      this.layoutSprites();
      this.pendingState = -1;
      this.hitCount = 0;
      this.state = 0;
      // Until elapsed seconds pass spawn.finishTime the creature stays non-aggro and the weapon
      // stays faded out.
      this.nextActionTime = spawn.finishTime;
      // Neighbouring items are the candidates for sneak walks.
      this.neighbors = DrawQueue.findItems(spawn.slotId, spawn.itemType);
      this.otherMonsters = ZoneRegistry.zonesOf(spawn.slotId, spawn.itemType);
      this.forcedAction = -1;
      noFlash = hideWeapon;
      this.scratchRect = new Rect2();
   }

   /**
    * Body position moved left by half the body's bounds width; passed to ObjectLookup.findNear to
    * find the projectile at the creature.
    */
   private Vector2i bodyRect() {
      Vector2i vector2i = this.body.getPosition();
      int i = (this.body.bounds.right - this.body.bounds.left) / 2;

      vector2i.x -= i;
      return vector2i;
   }

   private void layoutSprites() {
      int x = this.position.x + this.currentX;
      int y = this.position.y;

      this.body.setPosition(x, y);
      // scaleFactor is a 16.16 fixed-point value
      int startY = y - EnemyBrain.frameHeight * 130 / 100 * EnemyBrain.scaleFactor / 65536;

      // With the default sizes the weapon sits 100 * 130 / 100 * 55705 / 65536 = 110 px above the
      // body, the health bar 84 px above, and shadow and flash 64 px right and 110 px up; each
      // integer division truncates.
      this.weaponSprite.setPosition(x, startY);
      this.healthBar.setPosition(x, y - EnemyBrain.frameHeight * EnemyBrain.scaleFactor / 65536);
      // Recomputed every call, so the bar follows projectile changes each update; computeLevel
      // scans all of ObjectLookup.objects twice.
      this.healthBar.setFrame(this.computeLevel());
      this.shadowSprite.setPosition(x + EnemyBrain.frameWidth * 80 / 100 * EnemyBrain.scaleFactor / 65536, y - EnemyBrain.frameHeight * 130 / 100 * EnemyBrain.scaleFactor / 65536);
      this.flashEffect.setPosition(x + EnemyBrain.frameWidth * 80 / 100 * EnemyBrain.scaleFactor / 65536, y - EnemyBrain.frameHeight * 130 / 100 * EnemyBrain.scaleFactor / 65536);
   }

   /**
    * Strict comparison: at exactly nextActionTime the cooldown still counts as running.
    */
   private boolean isCooldownOver() {
      return CurrencyLedger.getElapsedSeconds() > this.nextActionTime;
   }

   /**
    * The state number doubles as the body frame; states 4, 8 and 10 need target set because they
    * highlight it, and sounds use the volume from the last update.
    */
   private void setState(int state) {
      this.state = state;
      this.body.setFrame(state);
      switch(state) {
      case 4:
         // Upper bound length - 1 lets either idle sound be chosen.
         ActionQueue.registerId(EnemyBrain.idleSounds[MersenneRandom.nextRange(0, EnemyBrain.idleSounds.length - 1)], this.volume);
         this.target.setHighlighted(true);
         this.facingRight = true;
         break;
      case 8:
         ActionQueue.registerId(1302, this.volume);
         this.target.setHighlighted(true);
         this.facingRight = true;
         break;
      case 9:
         ActionQueue.registerId(1304, this.volume);
         break;
      case 10:
         ActionQueue.registerId(1300, this.volume);
         // The projectile nearest the target, if any, offsets the body frame by its baseFrame.
         Projectile spec = ObjectLookup.findNear(this.target.getBounds());

         if(spec != null) {
            this.body.setFrame(spec.getSpec().baseFrame + state);
         }
         this.target.setHighlighted(true);
         this.facingRight = true;
      }

   }

   public final int getGroupId() {
      return this.spawn.itemType;
   }

   /**
    * Does nothing when body.draw(scratchRect) returns false; scratchRect comes from the last
    * drawAt call, so update depends on drawAt having run.
    */
   public final void update(int elapsed) {
      if(this.body.draw(this.scratchRect)) {
         this.body.advance(elapsed);
         // Alpha follows the fader, which moves toward 255 or 0 as aggro toggles at the end of
         // this method.
         this.weaponSprite.alpha = this.fader.value;
         this.weaponSprite.update(elapsed);
         this.fader.advance();
         this.healthBar.advance();
         this.shadowSprite.advance(elapsed);
         this.flashEffect.advance(elapsed);
         // The flash hides itself once its animation.advance() reports true.
         if(this.flashEffect.animation.advance()) {
            this.flashEffect.visible = false;
         }

         this.layoutSprites();
         // volume falls off with the distance from the screen centre
         int x = this.viewOrigin.x + 640;
         int y = this.viewOrigin.y + 384;
         Vector2i pos = this.body.getPosition();

         // 640 and 384 are half of the 1280x768 view that drawAt uses, so the listener sits at the
         // view centre and tracker.length is the distance to the body.
         this.tracker.setOriginAndTarget(x, y, pos.x, pos.y);
         int dist = Math.max(0, Math.min(768, this.tracker.length));

         // Example: at distance 384, (768 - 384) * 255 / 768 = 127; at 768 or farther the volume
         // is 0.
         this.volume = (768 - dist) * 255 / 768;
         this.volume = Math.min(this.volume, ServerConfig.defaultDuration);
         this.body.flipped = !this.facingRight;
         switch(this.state) {
         // Idle: first starts any pending action; otherwise tries the wander, sneak and attack
         // rolls in that order, and whichever roll fires ends the choice for this update.
         case 0:
            // The > 0 test treats both -1 and 0 as nothing pending.
            if(this.pendingState > 0) {
               switch(this.pendingState) {
               case 4:
               case 8:
               case 10:
                  // An attack needs a projectile near the body; without one the action becomes
                  // state 6 and the shadow shows the target's slot frame, frozen.
                  Projectile spec = ObjectLookup.findNear(this.bodyRect());

                  if(spec == null) {
                     this.pendingState = 6;
                     this.shadowSprite.setFrame(this.target.getSlot());
                     this.shadowSprite.setAnimationSpeed(0);
                     break;
                  }

                  spec.setVisible(true);
                  // The flash shows only for a projectile whose getMaxHp matches the creature
                  // kind.
                  if(spec.getMaxHp() == this.monsterType.kind) {
                     this.flashEffect.setAnimationSpeed(0);
                     this.flashEffect.visible = true;
                  }
               }

               this.setState(this.pendingState);
               this.pendingState = -1;
            } else {
               if(MersenneRandom.nextRange(0, 150) == 0) {
                  int index = this.wanderStates[MersenneRandom.nextRange(0, this.wanderStates.length - 1)];

                  // Only state 1 needs a new destination; state 7 stays in place.
                  if(index == 1) {
                     this.targetPos = MersenneRandom.nextRange(0, EnemyBrain.moveRange);
                  }

                  this.setState(index);
                  break;
               }

               if(MersenneRandom.nextRange(0, 500) == 0) {
                  int states = this.sneakStates[MersenneRandom.nextRange(0, this.sneakStates.length - 1)];
                  // For sneak state 9, bitIndex gives 7, so count is the mask 128 a neighbour's
                  // score must contain.
                  int count = 1 << EnemyBrain.bitIndex[states];
                  int flagCount = 0;

                  int index;

                  // First pass counts neighbours that carry the mask and are not active.
                  for(index = 0; index < this.neighbors.length; ++index) {
                     if((this.neighbors[index].getScore() & count) > 0 && !this.neighbors[index].isActive()) {
                        ++flagCount;
                     }
                  }

                  int n = -1;

                  // pick one of the matching neighbours at random
                  if(flagCount > 0) {
                     flagCount = MersenneRandom.nextRange(0, flagCount - 1);

                     // flagCount now holds a random k from 0 up to the match count minus one; each
                     // match decrements it, so the (k+1)-th match is taken. Example: three matches
                     // and k = 1 pick the second.
                     for(index = 0; index < this.neighbors.length; ++index) {
                        if((this.neighbors[index].getScore() & count) > 0 && !this.neighbors[index].isActive() && --flagCount < 0) {
                           n = index;
                           break;
                        }
                     }
                  }

                  // When no neighbour qualifies, the roll is used up and nothing starts; the
                  // attack step is not reached this update.
                  if(n >= 0) {
                     this.targetPos = this.neighbors[n].getOrigin().x - EnemyBrain.baseWidth;
                     this.targetPos = Math.max(0, Math.min(EnemyBrain.moveRange, this.targetPos));
                     this.pendingState = states;
                     this.setState(1);
                  }
                  break;
               }

               // A forced action skips the random roll, but only once the wander and sneak rolls
               // have both failed, so it can wait an update.
               if(this.forcedAction >= 0 || MersenneRandom.nextRange(0, 150) == 0) {
                  int index = MersenneRandom.nextRange(0, this.attackStates.length - 1);

                  // forcedAction must be 0..2, since it indexes attackStates and offsetBias.
                  if(this.forcedAction >= 0) {
                     index = this.forcedAction;
                  }

                  int states = this.attackStates[index];
                  CountdownPanel panel = ZoneRegistry.findZone(index, this.spawn.slotId, this.spawn.itemType);

                  if(panel != null) {
                     Vector2i origin = HudLayout.slotPosition(0, this.spawn.slotId);

                     // Example: zone x 500, slot origin x 100, index 0: 500 - 100 - 97 + 56 = 359,
                     // then clamped into 0..770.
                     this.targetPos = panel.getBounds().x - origin.x;
                     this.targetPos -= EnemyBrain.baseWidth;
                     this.targetPos += this.offsetBias[index];
                     this.targetPos = Math.max(0, Math.min(EnemyBrain.moveRange, this.targetPos));
                     this.pendingState = states;
                     this.target = panel;
                     this.setState(1);
                  }

                  // Cleared even when no zone is found, so a forced action is tried only once.
                  this.forcedAction = -1;
                  break;
               }
            }
            break;
         case 1:
            // Example: moveSpeed 130 and elapsed 33 ms give 130 * 33 / 1000 = 4 px; from 124 ms
            // on, the step is capped at 16 px.
            int delta = Math.min(16, EnemyBrain.moveSpeed * elapsed / 1000);

            // Within 4 px the walk ends and state 0 starts any pendingState on the next update;
            // otherwise the step is trimmed to the remaining distance.
            if(Math.abs(this.currentX - this.targetPos) < 4) {
               this.setState(0);
            } else {
               // True when the target lies at a smaller currentX, which the branch below turns
               // into a decrease.
               this.facingRight = this.currentX > this.targetPos;
               delta = Math.min(delta, Math.abs(this.currentX - this.targetPos));
            }

            if(this.facingRight) {
               this.currentX -= delta;
            } else {
               this.currentX += delta;
            }
            break;
         case 2:
         case 3:
            // States 2 and 3 play their animation to the end, then resume a walk if an action is
            // still pending, as after a hit interrupts one, or go idle.
            if(this.body.animation.advance()) {
               if(this.pendingState >= 0) {
                  this.setState(1);
               } else {
                  this.setState(0);
               }
            }
            break;
         case 4:
         case 8:
         case 10:
            // Attack states hold until the target's highlight is cleared elsewhere, then hide the
            // projectile near the body and return to idle.
            this.facingRight = true;
            if(!this.target.isHighlighted()) {
               Projectile spec1 = ObjectLookup.findNear(this.bodyRect());

               if(spec1 != null) {
                  spec1.setVisible(false);
               }

               this.setState(0);
            }
            break;
         case 6:
            // States 6 and 7 end on a random roll; 7 leads into 2, whose animation then runs out.
            if(MersenneRandom.nextRange(0, 150) == 0) {
               this.setState(0);
            }
            break;
         case 7:
            if(MersenneRandom.nextRange(0, 150) == 0) {
               this.setState(2);
            }
            break;
         case 9:
            // State 9 is always drawn unflipped, overriding the flip set above.
            this.body.flipped = false;
            if(this.body.animation.advance()) {
               this.setState(0);
            }
         }

         // Once nextActionTime passes, the weapon shows and fades to 255; when tryAttack moves
         // nextActionTime ahead, only the fade target returns to 0, and visible is left to
         // tryAttack.
         if(!this.aggro) {
            if(this.isCooldownOver()) {
               this.aggro = true;
               this.fader.setTarget(255);
               this.weaponSprite.visible = true;
            }
         } else if(!this.isCooldownOver()) {
            this.aggro = false;
            this.fader.setTarget(0);
         }

      }
   }

   /**
    * Stores the view origin for update's volume and tryAttack's label, then builds the culling
    * rectangle: origin (1000, 200) gives x 680..2600 and y -120..1288.
    */
   public final void drawAt(Vector2i vector2i) {
      this.viewOrigin.assign(vector2i);
      this.scratchRect.left = vector2i.x;
      this.scratchRect.left -= EnemyBrain.margin;
      this.scratchRect.top = vector2i.y;
      this.scratchRect.top -= EnemyBrain.margin;
      this.scratchRect.right = this.scratchRect.left;
      this.scratchRect.right += 1280;
      this.scratchRect.right += EnemyBrain.margin * 2;
      this.scratchRect.bottom = this.scratchRect.top;
      this.scratchRect.bottom += 768;
      this.scratchRect.bottom += EnemyBrain.margin * 2;
      if(this.body.draw(this.scratchRect)) {
         // Drawn in this order: body, shadow, weapon unless noFlash, health bar, flash effect.
         this.body.drawLayers(vector2i, 0);
         this.shadowSprite.drawLayers(vector2i, 0);
         if(!noFlash) {
            this.weaponSprite.drawAt(vector2i);
         }

         this.healthBar.draw(vector2i, 0);
         this.flashEffect.drawLayers(vector2i, 0);
      }

   }

   /**
    * True once computeLevel reaches the last index of levelThresholds.
    */
   public final boolean isMaxLevel() {
      return this.computeLevel() >= ServerConfig.gameData.levelThresholds.length - 1;
   }

   /**
    * The body counts whenever body.draw accepts the rectangle, the weapon only while aggro;
    * nothing counts while body.currentIndex is 3.
    */
   public final boolean isHit(Rect2 rect2) {
      boolean flag = false;

      if(this.body.draw(rect2)) {
         flag = true;
      } else if(this.aggro && this.weaponSprite.drawAt(rect2)) {
         flag = true;
      }

      return flag && this.body.currentIndex != 3;
   }

   public final int getSpawnZone() {
      return this.spawn.slotId;
   }

   /**
    * state is an index into attackStates (0..2), not a state number.
    */
   public final void setForcedAction(int state) {
      this.forcedAction = state;
   }

   /**
    * Returns true only for a paid hit. During the cooldown a hit starts the state 3 reaction,
    * plays the kind's sound and hides the nearby projectile, returning false; after the cooldown
    * it pays the reward and restarts the cooldown.
    */
   public final boolean tryAttack(Rect2 rect2) {
      boolean flag = false;

      if(this.isHit(rect2)) {
         if(!this.isCooldownOver()) {
            if(this.hitCount == 0) {
               this.body.flipped = true;
               this.setState(3);
               ActionQueue.registerId(EnemyBrain.soundTable[this.monsterType.kind][this.monsterType.variant], this.volume);
               Projectile spec = ObjectLookup.findNear(this.bodyRect());

               if(spec != null) {
                  spec.setVisible(false);
               }
            }
         } else {
            int before = ItemTracker.findIdByKey(this.spawn.itemType, this.spawn.slotId);
            // Row from the pet, column from the current level, so the level must be 0 or more
            // here.
            int amount = ServerConfig.gameData.rewardTable[this.monsterType.rewardRow][this.computeLevel()];
            Vector2i vector = this.weaponSprite.getPosition();

            // Weapon position turned into view coordinates using the origin stored by the last
            // drawAt.
            vector.x -= this.viewOrigin.x;
            vector.y -= this.viewOrigin.y;
            HudLabels.addScoreLabel(amount, vector.x, vector.y);
            CurrencyLedger.logCurrencyChange(amount, 0, 0, "");
            ItemInfo2 tower = this.spawn;

            tower.itemCount += amount;
            this.weaponSprite.visible = false;
            // Moving nextActionTime ahead makes the next update clear aggro and fade the weapon
            // out.
            this.nextActionTime = CurrencyLedger.getElapsedSeconds() + this.monsterType.cooldown;
            ItemTracker.applyToAll(0);
            int after = ItemTracker.findIdByKey(this.spawn.itemType, this.spawn.slotId);

            // A higher tracker id after applyToAll(0) switches the music track, stops music and
            // plays a sound.
            if(after > before) {
               MusicSequencer.switchTrack(21, 0, true, true);
               MusicSequencer.stopMusic();
               ActionQueue.registerId(1303, this.volume);
            }

            flag = true;
         }
      }

      return flag;
   }

   /**
    * Sums getRange over projectiles whose tile equals the spawn's itemType and whose kind equals
    * its slotId, plus 1 for each whose getMaxHp matches the creature kind. The level is the count
    * of thresholds at or below that sum, minus one: thresholds {0, 5, 10} and sum 7 give 2 - 1 =
    * 1, and a sum below every threshold gives -1.
    */
   public final int computeLevel() {
      int level = 0;
      int type = this.spawn.itemType;
      short slot = this.spawn.slotId;
      int matchCount = 0;

      int range;

      // The first pass sizes the array and the second fills it, so the list must not change
      // between them; every element must be a Projectile.
      for(range = 0; range < ObjectLookup.objects.size(); ++range) {
         Projectile obj = (Projectile)ObjectLookup.objects.get(range);

         if(obj.getTile() == type && obj.getKind() == slot) {
            ++matchCount;
         }
      }

      Projectile[] matches = new Projectile[matchCount];

      matchCount = 0;

      for(range = 0; range < ObjectLookup.objects.size(); ++range) {
         Projectile obj = (Projectile)ObjectLookup.objects.get(range);

         if(obj.getTile() == type && obj.getKind() == slot) {
            matches[matchCount] = obj;
            ++matchCount;
         }
      }

      range = 0;

      for(int i = 0; i < matches.length; ++i) {
         range += matches[i].getRange();
         if(matches[i].getMaxHp() == this.monsterType.kind) {
            ++range;
         }
      }

      for(int t = 0; t < ServerConfig.gameData.levelThresholds.length; ++t) {
         if(ServerConfig.gameData.levelThresholds[t] <= range) {
            ++level;
         }
      }

      --level;
      return level;
   }

   static {
      // Identity map except entry 9, which points at bit 7.
      int[] bits = new int[11];

      bits[0] = 0;
      bits[1] = 1;
      bits[2] = 2;
      bits[3] = 3;
      bits[4] = 4;
      bits[5] = 5;
      bits[6] = 6;
      bits[7] = 7;
      bits[8] = 8;
      bits[9] = 7;
      bits[10] = 10;
      bitIndex = bits;
      // Eleven kinds, same order as spriteFrames and soundTable; positions 8 and 9 hold the same
      // two ids in every row.
      short[][][] table = new short[][][]{{{14638, 14655, 14641, 14635, 14636, 14637, 14639, 14640, 15310, 15309, 14643, 14644, 14645, 14646, 14647, 14648, 14649, 14650, 14651, 14652, 14653, 14654, 14657, 14658, 14659, 14660, 14661, 14662, 14663, 14664, 14666, 14667, 14668, 14669, 14670, 14671, 14672, 14673, 14674, 14665}, {14678, 14684, 14681, 14675, 14676, 14677, 14679, 14680, 15310, 15309, 14682, 14683, 14685, 14686, 14687, 14688, 14689, 14690, 14691, 14692, 14693, 14694, 14695, 14696, 14697, 14698, 14699, 14700, 14701, 14702, 14704, 14705, 14706, 14707, 14708, 14709, 14710, 14711, 14712, 14703}, {14716, 14733, 14719, 14713, 14714, 14715, 14717, 14718, 15310, 15309, 14721, 14722, 14723, 14724, 14725, 14726, 14727, 14728, 14729, 14730, 14731, 14732, 14735, 14736, 14737, 14738, 14739, 14740, 14741, 14742, 14744, 14745, 14746, 14747, 14748, 14749, 14750, 14751, 14752, 14743}, {14756, 14773, 14759, 14753, 14754, 14755, 14757, 14758, 15310, 15309, 14761, 14762, 14763, 14764, 14765, 14766, 14767, 14768, 14769, 14770, 14771, 14772, 14775, 14776, 14777, 14778, 14779, 14780, 14781, 14782, 14784, 14785, 14786, 14787, 14788, 14789, 14790, 14791, 14792, 14783}}, {{14796, 14813, 14799, 14793, 14794, 14795, 14797, 14798, 15310, 15309, 14801, 14802, 14803, 14804, 14805, 14806, 14807, 14808, 14809, 14810, 14811, 14812, 14815, 14816, 14817, 14818, 14819, 14820, 14821, 14822, 14824, 14825, 14826, 14827, 14828, 14829, 14830, 14831, 14832, 14823}}, {{14836, 14853, 14839, 14833, 14834, 14835, 14837, 14838, 15310, 15309, 14841, 14842, 14843, 14844, 14845, 14846, 14847, 14848, 14849, 14850, 14851, 14852, 14855, 14856, 14857, 14858, 14859, 14860, 14861, 14862, 14864, 14865, 14866, 14867, 14868, 14869, 14870, 14871, 14872, 14863}}, {{14876, 14893, 14879, 14873, 14874, 14875, 14877, 14878, 15310, 15309, 14881, 14882, 14883, 14884, 14885, 14886, 14887, 14888, 14889, 14890, 14891, 14892, 14895, 14896, 14897, 14898, 14899, 14900, 14901, 14902, 14904, 14905, 14906, 14907, 14908, 14909, 14910, 14911, 14912, 14903}}, {{14916, 14933, 14919, 14913, 14914, 14915, 14917, 14918, 15310, 15309, 14921, 14922, 14923, 14924, 14925, 14926, 14927, 14928, 14929, 14930, 14931, 14932, 14935, 14936, 14937, 14938, 14939, 14940, 14941, 14942, 14944, 14945, 14946, 14947, 14948, 14949, 14950, 14951, 14952, 14943}}, {{14956, 14973, 14959, 14953, 14954, 14955, 14957, 14958, 15310, 15309, 14961, 14962, 14963, 14964, 14965, 14966, 14967, 14968, 14969, 14970, 14971, 14972, 14975, 14976, 14977, 14978, 14979, 14980, 14981, 14982, 14984, 14985, 14986, 14987, 14988, 14989, 14990, 14991, 14992, 14983}}, {{14996, 15013, 14999, 14993, 14994, 14995, 14997, 14998, 15310, 15309, 15001, 15002, 15003, 15004, 15005, 15006, 15007, 15008, 15009, 15010, 15011, 15012, 15015, 15016, 15017, 15018, 15019, 15020, 15021, 15022, 15024, 15025, 15026, 15027, 15028, 15029, 15030, 15031, 15032, 15023}}, {{15036, 15053, 15039, 15033, 15034, 15035, 15037, 15038, 15310, 15309, 15041, 15042, 15043, 15044, 15045, 15046, 15047, 15048, 15049, 15050, 15051, 15052, 15055, 15056, 15057, 15058, 15059, 15060, 15061, 15062, 15064, 15065, 15066, 15067, 15068, 15069, 15070, 15071, 15072, 15063}}, {{15076, 15093, 15079, 15073, 15074, 15075, 15077, 15078, 15310, 15309, 15081, 15082, 15083, 15084, 15085, 15086, 15087, 15088, 15089, 15090, 15091, 15092, 15095, 15096, 15097, 15098, 15099, 15100, 15101, 15102, 15104, 15105, 15106, 15107, 15108, 15109, 15110, 15111, 15112, 15103}}, {{15156, 15173, 15159, 15153, 15154, 15155, 15157, 15158, 15310, 15309, 15161, 15162, 15163, 15164, 15165, 15166, 15167, 15168, 15169, 15170, 15171, 15172, 15175, 15176, 15177, 15178, 15179, 15180, 15181, 15182, 15184, 15185, 15186, 15187, 15188, 15189, 15190, 15191, 15192, 15183}}, {{15116, 15133, 15119, 15113, 15114, 15115, 15117, 15118, 15310, 15309, 15121, 15122, 15123, 15124, 15125, 15126, 15127, 15128, 15129, 15130, 15131, 15132, 15135, 15136, 15137, 15138, 15139, 15140, 15141, 15142, 15144, 15145, 15146, 15147, 15148, 15149, 15150, 15151, 15152, 15143}}};

      spriteTable = table;
      short[][] frames = new short[][]{{15313, 15312, 15311}, {15308, 15307, 15306}, {15318, 15317, 15316}, {15323, 15322, 15321}, {15328, 15327, 15326}, {15338, 15337, 15336}, {15343, 15342, 15341}, {15348, 15347, 15346}, {15353, 15352, 15351}, {15358, 15357, 15356}, {15333, 15332, 15331}};

      spriteFrames = frames;
      int[] sfx = new int[5];

      sfx[0] = 5459;
      sfx[1] = 5457;
      sfx[2] = 5456;
      sfx[3] = 5455;
      sfx[4] = 5458;
      sfxIds = sfx;
      int[][] sounds = new int[][]{{1310, 1314, 1315, 1313}, {1311}, {1312}, {1297}, {1298}, {1296}, {1294}, {1295}, {1299}, {1297}, {1295}};

      soundTable = sounds;
      int[] idle = new int[2];

      idle[0] = 1305;
      idle[1] = 1306;
      idleSounds = idle;
      // Lets the first constructor apply the tutorialDone halving.
      initialized = false;
   }
}
