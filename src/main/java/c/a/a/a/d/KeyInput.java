/*
 * Tracks keys as bit masks, frame by frame. Input handlers OR bits into the pressed and released
 * masks, and nextFrame, called once per frame, latches them into the held and held-previous masks.
 * isHeld, isPressed and isReleased read only the latched masks, so their answers stay fixed
 * between two nextFrame calls. isPressed and isReleased detect an edge between the last two
 * frames.
 */
package c.a.a.a.d;

import android.view.KeyEvent;

// Codes with the top bit set address the soft key set instead of the key set.
public final class KeyInput {
   private static int softHeld = 0;
   private static int softHeldPrev = 0;
   private static int softPressed = 0;
   private static int softReleased = 0;
   public static int keysHeld = 0;
   public static int keysHeldPrev = 0;
   public static int keysPressed = 0;
   public static int keysReleased = 0;

   /**
    * Unlisted key codes map to bit 30 (1073741824); onKeyDown and onKeyUp report these as
    * unhandled but still set that bit.
    */
   private static int mapKeyCode(int c) {
      switch(c) {
      case 4:
         return 4;
      case 19:
         return 32;
      case 20:
         return 64;
      case 21:
         return 8;
      case 22:
         return 16;
      case 23:
      case 29:
      case 62:
      case 66:
         return 1;
      case 47:
      case 99:
         return 2;
      case 100:
         return 65536;
      case 102:
         return 16384;
      case 103:
         return 32768;
      default:
         return 1073741824;
      }
   }

   /**
    * held takes the pressed mask before the released bits are cleared from it, so a key pressed
    * and released within one frame is held for exactly one frame. isPressed is true on that frame
    * and isReleased on the next.
    */
   public static synchronized void nextFrame() {
      keysHeldPrev = keysHeld;
      keysHeld = keysPressed;
      keysPressed &= ~keysReleased;
      keysReleased = 0;
      softHeldPrev = softHeld;
      softHeld = softPressed;
      softPressed &= ~softReleased;
      softReleased = 0;
   }

   /**
    * Soft codes drop the top bit before they are stored, so 0x80000001 sets bit 0 of softPressed.
    */
   public static synchronized void pressKey(int keyCode) {
      if((keyCode & 0x80000000) != 0) {
         softPressed |= keyCode & Integer.MAX_VALUE;
      } else {
         keysPressed |= keyCode;
      }

   }

   public static boolean isHeld(int keyCode) {
      return (keyCode & 0x80000000) != 0?(keyCode & Integer.MAX_VALUE & softHeld) > 0:(keysHeld & keyCode) != 0;
   }

   public static synchronized boolean onKeyDown(KeyEvent event) {
      int key = mapKeyCode(event.getKeyCode());
      keysPressed |= key;
      return key != 1073741824;
   }

   public static synchronized void reset() {
      keysHeld = 0;
      keysHeldPrev = 0;
      keysPressed = 0;
      keysReleased = 0;
      softHeld = 0;
      softHeldPrev = 0;
      softPressed = 0;
      softReleased = 0;
   }

   public static synchronized void releaseKey(int keyCode) {
      if((keyCode & 0x80000000) != 0) {
         softReleased |= keyCode & Integer.MAX_VALUE;
      } else {
         keysReleased |= keyCode;
      }

   }

   public static boolean isPressed(int keyCode) {
      return (keyCode & 0x80000000) != 0?(softHeld & keyCode & Integer.MAX_VALUE) != 0 && (softHeldPrev & keyCode & Integer.MAX_VALUE) == 0:(keysHeld & keyCode) != 0 && (keysHeldPrev & keyCode) == 0;
   }

   public static synchronized boolean onKeyUp(KeyEvent event) {
      int key = mapKeyCode(event.getKeyCode());
      keysReleased |= key;
      return key != 1073741824;
   }

   public static boolean isReleased(int keyCode) {
      return (keyCode & 0x80000000) != 0?(softHeldPrev & keyCode & Integer.MAX_VALUE) != 0 && (softHeld & keyCode & Integer.MAX_VALUE) == 0:(keysHeldPrev & keyCode) != 0 && (keysHeld & keyCode) == 0;
   }
}
