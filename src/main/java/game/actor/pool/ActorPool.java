/*
 * Runs a fixed pool of 32 mixed actors, with a parallel used flag for each slot. initPool must run
 * first because it creates both arrays and the sprite table. spawn builds an actor from a zone
 * code in the first free slot, then re-sorts the pool so that non-null actors sit at the front in
 * descending depth. updateAll advances each actor with the shared speed and frees those that die.
 * tryHit marks at most one matching actor as used per call, and draw passes go through updateKind
 * or updateMoving.
 */
package game.actor.pool;

import b.a.a.d.p.geometry.Rect2;
import app.graphics.Effects;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.geom2.Vector2i;

public final class ActorPool {
   /**
    * Passed to every actor as its timeScale. initPool sets it to 0, so actors hold still until
    * setSpeed is called.
    */
   private static int speed;
   public static AnimationFrame[] spriteTable;
   private static Actor[] actors;
   private static boolean[] actorUsed;
   private static int spawnRange;
   private static int spawnLine;
   private static int spawnCount;
   /**
    * Indexed by the spawn band t for zone 4. The same three ids are the effects stopped when a
    * kind-4 actor dies.
    */
   private static int[] typeIds;

   static {
      typeIds = new int[]{2143, 2142, 2144};
   }

   public static int countActorsOfKind(int type) {
      int total = 0;

      for(int i = 0; i < actors.length; ++i) {
         if(actors[i] != null && actors[i].getKind() == type) {
            ++total;
         }
      }

      return total;
   }

   public static void initPool() {
      spawnRange = 1040;
      spawnLine = 1280;
      actors = new Actor[32];
      actorUsed = new boolean[32];
      spriteTable = new AnimationFrame[8];
      spriteTable[0] = new AnimationFrame(2691, 6, 12, true);
      spriteTable[1] = new AnimationFrame(2685, 6, 12, true);
      spriteTable[2] = new AnimationFrame(2697, 136, 12, true);
      spriteTable[3] = new AnimationFrame(2682, 3, 12, true);
      spriteTable[4] = new AnimationFrame(2676, 3, 12, true);
      spriteTable[5] = new AnimationFrame(2679, 3, 12, true);
      spriteTable[6] = new AnimationFrame(2843, 8, 12, true);
      spriteTable[7] = new AnimationFrame(2886, 8, 12, true);
      speed = 0;
      spawnCount = 0;
   }

   public static void updateAll(int dt) {
      for(int i = 0; i < actors.length; ++i) {
         if(actors[i] != null) {
            actors[i].advance(dt, speed);
            if(actors[i].isDead()) {
               int type = actors[i].getKind();
               // The kind is the zone code that spawn stored.
               if(type == 4) {
                  Effects.stopEffect(2143);
                  Effects.stopEffect(2142);
                  Effects.stopEffect(2144);
               } else if(type == 2) {
                  // Stops one effect for each of the 136 frames of spriteTable[2], starting at
                  // 2697, the sprite used by zone 2.
                  for(int c = 0; c < 136; ++c) {
                     Effects.stopEffect(2697 + c);
                  }
               }

               // The slot is freed and its used flag cleared, so spawn can reuse the slot.
               actors[i] = null;
               actorUsed[i] = false;
            }
         }
      }

   }

