package app.font;

import app.storage2.AssetArchive;

public final class FontTable {
    public static short[][] charIndex;
    public static int[] charAdvance;
    public static int[] lineCapacity;
    public static int[] letterSpacing;
    public static int[] bufferSize;
    protected static boolean[] proportional;
    protected static int[] fontId;
    protected static int[] activeSlot;
    protected static short[][] charOffsets;
    protected static byte[][] charWidths;
    protected static byte[][] lineNumbers;

    public FontTable() {
    }

    public static int countFitting(int width, int size, String text, int offset) {
        int count;
        if (!proportional[size]) {
            count = (width + letterSpacing[size]) / (charAdvance[size] + letterSpacing[size]);
        } else {
            int length = text.length();

            int i;
            for(i = offset; i < length; ++i) {
                char c = text.charAt(i);
                if (c < '\0' || c >= '\u0800') {
                    c = ' ';
                }

                int remaining = width - charWidths[size][c];
                if (remaining < 0) {
                    break;
                }

                width = remaining - letterSpacing[size];
            }

            count = i - offset;
        }

        return count;
    }

    public static int measureText(String text, int fontSize) {
        int width;
        if (!proportional[fontSize]) {
            width = text.length() * (charAdvance[fontSize] + letterSpacing[fontSize]) - letterSpacing[fontSize];
        } else {
            width = 0;
            int length = text.length();

            for(int i = 0; i < length; ++i) {
                char c = text.charAt(i);
                if (c < '\0' || c >= '\u0800') {
                    c = ' ';
                }

                width += charWidths[fontSize][c];
            }

            width += (length - 1) * letterSpacing[fontSize];
        }

        return width;
    }

    public static void allocate(int fontCount) {
        charIndex = new short[7][];
        charAdvance = new int[7];
        lineCapacity = new int[7];
        letterSpacing = new int[7];
        bufferSize = new int[7];
        proportional = new boolean[7];
        fontId = new int[7];

        int i;
        for(i = 0; i < 7; ++i) {
            fontId[i] = -1;
        }

        activeSlot = new int[7];
        charOffsets = new short[7][];
        charWidths = new byte[7][];
        lineNumbers = new byte[7][];
    }

    public static void loadFont(int slot, short glyphResId, short widthResId, byte defaultWidth, short codepointResId, int baseAdvance, int letterSpacingPx, int fontSizePt) {
        charIndex[slot] = new short[2048];
        charWidths[slot] = new byte[2048];
        byte[] glyphWidths = AssetArchive.readEntryBytes(widthResId);
        short[] glyphCodepoints = AssetArchive.readShortArray(codepointResId);
        int glyphCount = glyphCodepoints.length;
        fontId[slot] = glyphResId;
        TextureData.load(fontId[slot]);
        charOffsets[slot] = new short[glyphCount];
        lineNumbers[slot] = new byte[glyphCount];

        for(int c = 0; c < 2048; ++c) {
            charIndex[slot][c] = -1;
            charWidths[slot][c] = defaultWidth;
        }

        int textureWidth = TextureData.getWidth(fontId[slot]);
        short offset = 0;
        int lineWidth = 0;

        // Lay the glyphs out in rows that fit the texture width
        for(int i = 0; i < glyphCount; ++i) {
            int codepoint = glyphCodepoints[i];
            charIndex[slot][codepoint] = (short)i;
            charWidths[slot][codepoint] = glyphWidths[i];
            if (offset + glyphWidths[i] > textureWidth) {
                offset = 0;
                ++lineWidth;
            }

            lineNumbers[slot][i] = (byte)lineWidth;
            charOffsets[slot][i] = offset;
            offset = (short)(offset + glyphWidths[i]);
            ++offset;
        }

        lineCapacity[slot] = TextureData.getHeight(fontId[slot]) / (lineWidth + 1) - 1;
        charAdvance[slot] = TextureData.getWidth(fontId[slot]) / glyphCount;
        letterSpacing[slot] = 1;
        activeSlot[slot] = -1;
        proportional[slot] = true;
        if (!proportional[slot]) {
            charAdvance[slot] = 0;
        }

    }

    public static boolean isLoaded(int slot) {
        return fontId[slot] >= 0;
    }

    public static int[] wrapLines(int maxWidth, String text, int slot) {
        if (fontId[slot] == -1) {
            return null;
        } else {
            int length = text.length();
            int[] lineStarts = new int[length];
            boolean isStartOfLine = true;
            int spacesSeen = 0;
            int position = 0;
            int lineCount = 0;

            while(true) {
                while(true) {
                    if (position >= length) {
                        int[] result = new int[lineCount];

                        for(int i = 0; i < lineCount; ++i) {
                            result[i] = lineStarts[i];
                        }

                        return result;
                    }

                    boolean processChar = false;
                    switch(text.charAt(position)) {
                        case '\n':
                            // A repeated line break after text starts an empty line
                            if (!isStartOfLine && spacesSeen > 0) {
                                if (lineCount >= lineStarts.length) {
                                    return null;
                                }

                                lineStarts[lineCount++] = position;
                            }

                            ++spacesSeen;
                            ++position;
                            break;
                        case ' ':
                        case '\u000f':
                            ++position;
                            break;
                        default:
                            isStartOfLine = false;
                            spacesSeen = 0;
                            processChar = true;
                    }

                    if (processChar) {
                        isStartOfLine = false;
                        int charsFitting = countFitting(maxWidth, slot, text, position);
                        int wrapEnd = position + charsFitting;
                        int wrapPoint = -1;
                        if (wrapEnd > length) {
                            wrapEnd = length;
                        }

                        int i;
                        for(i = position; i < wrapEnd; ++i) {
                            if (text.charAt(i) == '\n') {
                                wrapPoint = i;
                                break;
                            }

                            if (text.charAt(i) == ' ' || text.charAt(i) == '\u000f') {
                                wrapPoint = i;
                            }
                        }

                        if (i < length && wrapPoint > 0 && text.charAt(i) != ' ') {
                            wrapEnd = wrapPoint;
                        } else {
                            wrapEnd = i;
                        }

                        if (wrapEnd >= 99999) {
                            wrapEnd = 99999;
                            length = 0;
                        }

                        int lineStart = position;
                        if (position <= wrapEnd) {
                            lineStart = position;
                        } else {
                            lineStart = wrapEnd;
                        }

                        if (lineCount >= lineStarts.length) {
                            return null;
                        }

                        lineStarts[lineCount++] = lineStart;
                        position = wrapEnd;
                        isStartOfLine = false;
                    }
                }
            }
        }
    }

    public static String[] splitLines(int maxWidth, String text, int slot) {
        int[] lineStarts = wrapLines(maxWidth, text, slot);
        String[] lines;
        if (lineStarts == null) {
            lines = null;
        } else {
            lines = new String[lineStarts.length];

            for(int i = 0; i < lineStarts.length; ++i) {
                if (i == lineStarts.length - 1) {
                    lines[i] = text.substring(lineStarts[i]);
                } else {
                    lines[i] = text.substring(lineStarts[i], lineStarts[i + 1]);
                }
            }
        }

        return lines;
    }
}
