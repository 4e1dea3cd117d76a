/*
 * Turns Android touch events into pointer updates in TouchPointers. Once per frame,
 * dispatchTouches matches each of five pointer slots against the current layer's region table.
 * Region hits become KeyInput presses and releases or GameMain touch callbacks, and
 * regionStates[region][slot] records which slot is active in which region so that each press is
 * paired with a release. onTouchEvent and syncPointers share the class lock, so event handling
 * never overlaps the per-frame snapshot, and dispatchRegion reads only that snapshot.
 */
package c.a.a.a.d;

import android.view.MotionEvent;

import app.zenrivel.Global;
import app.mathutil.EvtaNex;
import app.game2.GameMain;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

import java.lang.reflect.Array;

public final class TouchDispatcher {
   /**
    * Starts at -1 so the first setRegions call always installs its table.
    */
   public static int currentLayer = -1;
   /**
    * Allocated as 50 by 5 on the first setRegions call: one row per region and one column per
    * pointer slot, so a table may hold at most 50 regions.
    */
   private static int[][] regionStates;
   // 7 ints per region: [0] type in the low 4 bits, [1..4] x, y, width, height, [5] key or region id
   public static int[] regions;
   /**
    * Below 5, onTouchEvent takes the single-pointer path.
    */
   public static int apiLevel;
   /**
    * Id given to the single touch on the old path; it advances after each release.
    */
   private static int nextPointer;
   /**
    * Raw event coordinates are multiplied by scale and then shifted by these offsets.
    */
   public static int offsetX;
   public static int offsetY;
   public static float scale;

   static {
      apiLevel = PMOS.API_LEVEL;
      offsetX = 0;
      offsetY = 0;
      scale = 1.0F;
      nextPointer = 0;
   }

   /**
    * Must run before any touch event, because the TouchPointers slots are null until then.
    */
   public static synchronized void init() {
      TouchPointers.init();
   }

