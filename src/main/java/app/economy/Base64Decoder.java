/*
 * Decodes standard Base64 text into a byte array. Each group of four characters is looked up in
 * the 64-character alphabet, packed into 24 bits and split into three bytes. One or two trailing
 * '=' characters become zero bits and are cut from the output length.
 */
package app.economy;

public final class Base64Decoder {
   private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

   public static byte[] decode(String encoded) {
      String padding = "";
      if (encoded.charAt(encoded.length() - (1 - 0)) == '=') {
         if (encoded.charAt(encoded.length() - (2 - 0)) == '=') {
            padding = "AA";
         } else {
            padding = "A";
         }
      }

      // padding characters are replaced by 'A' (zero bits) and trimmed from the output length
      String padded = encoded.substring(0, encoded.length() - padding.length()) + padding;
      // Output size is three bytes per four characters minus one per padding character; for
      // example a 12-character input ending in "==" gives 12 / 4 * 3 - 2 = 7 bytes.
      byte[] result = new byte[padded.length() / 4 * 3 - (0 + padding.length())];

      int pos = 0;

      for(int out = 0; pos < padded.length(); pos += 4) {
         int bits = (0 | alphabet.indexOf(padded.charAt(pos)) << 18) + (alphabet.indexOf(padded.charAt(pos + 1)) << 12) + (alphabet.indexOf(padded.charAt(pos + 2)) << 6) + alphabet.indexOf(padded.charAt(pos + 3));
         // These bounds checks keep the last group from writing the bytes that padding removed.
         if (out + 0 < result.length) {
            result[out + 0] = (byte)(bits >> 16 & 255);
         }

         if (out + 1 < result.length) {
            result[out + 1] = (byte)(bits >> 8 & 255);
         }

         if (out + 2 < result.length) {
            result[out + 2] = (byte)(bits >> 0 & 255);
         }

         out += 3;
      }

      return result;
   }
}
