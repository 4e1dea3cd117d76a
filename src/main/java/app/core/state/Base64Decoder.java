/*
 * Decodes standard Base64 text by turning each four-character group into a 24-bit number and
 * splitting it into three bytes.
 */
package app.core.state;

public final class Base64Decoder {
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String s) {
        String s2 = "";
        // Trailing '=' padding is replaced by one or two 'A' (value 0); an 8-character input
        // ending in "==" yields 6 - 2 = 4 bytes.
        if (s.charAt(s.length()-1) == '=') {
            if (s.charAt(s.length()-2) == '=') s2 = "AA";
            else { s2 = "A"; }
        }
        String s3 = s.substring(0, s.length()-s2.length()) + s2;
        byte[] result = new byte[(s3.length()/4)*3 - s2.length()];
        for (int i = 0, j = 0; i < s3.length(); i += 4, j += 3) {
            int n = (alphabet.indexOf(s3.charAt(i)) << 18)
                + (alphabet.indexOf(s3.charAt(i+1)) << 12)
                + (alphabet.indexOf(s3.charAt(i+2)) << 6)
                + alphabet.indexOf(s3.charAt(i+3));
            // The bounds checks drop the zero bytes that the substituted padding produces.
            if (j+0 < result.length) result[j+0] = (byte)((n >> 16) & 0xFF);
            if (j+1 < result.length) result[j+1] = (byte)((n >>  8) & 0xFF);
            if (j+2 < result.length) result[j+2] = (byte)((n >>  0) & 0xFF);
        }
        return result;
    }
}