   /**
    * regionState is the pointer slot index, 0 to 4, and selects the regionStates column; state is
    * 1 for a down, 2 for a move or 3 for an up, as dispatchTouches passes it.
    */
   private static void dispatchRegion(int worldX, int worldY, int state, int regionState) {
      if(regionState >= 0 && regionState < 5) {
         // While Global.throttled is set, any touch down or up also drives key bit 1, whatever the
         // regions.
         if(Global.throttled) {
            if(state == 1) {
               KeyInput.keysPressed |= 1;
            }

            if(state == 3) {
               KeyInput.keysReleased |= 1;
            }
         }

         if(regions != null && (state == 1 || state == 2 || state == 3)) {
            // 16.16 fraction of the 1280x752 layout
            int screenX = (worldX << 16) / 1280;
            int screenY = (worldY << 16) / 752;

            for(int i = 0; i < regions.length; i += 7) {
               switch(regions[i + 0] & 15) {
               // Held button: pressKey on the first frame a slot is inside, and releaseKey once
               // that slot lifts or slides out. The slot flag keeps either call from repeating.
               case 0:
                  int entryIndex = i / 7;
                  if(state != 3 && isInside(screenX, screenY, i)) {
                     if(regionStates[entryIndex][regionState] == 0) {
                        KeyInput.pressKey(regions[i + 5]);
                        regionStates[entryIndex][regionState] = 1;
                     }
                  } else if(regionStates[entryIndex][regionState] == 1) {
                     KeyInput.releaseKey(regions[i + 5]);
                     regionStates[entryIndex][regionState] = 0;
                  }
                  break;
               // Touch area: forwards down, move and up to GameMain with coordinates taken
               // relative to the region and passed through EvtaNex.fixedDiv against its width and
               // height.
               case 2:
                  int regionIndex = i / 7;
                  int touchState;
                  boolean inside = isInside(screenX, screenY, i);
                  // Leaving while active is reported as an up; a slot that is outside and inactive
                  // skips to the next region.
                  if(!inside) {
                     if(regionStates[regionIndex][regionState] == 0) {
                        continue;
                     }

                     touchState = 3;
                  } else {
                     touchState = state;
                  }

                  int regionX = EvtaNex.fixedDiv(screenX - regions[i + 1], regions[i + 3]);
                  int regionY = EvtaNex.fixedDiv(screenY - regions[i + 2], regions[i + 4]);
                  int regionId = regions[i + 5];
                  // Only a down starts a session, so a finger that slides in starts nothing, and a
                  // move counts only while the slot is active.
                  if(regionStates[regionIndex][regionState] == 0) {
                     if(touchState == 1) {
                        GameMain.onTouchDown(regionId, regionX, regionY, regionState);
                        regionStates[regionIndex][regionState] = 1;
                     }
                  } else if(touchState == 2) {
                     GameMain.onTouchMove(regionId, regionX, regionY, regionState);
                  } else if(touchState == 3 && regionStates[regionIndex][regionState] == 1) {
                     GameMain.onTouchUp(regionId, regionX, regionY, regionState);
                     regionStates[regionIndex][regionState] = 0;
                  }
                  break;
               // Tap: on a down inside, the key is pressed and released in the same frame, which
               // nextFrame turns into one held frame.
               case 3:
                  if(state == 1 && isInside(screenX, screenY, i)) {
                     KeyInput.pressKey(regions[i + 5]);
                     KeyInput.releaseKey(regions[i + 5]);
                  }
                  break;
               // Transitions are 1 for a down inside while inactive, 2 for a move inside while
               // active, 3 for an up while active (checked first, inside or not), 4 for sliding in
               // while inactive, 5 for leaving while active, and 0 otherwise. The nibble bits are
               // 1 activate, 2 deactivate, 4 pressKey and 8 releaseKey.
               case 4:
                  // upper bits hold a 4-bit action set for each transition
                  int actionTable = regions[i] & -16;
                  boolean hit = isInside(screenX, screenY, i);
                  int junctionIndex = i / 7;
                  boolean active = regionStates[junctionIndex][regionState] != 0;
                  int transition;
                  if(active && state == 3) {
                     transition = 3;
                  } else if(!hit && active) {
                     transition = 5;
                  } else if(hit) {
                     if(active && state == 2) {
                        transition = 2;
                     } else if(!active && state == 1) {
                        transition = 1;
                     } else if(!active && state == 2) {
                        transition = 4;
                     } else {
                        transition = 0;
                     }
                  } else {
                     transition = 0;
                  }

                  // Selects the nibble at bit 4*transition; transition 0 reads the masked-off type
                  // bits, so it never acts. For example, 0xA0A054 is type 4: a down presses and
                  // activates (5), while an up or leaving releases and deactivates (A).
                  int junctionActions = actionTable >> transition * 4 & 15;
                  if(junctionActions != 0) {
                     if((junctionActions & 1) > 0) {
                        regionStates[junctionIndex][regionState] = 1;
                     }

                     if((junctionActions & 2) > 0) {
                        regionStates[junctionIndex][regionState] = 0;
                     }

                     if((junctionActions & 4) > 0) {
                        KeyInput.pressKey(regions[i + 5]);
                     }

                     if((junctionActions & 8) > 0) {
                        KeyInput.releaseKey(regions[i + 5]);
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Only a change of layer swaps the table; a different array for the same layer is ignored and
    * the states are kept. The swap zeroes the states without releasing keys, so keys pressed
    * through the old layer stay set in KeyInput.
    */
   public static void setRegions(int layer, int[] r) {
      if(regionStates == null) {
         int[] shape = new int[]{50, 5};
         regionStates = (int[][])Array.newInstance(Integer.TYPE, shape);
      }

      if(currentLayer != layer) {
         regions = r;
         currentLayer = layer;
         clearStates();
      }
   }

   public static synchronized void onTouchEvent(MotionEvent event) {
      if(apiLevel < 5) {
         switch(event.getAction()) {
         case 0:
            TouchPointers.pressPointer(nextPointer, (int)(event.getX() * scale) - offsetX, (int)(event.getY() * scale) - offsetY);
            break;
         case 1:
            TouchPointers.releasePointer(nextPointer, (int)(event.getX() * scale) - offsetX, (int)(event.getY() * scale) - offsetY);
            // A released pointer keeps its id in its slot until the next sync, and pressPointer
            // ignores an id still in use. Rotating the id lets a new touch before that sync take a
            // fresh slot; 4 wraps to 0.
            nextPointer = ++nextPointer % 5;
            break;
         case 2:
            TouchPointers.movePointer(nextPointer, (int)(event.getX() * scale) - offsetX, (int)(event.getY() * scale) - offsetY);
         }

      } else {
         int ev = event.getAction();
         int pointerIndex = PMVersionWrap.getPointerIndex(ev);
         int id = PMVersionWrap.getPointerId(event, pointerIndex);
         // The low byte is the action, and PMVersionWrap supplies the pointer index.
         int action = ev & 255;
         // A move carries every pointer, so each one is updated, not only the indexed one.
         if(action == 2) {
            for(pointerIndex = 0; pointerIndex < PMVersionWrap.getPointerCount(event); ++pointerIndex) {
               id = PMVersionWrap.getPointerId(event, pointerIndex);
               int x = (int)(PMVersionWrap.getPointerX(event, pointerIndex) * scale - (float)offsetX);
               int y = (int)(PMVersionWrap.getPointerY(event, pointerIndex) * scale - (float)offsetY);
               TouchPointers.movePointer(id, x, y);
            }

         } else {
            int x = (int)(PMVersionWrap.getPointerX(event, pointerIndex) * scale - (float)offsetX);
            int y = (int)(PMVersionWrap.getPointerY(event, pointerIndex) * scale - (float)offsetY);
            switch(action) {
            case 0:
            case 5:
               TouchPointers.pressPointer(id, x, y);
               break;
            case 1:
            case 6:
               TouchPointers.releasePointer(id, x, y);
               break;
            case 2:
            case 4:
            default:
               break;
            // Releases every pointer in the event.
            case 3:
               for(pointerIndex = 0; pointerIndex < PMVersionWrap.getPointerCount(event); ++pointerIndex) {
                  id = PMVersionWrap.getPointerId(event, pointerIndex);
                  x = (int)(PMVersionWrap.getPointerX(event, pointerIndex) * scale - (float)offsetX);
                  y = (int)(PMVersionWrap.getPointerY(event, pointerIndex) * scale - (float)offsetY);
                  TouchPointers.releasePointer(id, x, y);
               }
            }
         }
      }
   }

   /**
    * Bounds are inclusive, so a point on the right or bottom edge counts: with region x 32768 and
    * width 16384, screenX from 32768 through 49152 is inside. worldX 640 gives (640 << 16) / 1280
    * = 32768.
    */
   private static boolean isInside(int screenX, int screenY, int regionIdx) {
      int localX = screenX - regions[regionIdx + 1];
      int localY = screenY - regions[regionIdx + 2];
      return localX >= 0 && localY >= 0 && localX <= regions[regionIdx + 3] && localY <= regions[regionIdx + 4];
   }

   /**
    * Slots that were still in state 4 in the last snapshot get their up before the snapshot is
    * refreshed. After syncPointers, new presses and state 4 get a down, moves with a nonzero delta
    * get a move, and releases get an up. A quick tap is therefore a down in one frame and an up at
    * the start of the next.
    */
   public static void dispatchTouches() {
      Pointer pointer;
      for(int slot = 0; slot < 5; ++slot) {
         pointer = TouchPointers.framePointers[slot];
         switch(pointer.state) {
         case 4:
            dispatchRegion(pointer.x, pointer.y, 3, slot);
         }
      }

      syncPointers();

      for(int slot = 0; slot < 5; ++slot) {
         pointer = TouchPointers.framePointers[slot];
         switch(pointer.state) {
         case 1:
         case 4:
            dispatchRegion(pointer.x, pointer.y, 1, slot);
            break;
         case 2:
            if(pointer.deltaX == 0 && pointer.deltaY == 0) {
               break;
            }

            dispatchRegion(pointer.x, pointer.y, 2, slot);
            break;
         case 3:
            dispatchRegion(pointer.x, pointer.y, 3, slot);
         }
      }

   }

   /**
    * Needs regionStates to be allocated, which setRegions does before calling it.
    */
   public static void clearStates() {
      if(regions != null) {
         for(int r = 0; r < 50; ++r) {
            for(int p = 0; p < 5; ++p) {
               regionStates[r][p] = 0;
            }
         }

      }
   }

   /**
    * Takes the class lock shared with onTouchEvent, so the snapshot is never copied while an event
    * is updating the live pointers.
    */
   private static synchronized void syncPointers() {
      TouchPointers.syncPointers();
   }
}
