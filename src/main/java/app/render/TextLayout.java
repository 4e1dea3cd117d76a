package app.render;

import app.bits.AssetReader;

public final class TextLayout
{
    public static short[][] charIndex;
    public static int[] letterSpacing;
    public static int[] baseline;
    public static int[] glyphWidth;
    public static int[] lineGap;

    protected static int[] fontHandle;
    protected static int[] lineSpacing;
    protected static boolean[] proportional;
    protected static byte[][] charAdvance;
    protected static byte[][] lineIndex;
    protected static short[][] charOffset;

    public static int countFittingChars(int maxWidth, int fontVariant, String text, int startIndex)
    {
        if (proportional[fontVariant]) {
            int length = text.length();

            int i = startIndex;
            for (; i < length; ++i) {
                char ch = text.charAt(i);

                if ((ch < 0) || (ch >= 2048)) {
                    ch = ' ';
                }

                maxWidth -= charAdvance[fontVariant][ch];
                if (maxWidth < 0) {
                    return i - startIndex;
                }

                maxWidth -= letterSpacing[fontVariant];
            }

            return i - startIndex;
        }

        return (letterSpacing[fontVariant] + maxWidth)
                / (glyphWidth[fontVariant] + letterSpacing[fontVariant]);
    }

    public static int measureWidth(String text, int fontVariant)
    {
        int charCount = text.length();
        int totalWidth;

        if (!proportional[fontVariant]) {
            totalWidth = (charCount * (glyphWidth[fontVariant] + letterSpacing[fontVariant]))
                    - letterSpacing[fontVariant];
        } else {
            totalWidth = 0;

            for (int i = 0; i < charCount; ++i) {
                char ch = text.charAt(i);

                if ((ch < 0) || (ch >= 2048)) {
                    ch = ' ';
                }

                totalWidth += charAdvance[fontVariant][ch];
            }

            totalWidth += (charCount - 1) * letterSpacing[fontVariant];
        }

        return totalWidth;
    }

    public static void initFonts(int fontCount)
    {
        charIndex = new short[7][];
        glyphWidth = new int[7];
        baseline = new int[7];
        letterSpacing = new int[7];
        lineGap = new int[7];
        proportional = new boolean[7];
        fontHandle = new int[7];

        for (int i = 0; i < 7; ++i) {
            fontHandle[i] = -1;
        }

        lineSpacing = new int[7];
        charOffset = new short[7][];
        charAdvance = new byte[7][];
        lineIndex = new byte[7][];
    }

    public static void loadFont(int fontIndex, short textureName, short advanceDataName, byte defaultAdvance,
                                short charCodesName, int height, int ascent, int extra)
    {
        charIndex[fontIndex] = new short[2048];
        charAdvance[fontIndex] = new byte[2048];

        byte[] advanceData = AssetReader.readEntry(advanceDataName);
        short[] charCodes = AssetReader.readShortArray(charCodesName);
        int charCount = charCodes.length;

        fontHandle[fontIndex] = textureName;
        TextureManager.ensureLoaded(fontHandle[fontIndex]);

        charOffset[fontIndex] = new short[charCount];
        lineIndex[fontIndex] = new byte[charCount];

        for (int i = 0; i < 2048; ++i) {
            charIndex[fontIndex][i] = -1;
            charAdvance[fontIndex][i] = defaultAdvance;
        }

        int textureWidth = TextureManager.getWidth(fontHandle[fontIndex]);
        short xPos = 0;
        int line = 0;

        // Lay the glyphs out in rows that wrap at the texture width
        for (short i = 0; i < charCount; ++i) {
            short charCode = charCodes[i];
            charIndex[fontIndex][charCode] = i;
            charAdvance[fontIndex][charCode] = advanceData[i];

            if (xPos + advanceData[i] > textureWidth) {
                xPos = 0;
                ++line;
            }

            lineIndex[fontIndex][i] = (byte) line;
            charOffset[fontIndex][i] = xPos;
            xPos = (short) (xPos + advanceData[i] + 1);
        }

        baseline[fontIndex] = TextureManager.getHeight(fontHandle[fontIndex]) / (line + 1) - 1;

        glyphWidth[fontIndex] = TextureManager.getWidth(fontHandle[fontIndex]) / charCount;

        letterSpacing[fontIndex] = 1;

        lineSpacing[fontIndex] = -1;

        proportional[fontIndex] = true;

        if (!proportional[fontIndex]) {
            glyphWidth[fontIndex] = 0;
        }
    }

    public static boolean isLoaded(int fontIndex)
    {
        return fontHandle[fontIndex] >= 0;
    }

    public static int[] computeLineBreaks(int maxWidth, String text, int fontVariant)
    {
        if (fontHandle[fontVariant] == -1) {
            return null;
        }

        int textLength = text.length();
        int[] breaks = new int[textLength];

        int newlineCount = 0;
        boolean lastWasSpace = true;
        boolean lastWasSpecial = false;
        int wordStart = 0;
        int breakCount = 0;

        while (wordStart < textLength) {
            switch (text.charAt(wordStart)) {
                case '\n':
                    if ((!lastWasSpace) && (newlineCount > 0)) {
                        if (breakCount >= breaks.length) {
                            return null;
                        }

                        breaks[breakCount++] = wordStart;
                    }

                    ++newlineCount;
                    ++wordStart;
                    break;
                case '\u000f':
                    ++wordStart;
                    break;
                case ' ':
                    ++wordStart;
                    break;
                default:
                    newlineCount = 0;
                    lastWasSpecial = true;
            }

            if (lastWasSpecial) {
                lastWasSpace = false;

                int charsToCheck = countFittingChars(maxWidth, fontVariant, text, wordStart);
                int wordEnd = wordStart + charsToCheck;

                if (wordEnd > textLength) {
                    wordEnd = textLength;
                }

                int breakPos = -1;

                int checkPos;
                for (checkPos = wordStart; checkPos < wordEnd; ++checkPos) {
                    if (text.charAt(checkPos) == '\n') {
                        breakPos = checkPos;
                        break;
                    }

                    if ((text.charAt(checkPos) == ' ') || (text.charAt(checkPos) == '\u000f')) {
                        breakPos = checkPos;
                    }
                }

                // Without a usable break point the line ends where the scan stopped
                if ((checkPos >= textLength) || (breakPos <= 0) || (text.charAt(checkPos) == ' ')) {
                    breakPos = checkPos;
                }

                if (breakPos >= 99999) {
                    breakPos = 99999;
                    textLength = 0;
                }

                int lineStart = wordStart > breakPos ? breakPos : wordStart;

                if (breakCount >= breaks.length) {
                    return null;
                }

                breaks[breakCount++] = lineStart;
                lastWasSpecial = false;
                wordStart = breakPos;
            }
        }

        int[] result = new int[breakCount];

        for (int i = 0; i < breakCount; ++i) {
            result[i] = breaks[i];
        }

        return result;
    }

    public static String[] splitLines(int maxWidth, String text, int fontVariant)
    {
        int[] breaks = computeLineBreaks(maxWidth, text, fontVariant);

        if (breaks == null) {
            return null;
        }

        String[] lines = new String[breaks.length];

        for (int i = 0; i < breaks.length; ++i) {
            if (i == breaks.length - 1) {
                lines[i] = text.substring(breaks[i]);
            } else {
                lines[i] = text.substring(breaks[i], breaks[i + 1]);
            }
        }

        return lines;
    }
}