   public static void spawn(int x, int zone) {
      // Maps x in 0..65535 onto -520..519 for a spawnRange of 1040. For example, x = 32768 gives
      // -520 + 520 = 0.
      int h = -spawnRange / 2 + spawnRange * x / 65536;
      int t = 0;
      // Picks band t from x: below 16384 gives 0, 16384..49152 gives 1, above 49152 gives 2. For
      // example, x = 50000 gives band 2.
      if(x < 16384) {
         t = 0;
      } else {
         t = 1;
      }

      if(x > 49152) {
         t = 2;
      }

      // If every slot is taken, spawn does nothing and spawnCount does not change.
      for(int i = 0; i < actors.length; ++i) {
         if(actors[i] == null) {
            // Zone 5, zone 0 and any unlisted zone all build a FlashActor from spriteTable[6].
            switch(zone) {
            case 1:
               actors[i] = new FlashActor(new AnimatedSprite(spriteTable[1], false), h);
               break;
            case 2:
               actors[i] = new FlashActor(new AnimatedSprite(spriteTable[2], true), h);
               break;
            case 3:
               actors[i] = new FlashActor(new AnimatedSprite(spriteTable[3 + t], false), h);
               break;
            case 4:
               actors[i] = new BallActor(typeIds[t], h);
               break;
            case 5:
            default:
               actors[i] = new FlashActor(new AnimatedSprite(spriteTable[6], false), h);
               break;
            case 6:
               actors[i] = new BallActor(2139, h);
               break;
            case 7:
               actors[i] = new BallActor(2140, h);
               break;
            case 8:
               actors[i] = new BulletActor((short)13570, h);
               break;
            case 9:
               actors[i] = new FlashActor(new AnimatedSprite(spriteTable[7], false), h);
               actors[i].onCollide(1280, 16);
            }

            // A new actor starts unused, so tryHit can hit it.
            actorUsed[i] = false;
            // The slot stores the running spawn counter, not the array index.
            actors[i].setSlot(spawnCount);
            actors[i].setKind(zone);
            ++spawnCount;

            // keep the actors packed at the front, ordered by descending depth
            for(i = actors.length - 1; i > 0; --i) {
               if(actors[i - 1] == null && actors[i] != null) {
                  swap(i, i - 1);
                  i = actors.length;
               } else if(actors[i] != null && actors[i - 1] != null && actors[i].getEnergy() > actors[i - 1].getEnergy()) {
                  swap(i, i - 1);
                  i = actors.length;
               }
            }
            break;
         }
      }

   }

   public static boolean tryHit(Rect2 hitBox, int kind) {
      boolean hit = false;

      for(int i = 0; i < actors.length; ++i) {
         // The actor must be unused, non-null, of the requested kind, and its frame must intersect
         // hitBox.
         if(!actorUsed[i] && actors[i] != null && kind == actors[i].getKind() && hitBox.intersects(actors[i].newFrame())) {
            int t = actors[i].getKind();
            // Kinds 0 and 5 can never be hit. The search skips them and goes on.
            if(t == 0 || t == 5) {
               continue;
            }

            // Kind 4 stays active after a hit; every other kind is deactivated.
            if(actors[i].getKind() != 4) {
               actors[i].setActive(false);
            }

            Vector2i pos = actors[i].newPosition();
            if(actors[i].getKind() == 1) {
               SoundPlayer.playAt(2, pos);
            }

            if(actors[i].getKind() == 8) {
               // For kind 8, playAt gets a point 165 pixels above the actor's position.
               pos.y -= 165;
               SoundPlayer.playAt(2, pos);
            }

            // The flag stays set until the actor dies, and swap moves it along with its actor.
            actorUsed[i] = true;
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Only actors and sprite table entries are nulled; the used flags are left as they are.
    * initPool must run again before a sprite-based zone can spawn.
    */
   public static void clearAll() {
      int i;
      for(i = 0; i < actors.length; ++i) {
         actors[i] = null;
      }

      for(i = 0; i < spriteTable.length; ++i) {
         spriteTable[i] = null;
      }

   }

   public static void updateKind(int kind) {
      for(int i = 0; i < actors.length; ++i) {
         if(actors[i] != null && actors[i].getKind() == kind) {
            actors[i].update();
         }
      }

   }

   /**
    * Swaps the actor and its used flag together, so the flags stay aligned with their actors.
    */
   private static void swap(int i, int j) {
      Actor tmpActor = actors[i];
      actors[i] = actors[j];
      actors[j] = tmpActor;
      boolean tmpUsed = actorUsed[i];
      actorUsed[i] = actorUsed[j];
      actorUsed[j] = tmpUsed;
   }

   public static void updateMoving() {
      for(int i = 0; i < actors.length; ++i) {
         // Draws every actor except kind 5, while updateKind draws only one kind.
         if(actors[i] != null && actors[i].getKind() != 5) {
            actors[i].update();
         }
      }

   }

   public static void setSpeed(int time) {
      speed = time;
   }
}
