/*
 * Reads elements one at a time out of XML-like markup held as UTF-8 bytes. parseNext moves to the
 * next element at the current level and reads its name and attributes. For an element that is not
 * self-closed, it finds the matching closing tag and keeps the bytes between the two tags as
 * content. getChild wraps that content in a new parser, so each deeper level is walked by its own
 * parser, and findElement chains them depth-first. Processing instructions, comments, '!'
 * declarations and closing tags met at a level are skipped. Strings and bytes are converted by the
 * class's own UTF-8 routines.
 */
package c.a.a.a.markup;

public final class MarkupParser
{
    /**
     * The trimmed bytes of the current tag, from the first byte after '<' up to and including the
     * closing '>'.
     */
    private byte[] tagBytes;
    private String tagName;
    /**
     * Filled by parseNext for the current element. Only the first attributeCount entries hold read
     * attributes.
     */
    private String[] attributeNames, attributeValues;
    private int attributeCount;

    /**
     * Index of the next byte to scan in data. It is -1 before the first parseNext, and afterwards
     * it always lies past the last tag consumed.
     */
    private int position;
    private int bodyStart;
    /**
     * data is the whole input for this level. content holds the body bytes of the current element,
     * between its opening '>' and the '<' of its matching closer.
     */
    private byte[] content, data;
    private boolean hasContent, hasData;

    /**
     * Message from the last failed parseNext. It is empty after reset.
     */
    private String error;

    /**
     * Searches depth-first, in document order. Each element at this level is tested before its
     * children, so the passed parser is advanced as a side effect. The result is the parser, at
     * this or a deeper level, that is positioned on the match, so getName and getContent read that
     * element. For example, "<r><a><b>t</b></a></r>" searched for "b" returns the grandchild
     * parser, whose getContent gives "t". A syntax error at any level ends the search at that
     * level, as if nothing were found there.
     */
    public final static MarkupParser findElement(MarkupParser parser, String elementName)
    {
        while (parser != null && parser.parseNext())
        {
            if (parser.getName().compareTo(elementName) == 0)
                return parser;
            MarkupParser sub = findElement(parser.getChild(), elementName);
            if (sub != null)
                return sub;
        }
        return null;
    }

    private final static String decodeUtf8(byte[] value)
    {
        if (value == null)
            return "";
        else
            return decodeUtf8Range(value, 0, value.length);
    }

    private final static String decodeUtf8Range(byte[] value, int start, int end)
    {
        // Holds the chars already flushed. It is normally built only from the final partial
        // buffer.
        String result = "";
        // No byte sequence yields more than one char, so end - start chars always suffice.
        char[] buffer = new char[end - start];
        int bufferUsed = 0;
        while (start < end)
        {
            int b1;
            // The (byte) casts keep both sides sign-extended in the same way, so the mask
            // comparisons work on negative bytes. A clear top bit means a one-byte char.
            if ((value[start] & 0x80) != 0x80)
            {
                b1 = start + 1;
                buffer[bufferUsed] = (char)value[start];
            }
            else if ((value[start] & (byte)0xE0) == (byte)0xC0)
            {
                // Two-byte form. For example, C3 A9 gives (0x03 << 6) + 0x29 = 0xE9, 'é'.
                buffer[bufferUsed] = (char)(((value[start] & (byte)0x1F) << 6) + (value[start + 1] & (byte)0x3F));
                b1 = start + 2;
            }
            else
            {
                // Any other lead byte takes the three-byte form using its low four bits. For
                // example, E2 82 AC gives 0x2000 + 0x80 + 0x2C = 0x20AC, '€'.
                buffer[bufferUsed] = (char)(((value[start] & (byte)0x0F) << 12) + ((value[start + 1] & (byte)0x3F) << 6) + (value[start + 2] & (byte)0x3F));
                b1 = start + 3;
            }
            bufferUsed++;
            start = b1;
            // The buffer fills only when every byte was a one-byte char; it is then flushed whole
            // and bufferUsed returns to 0.
            if (bufferUsed >= buffer.length)
            {
                bufferUsed = 0;
                result += new String(buffer);
            }
        }
        if (bufferUsed > 0)
        {
            // Only the used part of the buffer is turned into a string, so unused slots add no
            // '\0' chars.
            char[] finalData = new char[bufferUsed];
            for (int c = 0; c < finalData.length; c++)
                finalData[c] = buffer[c];
            if (result.length() == 0)
                result += new String(finalData);
            else
                result += new String(finalData);
        }
        return result;
    }

