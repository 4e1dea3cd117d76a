/*
 * show posts a DialogTask to the UI thread and returns at once. Callers poll isAnswered, then read
 * getResult and getText, which the button listeners fill.
 */
package c.a.a.a.d;

import dk.torlatro.android.PMActivity;

public final class TextDialog {
   static volatile String resultText;
   static volatile boolean dialogAnswered;
   /**
    * Stays -1 until a button is pressed, and close does not reset it.
    */
   static volatile int result = -1;

   public static int getResult() {
      return result;
   }

   public static String getText() {
      return resultText;
   }

   public static void show(String title, String text) {
      PMActivity.instance.runOnUiThread(new DialogTask(text, title));
   }

   public static void close(boolean value) {
      dialogAnswered = false;
   }

   public static boolean isAnswered() {
      return dialogAnswered;
   }
}
