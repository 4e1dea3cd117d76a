package app.currency.tracking;

public final class Base64Decoder {

    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Length must be a multiple of four, and an empty string fails at charAt(-1). Each '=' becomes
     * 'A' (value 0) and removes one output byte: 8 characters ending in "==" give 3*2-2 = 4 bytes.
     */
    public static byte[] decode(String s) {

        // Calculate the padding string according to Base64 spec.
        String padding = "";
        if (s.charAt(s.length() - 1) == '=') {
            if (s.charAt(s.length() - 2) == '=') {
                padding = "AA";
            } else {
                padding = "A";
            } // end if
        } // end if

        // Add the padding
        s = s.substring(0, s.length() - padding.length()) + padding;

        // The array to hold the result.
        byte[] result = new byte[(3 * (s.length() / 4)) - padding.length()];

        // Keep track of location in the result array
        int pos = 0;

        // Process 4 characters at a time.
        for (int i = 0; i < s.length(); i += 4) {
            // A character outside the alphabet gives indexOf -1 and is not rejected.
            int group = (alphabet.indexOf(s.charAt(i)) << 18) + (alphabet.indexOf(s.charAt(i + 1)) << 12) + (alphabet.indexOf(s.charAt(i + 2)) << 6) + alphabet.indexOf(s.charAt(i + 3));

            // The bounds checks leave out the padding bytes of the last group.
            if (pos + 0 < result.length) result[pos + 0] = (byte) ((group >> 16) & 0xFF);
            if (pos + 1 < result.length) result[pos + 1] = (byte) ((group >> 8) & 0xFF);
            if (pos + 2 < result.length) result[pos + 2] = (byte) ((group >> 0) & 0xFF);

            pos += 3;
        } // end for: each four character set

        return result;

    } // end decode

} //end of class