    private void reset()
    {
        // -1 marks a parser that has not started; parseNext moves it to 0 on its first pass.
        position = -1;
        data = null;
        hasData = false;
        tagBytes = null;
        attributeCount = 0;
        tagName = "";
        content = null;
        hasContent = false;
        bodyStart = -1;
        error = "";
    }

    /**
     * Only the first non-null array is kept; later calls return false. With null data, hasData
     * stays false, so parseNext returns false at once and getName returns "".
     */
    private boolean setData(byte[] value)
    {
        if (hasData)
            return false;
        data = value;
        if (data == null)
            return false;
        hasData = true;
        return true;
    }

    public MarkupParser()
    {
        reset();
    }

    public MarkupParser(String value)
    {
        reset();
        setData(encodeUtf8(value));
    }

    /**
     * Used by getChild to parse one element's content as a new level.
     */
    private MarkupParser(byte[] value)
    {
        reset();
        setData(value);
    }

    private final static byte[] encodeUtf8(String fromString)
    {
        // Three bytes per char is the largest form written, so the array cannot overflow. For
        // example, "é€" uses 2 + 3 = 5 of its 6 bytes.
        byte[] value = new byte[fromString.length() * 3];
        int byteCount = 0;
        for (int c = 0; c < fromString.length(); c++)
        {
            char ch = fromString.charAt(c);
            if (ch <= (char)0x7F)
                value[byteCount++] = (byte)ch;
            else if (ch <= (char)0x7FF)
            {
                // For example, 'é' (0xE9) gives 0xC3 and then 0xA9, the pair that decodeUtf8Range
                // turns back into 0xE9.
                value[byteCount++] = (byte)(((ch >> 6) & 0x1F) | 0xC0);
                value[byteCount++] = (byte)((ch & 0x3F) | 0x80);
            }
            else
            {
                // Chars above 0x7FF, including each half of a surrogate pair, take three bytes.
                // For example, '€' (0x20AC) gives E2 82 AC.
                value[byteCount++] = (byte)(((byte)(ch >> 12) & 0x0F) | 0xE0);
                value[byteCount++] = (byte)(((byte)(ch >> 6) & 0x3F) | 0x80);
                value[byteCount++] = (byte)(((byte)ch & 0x3F) | 0x80);
            }
        }
        // The result is trimmed to the bytes actually written.
        byte[] data = new byte[byteCount];
        for (int i = 0; i < data.length; i++)
            data[i] = value[i];
        return data;
    }

    public final MarkupParser getChild()
    {
        // The child starts at position -1 over this element's content bytes, so its parseNext
        // walks the nested elements independently of this parser.
        return hasContent?new MarkupParser(content):null;
    }

    public final String getName()
    {
        // The name of the element from the last successful parseNext. It is "" before the first
        // one and when there is no data.
        return hasData?tagName:"";
    }

    // Advances to the next element; returns false at the end of the input or on a syntax error (see error).
    public final boolean parseNext()
    {
        while (hasData)
        {
            // Only the first pass starts at 0. Later calls resume where the previous element or
            // skipped tag ended.
            if (position == -1)
                position = 0;

            int lastTagOpen = -1, lastTagClose = -1;
            boolean foundTag = false;
            int equalsFound = 0;
            boolean insideQuotes = false;
            boolean usingSingle = false;
            boolean foundTagOpen = false;
            boolean inComment = false;
            hasContent = false;
            // All per-tag state is cleared on each pass, so a skipped comment or closer leaves
            // nothing behind for the next tag.
            bodyStart = 0;
            attributeCount = 0;
            // Finds the next '<' and the first '>' after it that is not inside single or double
            // quotes (quotes inside a comment are not tracked). It also counts the '=' signs outside
            // quotes, which later size the attribute arrays.
            while (position < data.length && !foundTag)
            {
                if (!foundTagOpen)
                {
                    if (data[position] == (byte)'<')
                    {
                        lastTagOpen = position;
                        foundTagOpen = true;
                        // The check looks at the three bytes after '<', so "<!--" marks a comment;
                        // "<!DOCTYPE" does not.
                        inComment = position + 3 < data.length && data[position + 1] == (byte)'!' && data[position + 2] == (byte)'-' && data[position + 3] == (byte)'-';
                    }
                }
                else
                {
                    if (insideQuotes)
                    {
                        if ((data[position] == (byte)'\'') && usingSingle)
                            insideQuotes = false;
                        else if ((data[position] == (byte)'\"') && !usingSingle)
                            insideQuotes = false;
                    }
                    else
                    {
                        switch (data[position])
                        {
                            case (byte)'=':
                                equalsFound++;
                                break;
                            case (byte)'\"':
                                // Inside a comment quotes are not tracked, so an unmatched quote
                                // in comment text cannot hide the '>' that ends it.
                                insideQuotes = !inComment;
                                usingSingle = false;
                                break;
                            case (byte)'\'':
                                insideQuotes = !inComment;
                                usingSingle = true;
                                break;
                            case (byte)'>':
                                lastTagClose = position;
                                foundTag = true;
                                break;
                        }
                    }
                }
                // After the loop, position is one past the '>' that ended the tag, or at the end
                // of the data.
                position++;
            }

            // Finding no '<' at all means the input is used up. That is a normal end, with no
            // error set.
            if ((lastTagOpen == -1) && (lastTagClose == -1))
                return false;

            // A '<' with no '>' after it ends parsing with an error.
            if (lastTagOpen < 0 || lastTagOpen >= lastTagClose || lastTagClose < 0 || lastTagClose > data.length)
            {
                error = "UNKNOWN - No complete tag found";
                return false;
            }

            // buffer holds everything after '<' up to and including '>'. For example, "<a x='1'>"
            // gives "a x='1'>".
            byte[] buffer = new byte[lastTagClose - lastTagOpen];
            for (int i = 1; i < (lastTagClose - lastTagOpen) + 1; i++)
                buffer[i - 1] = data[i + lastTagOpen];

            int actualStart = 0;
            int actualEnd = 0;

            if (buffer.length > 0)
            {
                // Leading whitespace and '\0' are skipped; the trailing '>' keeps the scan inside
                // the buffer.
                for (actualStart = 0; (buffer[actualStart] == (byte)' ') || (buffer[actualStart] == (byte)'\n') || (buffer[actualStart] == (byte)'\r') || (buffer[actualStart] == (byte)'\t') || (buffer[actualStart] == (byte)'\0'); actualStart++) { }
            }

            // The last byte is always '>', so the scan stops at once and actualEnd becomes
            // buffer.length. No trailing bytes are trimmed.
            for (actualEnd = buffer.length - 1; (buffer[actualEnd] == (byte)' ') || (buffer[actualEnd] == (byte)'\n') || (buffer[actualEnd] == (byte)'\r') || (buffer[actualEnd] == (byte)'\t') || (buffer[actualEnd] == (byte)'\0'); actualEnd--){}
            actualEnd++;

            if (actualStart == actualEnd || actualStart > actualEnd || actualEnd > buffer.length || actualStart < 0)
                tagBytes = null;
            else if (actualStart <= 0 && actualEnd >= buffer.length)
                tagBytes = buffer;
            else
            {
                tagBytes = new byte[actualEnd - actualStart];
                for (int i = 0; i < actualEnd - actualStart; i++)
                    tagBytes[i] = buffer[actualStart + i];
            }

            // A processing instruction such as "<?xml ...?>" is skipped; position is already past
            // its '>'.
            if (tagBytes[0] == (byte)'?')
                continue;

            // If the '>' is preceded by "--", the comment is complete and is skipped. Otherwise
            // that '>' was inside the comment, and scanning goes on to the real "-->". Other '!'
            // declarations, such as <!DOCTYPE ...>, end at their '>'.
            if (tagBytes[0] == (byte)'!')
            {
                // The length counts the '!' and the trailing '>'. For example, "<!--->" gives 5
                // bytes and fails, while "<!---->" gives 6 and is skipped as a complete comment.
                if (tagBytes.length <= 5)
                {
                    error = "Your comment is malformed";
                    return false;
                }
                else
                {
                    // When this is false (a complete comment or a declaration), nothing more is
                    // done, and the outer loop scans again from position, which is already past
                    // the '>'.
                    if (tagBytes[1] == (byte)'-' && tagBytes[2] == (byte)'-' && !((tagBytes[tagBytes.length - 1] == (byte)'>') && (tagBytes[tagBytes.length - 2] == (byte)'-') && (tagBytes[tagBytes.length - 3] == (byte)'-')))
                    {
                        // Skip ahead to the closing "-->" of the comment
                        byte phase = 0;
                        // Phase 0 looks for '-', phase 1 needs a second '-', and phase 2 needs
                        // '>'. A mismatch goes back to phase 0 without consuming the byte. Phase 4
                        // means position is just past "-->".
                        while (phase != 4)
                        {
                            while (phase == 0)
                            {
                                while ((position < data.length) && (data[position] != (byte)'-'))
                                    position++;
                                if (position < data.length)
                                {
                                    if (data[position] == (byte)'-')
                                    {
                                        phase++;
                                        position++;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                            }
                            while (phase == 1)
                            {
                                if (position < data.length)
                                {
                                    if (data[position] == (byte)'-')
                                    {
                                        phase++;
                                        position++;
                                    }
                                    else
                                        phase = 0;
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                            }
                            while (phase == 2)
                            {
                                if (position < data.length)
                                {
                                    if (data[position] == (byte)'>')
                                    {
                                        phase = 4;
                                        position++;
                                    }
                                    else
                                        phase = 0;
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                            }
                        }
                        continue;
                    }
                }
            }
            else if (tagBytes[0] == (byte)'/')
                continue;
            else if (((tagBytes[0] >= (byte)'A') && (tagBytes[0] <= (byte)'Z')) || ((tagBytes[0] >= (byte)'a') && (tagBytes[0] <= (byte)'z')))
            {
                // The name runs up to the first whitespace, '/' or '>'. The trailing '>' makes the
                // scan stop inside tagBytes.
                int tagNameLength = 0;
                while ((tagBytes[tagNameLength] != (byte)' ') && (tagBytes[tagNameLength] != (byte)'\n') && (tagBytes[tagNameLength] != (byte)'\r') && (tagBytes[tagNameLength] != (byte)'\t') && (tagBytes[tagNameLength] != (byte)'/') && (tagBytes[tagNameLength] != (byte)'>') && (tagNameLength < tagBytes.length))
                    tagNameLength++;
                // tagBytes holds only bytes that were encoded here or taken from the input, so the
                // name is decoded from the same UTF-8.
                tagName = decodeUtf8Range(tagBytes, 0, tagNameLength);

                boolean tagOnly = false;

                // equalsFound counts the '=' signs outside quotes across the whole tag, so it
                // bounds how many attributes can be read. For example, "<a href=\"x\" id='y'>"
                // gives 2.
                if (equalsFound > 0)
                {
                    // One more name than '=' signs, so a bare name after the last value is read and
                    // reported as a missing '='.
                    attributeNames = new String[equalsFound + 1];
                    attributeValues = new String[equalsFound];
                    // Attribute reading starts right after the name.
                    int p = tagNameLength;
                    int iteration = 0;
                    // Each pass reads name='value', with spaces allowed around '=' and either
                    // quote kind. The loop ends at the first byte that is neither whitespace nor a
                    // letter, and that byte must be '/' or '>'.
                    while (true)
                    {
                        if ((tagBytes[p] == (byte)' ' || tagBytes[p] == (byte)'\n' || tagBytes[p] == (byte)'\r' || tagBytes[p] == (byte)'\t') && p < tagBytes.length)
                        {
                            p++;
                            continue;
                        }
                        // The first byte that is not a letter ends the attribute list, and it is
                        // checked below as '/' or '>'.
                        if (!(((tagBytes[p] >= (byte)'A') && (tagBytes[p] <= (byte)'Z')) || ((tagBytes[p] >= (byte)'a') && (tagBytes[p] <= (byte)'z'))))
                            break;
                        int attribPtr = 0;
                        int attribNameStart = p;
                        // Only a space, '=' or '>' ends an attribute name; a tab or newline stays
                        // part of it.
                        while ((tagBytes[attribPtr + p] != (byte)' ') && (tagBytes[attribPtr + p] != (byte)'=') && (tagBytes[attribPtr + p] != (byte)'>') && ((attribPtr + p) < tagBytes.length))
                            attribPtr++;
                        attributeNames[iteration] = decodeUtf8Range(tagBytes, attribNameStart, p + attribPtr);
                        p += attribPtr;
                        while (tagBytes[p] == (byte)' ' && p < tagBytes.length)
                            p++;
                        if (tagBytes[p] == (byte)'=')
                        {
                            p++;
                            while (tagBytes[p] == (byte)' ' && p < tagBytes.length)
                                p++;
                            if ((tagBytes[p] == (byte)'\"') || (tagBytes[p] == (byte)'\''))
                            {
                                byte quoteChar = tagBytes[p];
                                int valueLength = 0;
                                p++;
                                int valueOffset = p;
                                // The value runs to the next quote of the same kind, so the other
                                // kind may appear inside it. For example, "'a\"b'" yields a"b.
                                while ((tagBytes[valueLength + p] != quoteChar) && ((valueLength + p) < tagBytes.length))
                                    valueLength++;

                                attributeValues[iteration] = decodeUtf8Range(tagBytes, valueOffset, valueOffset + valueLength);
                                p += valueLength;
                                // Step past the closing quote. Since tagBytes ends with '>', a
                                // byte must remain after the quote; reaching the end means the tag
                                // ended early.
                                if (p < tagBytes.length)
                                    p++;
                                if (p >= tagBytes.length)
                                {
                                    error = "SYNTAX - Reached inconclusive end of tag in element - <" + decodeUtf8(tagBytes);
                                    return false;
                                }
                            }
                            else
                            {
                                error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attributeNames[iteration] + "' in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                        }
                        else
                        {
                            error = "SYNTAX - Expecting '=' after attribute name '" + attributeNames[iteration] + "' in element - <" + decodeUtf8(tagBytes);
                            return false;
                        }
                        iteration++;
                        // Updated only after a full name='value' pair, so it counts complete
                        // attributes. For "<a href=\"x\" id='y'>" it ends at 2, with names href
                        // and id and values x and y.
                        attributeCount = iteration;
                    }
                    // A '/' marks a self-closed tag such as "<a x='1'/>", and only spaces may come
                    // between it and '>'.
                    if (tagBytes[p] == (byte)'/')
                    {
                        tagOnly = true;
                        if (p < tagBytes.length)
                            p++;
                        while (tagBytes[p] == (byte)' ' && p < tagBytes.length)
                            p++;
                        if (tagBytes[p] != (byte)'>')
                        {
                            error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(tagBytes);
                            return false;
                        }
                    }
                    else if (tagBytes[p] != (byte)'>')
                    {
                        error = "SYNTAX - Attribute name must start with letter in element - <" + decodeUtf8(tagBytes);
                        return false;
                    }
                }
                else
                {
                    // With no '=', any bytes between the name and '/' or '>' are ignored. For
                    // example, "<br clear>" is named br, has no attributes, and still needs a
                    // "</br>".
                    int p = tagNameLength;
                    while ((tagBytes[p] != (byte)'/') && (tagBytes[p] != (byte)'>') && (p < tagBytes.length))
                        p++;
                    if (tagBytes[p] == (byte)'/')
                    {
                        tagOnly = true;
                        if (p < tagBytes.length)
                            p++;
                        while (tagBytes[p] == (byte)' ' && p < tagBytes.length)
                            p++;
                        if (tagBytes[p] != (byte)'>')
                        {
                            error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(tagBytes);
                            return false;
                        }
                    }
                }

                // An element that is not self-closed must have a matching closer later in data;
                // the bytes in between become its content.
                if (!tagOnly)
                {
                    // Find the matching closing tag, counting nested elements of the same name
                    int savedPosition = position;
                    byte[] tagNameBytes = encodeUtf8(tagName);
                    // Scanning starts just after the opening tag's '>'; position itself is changed
                    // only when a closer is found.
                    int scanPos = position;
                    boolean foundCloser = false;
                    boolean inCloser = false;
                    boolean closerSub = false;
                    int matchPos = 0;
                    // depth starts at 1 for the element just opened. An opening "<name ...>" adds a
                    // level, and a matching closing tag removes one.
                    int depth = 1;
                    // Holds the '<' of the tag now being examined, and is reset to -1 once that
                    // tag proves not to match. When depth reaches 0 it marks where the content
                    // ends.
                    int contentStart = -1;
                    // Example with "<a><a>x</a></a>": after the outer "<a>" ends at 2, the inner
                    // "<a>" raises depth to 2, "</a>" at 7 lowers it to 1, and "</a>" at 11 lowers
                    // it to 0 with contentStart 11.
                    while (scanPos < data.length)
                    {
                        if (inCloser)
                        {
                            // A second '/' in a closer, such as "<//a>" or "</a/>", is a syntax
                            // error.
                            if (closerSub && (data[scanPos] == (byte)'/'))
                            {
                                error = "SYNTAX - multiple / found in closing tag for - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            else if (data[scanPos] == (byte)'/')
                            {
                                // Only a '/' right after '<' marks a closing tag; one after the
                                // name marks a self-closed tag.
                                if (matchPos == 0)
                                    closerSub = true;
                            }
                            else if (data[scanPos] == (byte)'>')
                            {
                                if (closerSub)
                                {
                                    // matchPos reaching at least the name length means the whole
                                    // name matched, possibly followed by spaces; a shorter name
                                    // such as "</ab>" for "abc" does not count.
                                    if (matchPos >= tagNameBytes.length)
                                    {
                                        depth--;
                                        if (depth == 0)
                                        {
                                            foundCloser = true;
                                            break;
                                        }
                                    }
                                    matchPos = 0;
                                    closerSub = false;
                                    inCloser = false;
                                    contentStart = -1;
                                }
                                else
                                {
                                    // A same-named opener adds a level only when it is not
                                    // self-closed, so "<a/>" inside an "a" element leaves depth
                                    // unchanged.
                                    if (matchPos >= tagNameBytes.length && data[scanPos - 1] != (byte)'/')
                                        depth++;
                                    matchPos = 0;
                                    closerSub = false;
                                    inCloser = false;
                                    contentStart = -1;
                                }
                            }
                            else if (data[scanPos] == (byte)' ' || data[scanPos] == (byte)'\n' || data[scanPos] == (byte)'\r' || data[scanPos] == (byte)'\t')
                            {
                                // Whitespace partway through the name means a different, shorter
                                // name.
                                if ((matchPos > 0) && (matchPos < tagNameBytes.length))
                                {
                                    matchPos = 0;
                                    closerSub = false;
                                    inCloser = false;
                                    contentStart = -1;
                                }
                                // Whitespace after the full name starts the attributes, which are
                                // passed over up to '>'.
                                else if (matchPos == tagNameBytes.length)
                                    matchPos++;
                            }
                            else
                            {
                                // In a closer, any byte that breaks the name match ends the
                                // candidate, including extra text after the name.
                                if (closerSub)
                                {
                                    if ((matchPos < tagNameBytes.length) && (data[scanPos] == tagNameBytes[matchPos]))
                                        matchPos++;
                                    else
                                    {
                                        matchPos = 0;
                                        closerSub = false;
                                        inCloser = false;
                                        contentStart = -1;
                                    }
                                }
                                else
                                {
                                    // In an opener, a byte right after the full name (matchPos
                                    // equal to the length) means a longer name, such as "<ab" for
                                    // "a", so the candidate is reset. Once whitespace has pushed
                                    // matchPos past the length, attribute bytes leave the match
                                    // alone.
                                    if ((matchPos < tagNameBytes.length) && (data[scanPos] == tagNameBytes[matchPos]))
                                        matchPos++;
                                    else if (matchPos <= tagNameBytes.length)
                                    {
                                        matchPos = 0;
                                        closerSub = false;
                                        inCloser = false;
                                        contentStart = -1;
                                    }
                                }
                            }
                        }
                        else if (data[scanPos] == (byte)'<')
                        {
                            // Each '<' outside a candidate starts a new one.
                            inCloser = true;
                            contentStart = scanPos;
                        }
                        scanPos++;
                    }
                    // The end of data was reached with depth still above 0.
                    if (!foundCloser)
                    {
                        error = "SYNTAX - missing closing tag for - <" + decodeUtf8(tagBytes);
                        return false;
                    }
                    else
                    {
                        hasContent = true;
                        // The content is the bytes from just after the opening '>' to the '<' of
                        // the matching closer. In the example above, that is data[3..11),
                        // "<a>x</a>".
                        content = new byte[contentStart - savedPosition];
                        for (int i = 0; i < content.length; i++)
                            content[i] = data[i + savedPosition];
                        // Step past the closer's '>', so the next parseNext continues with the
                        // element's next sibling.
                        position = scanPos;
                        position++;
                        return true;
                    }
                }
                // A self-closed element has no content, so getChild returns null and getContent
                // returns "".
                hasContent = false;
                return true;
            }
            else
            {
                // For example, "<1a>" fails here.
                error = "SYNTAX - Element name must start with letter - <" + decodeUtf8(tagBytes);
                return false;
            }
        }
        // Reached only when there is no data.
        return false;
    }

    public final String getContent()
    {
        // Nested markup inside the element is returned as raw text along with any character data,
        // and entities are not decoded.
        return hasContent?decodeUtf8(content):"";
    }
}
