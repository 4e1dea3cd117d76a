/*
 * Pull parser that walks the elements of one nesting level in a UTF-8 byte buffer. Each parseNext
 * call scans from pos to the next element, passing over declarations, end tags and comments, reads
 * its name, checks its attributes and, unless it is self-closed, finds the matching end tag. The
 * bytes between the start and end tags become content, which getContent decodes and getChild wraps
 * in a new parser over the same array. Deeper levels are reached by nesting parsers, as
 * findElement does recursively. getName, getContent and getChild describe only the element from
 * the latest parseNext call.
 */
package app.xml;

public final class XmlParser
{
    /**
     * Index in data where the next scan starts: -1 until the first parseNext, which treats it as
     * 0, and afterwards just past the last start tag or end tag consumed.
     */
    private int pos = -1;
    /**
     * The bytes being parsed; a child parser holds the parent's content array itself, not a copy.
     */
    private byte[] data = null;
    /**
     * True once a non-null source is set; while false, parseNext returns false and getName returns
     * "".
     */
    private boolean hasData = false;
    /**
     * The current tag without its '<', trimmed at the front and ending with the '>'; <a x='1'>
     * gives a x='1'>.
     */
    private byte[] tagBytes = null;
    /**
     * Name of the latest start tag read, as decoded from the bytes up to the first whitespace, '/'
     * or '>'.
     */
    private String tagName = "";
    private String[] attrNames;
    private String[] attrValues;
    private int attrCount;
    /**
     * Bytes between the '>' of the start tag and the '<' of its matching end tag, nested markup
     * included.
     */
    private byte[] content = null;
    /**
     * False for self-closed elements and after any parseNext pass that finds no element, so
     * getChild then returns null and getContent returns "".
     */
    private boolean hasContent = false;
    private int nestingLevel = -1;
    private String error = "";

    /**
     * Parse the string supplied.
     */
    public XmlParser(String source)
    {
        super();
        reset();
        // encodeUtf8 calls length() on the source, so a null source throws NullPointerException.
        setSource(encodeUtf8(source));
    }
    
    /**
     * Default constructor
     */
    public XmlParser()
    {
        super();
        // With no source, hasData stays false, so parseNext returns false and getName returns "".
        reset();
    }
    
    /**
     * Private constructor for nested parsers (child elements)
     */
    
    private XmlParser(byte[] content)
    {
        super();
        reset();
        // The array is stored as it is, so the child parser reads the parent's content bytes
        // directly.
        setSource(content);
    }
    // get the specified subelement element from the supplied parent
    public static XmlParser findElement(XmlParser parent, String elementName)
    {
        // Each parseNext advances parent, so the elements passed over are consumed; a false
        // return, at end of data or on a syntax error, ends the search at this level and can lead
        // to null.
        while (parent != null && parent.parseNext())
        {    
            if (parent.getName().compareTo(elementName) == 0) {
                return parent;
            }
            
            // A null child, for a self-closed element, makes the recursive call return null at
            // once.
            XmlParser subElement = findElement(parent.getChild(), elementName);
            
            if (subElement != null) {
                return subElement;
            }
        }
        
        return null;
    }

    /**
     * Decodes a whole array; null gives "".
     */
    private static String decodeUtf8(byte[] bytes) 
    {
        if (bytes == null) {
            return "";
        }
        else {
            return decodeUtf8Range(bytes, 0, bytes.length);
        }
    }
    
    /**
     * Turns UTF-8 bytes into a String by the lead byte of each sequence: a clear high bit is one
     * byte, 110xxxxx starts two bytes, and any other lead is read as three bytes. Example: {0x68,
     * 0xC3, 0xA9} gives 'h', then ((0xC3 & 0x1F) << 6) + (0xA9 & 0x3F) = 0xC0 + 0x29 = 0xE9, 'é',
     * so the result is "hé".
     */
    private static String decodeUtf8Range(byte[] bytes, int offset, int end)
    {
        int strPos;
        String strResult = "";
        char ch1;
        // end is exclusive: (b, 3, 7) decodes b[3..6]. Each byte yields at most one char, so
        // end - offset chars always suffice.
        char[] utf16 = new char[end - offset];
        int utfPos = 0;
        
        strPos = offset; 
        while (strPos < end) 
        {
            if ((bytes[strPos] & 0x80) != 0x80) {
                ch1 = (char)bytes[strPos++];
            }
            else if ((bytes[strPos] & 0xE0) == 0xC0) {
               ch1 = (char)(((bytes[strPos] & 0x1F) << 6) + (bytes[strPos + 1] & 0x3F));
               strPos += 2;
            }
            else {
               ch1 = (char)(((bytes[strPos] & 0x0F) << 12) + ((bytes[strPos + 1] & 0x3F) << 6) + (bytes[strPos + 2] & 0x3F));
               strPos += 3;
            }
            
            utf16[utfPos++] = ch1;

            // The buffer only fills when every byte was a one-byte char, and the range is then
            // used up, so this flush runs at most once, on the last byte.
            if (utfPos >= utf16.length)
            {
                strResult += new String(utf16);
                utfPos = 0;
            }
        }
        
        // The buffer is only partly filled when multibyte sequences occurred, so just the used
        // chars are copied; "hé" above uses 2 of 3 slots.
        if (utfPos > 0)
        {
            char[] utf16Extra = new char[utfPos];
            
            for (int i=0; i<utf16Extra.length; i++) {
                utf16Extra[i] = utf16[i];
            }
            
            if (strResult.length() == 0) {
                strResult = new String(utf16Extra);
            }
            else {
                strResult += new String(utf16Extra);
            }
        }
        
        return strResult;
    }
    
    /**
     * Each constructor calls this before setSource, which only accepts data while hasData is
     * false.
     */
    private void reset()
    {
        pos = -1;
        data = null;
        hasData = false;
        tagBytes = null;
        attrCount = 0;
        tagName = "";
        content = null;
        hasContent = false;
        nestingLevel = -1;
        error = "";
    }

    /**
     * Takes only the first non-null array; it changes nothing and returns false when data is
     * already set or bytes is null.
     */
    private boolean setSource(byte[] bytes)
    {
        if (!hasData)
        {
            data = bytes;
            
            if (data != null)
            {
                hasData = true;
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Encodes each char by its value into one byte (up to 0x7F), two bytes (up to 0x7FF) or three
     * bytes. The buffer is sized for three bytes per char and then copied to the used length.
     * Example: 'é' (0xE9) becomes 0xC3 0xA9, and 0x20AC becomes 0xE2 0x82 0xAC.
     */
    private static byte[] encodeUtf8(String utf16) 
    {
        byte[] utf8 = new byte[utf16.length() * 3];
        int strPos = 0;
        int utfPos = 0;
        
        for (strPos = 0; strPos < utf16.length(); strPos++) 
        {
            char ch = utf16.charAt(strPos);
            
            if (ch <= 0x007F) {
                utf8[utfPos++] = (byte)ch;
            }
            else if (ch<= 0x07FF) {
                utf8[utfPos++] = (byte)(0xC0 | ((ch >> 6) & 0x1F));
                utf8[utfPos++] = (byte)(0x80 | (ch & 0x3F));
            }
            else {
                utf8[utfPos++] = (byte)(0xE0 | ((byte)(ch >> 12) & 0x0F));
                utf8[utfPos++] = (byte)(0x80 | ((byte)(ch >> 6) & 0x3f));
                utf8[utfPos++] = (byte)(0x80 | ((byte)ch & 0x3f));
            }
        }
        
        byte[] utf8resized = new byte[utfPos];
        for (int i=0; i<utf8resized.length; i++) {
            utf8resized[i] = utf8[i];
        }
        
        return utf8resized;
    }
    
    /**
     * tagName is set as soon as a start tag's name is read, so after a false return it can still
     * hold the previous or the failed element's name.
     */
    public final String getName()
    {
        if (!hasData) {
            return "";
        }
        else {
            return tagName;
        }
    }
    
    /**
     * Decodes the raw inner bytes, including the markup of nested elements. The result is "" for
     * self-closed elements, before any element is read and after parseNext returns false. <a></a>
     * also gives "", through an empty range.
     */
    public final String getContent()
    {
        if (!hasContent) {
            return "";
        }
        else {
            return decodeUtf8(content);
        }
    }
    
    /**
     * Each call returns a new parser over the current element's content, starting at its first
     * byte, so it walks the direct children. The result is null for a self-closed element or when
     * no element is current. For <a></a> the child's array is empty, so its first parseNext
     * returns false.
     */
    public final XmlParser getChild() 
    {
        if (!hasContent) {
            return null;
        }
        else
        {
            return new XmlParser(content);
        }
    }

    /**
     * Advances to the next element at this level and returns true once one is read, setting
     * tagName, the attributes and, unless it is self-closed, content. pos then lies just past its
     * end tag or its self-closing '>'. False means either that no further '<' was found or that a
     * syntax error occurred, in which case error holds a message that later calls do not clear.
     */
    public final boolean parseNext()
    {
        if (!hasData) {
            return false;
        }
        
        // Each pass reads one tag; only the skipped kinds (declarations, end tags, comments and
        // other '!' tags) reach the next pass, through continue.
        while (true)
        {
            if (pos == -1 ) {
                pos = 0;
            }
            
            // Cleared at the start of each pass, so any false return leaves no current content.
            hasContent = false;
            nestingLevel = 0;
            attrCount = 0;
            
            int attributeCount = 0;
            int left = -1;
            int right = -1;
            boolean reachedRight = false;
            boolean reachedLeft = false;
            // Quoted text is skipped while looking for '>', so a '>' inside an attribute value
            // does not end the tag. An unclosed quote leaves the tag incomplete. Quotes inside a
            // comment are not tracked.
            boolean inLiteral = false;
            boolean inSingleLiteral = false;
            boolean inComment = false;
            
            // Finds the first '<' at or after pos, then the first '>' outside quotes, counting
            // each '=' outside quotes to size the attribute arrays. Example: <a href='x=1' t="2">
            // gives attributeCount 2, since the '=' inside 'x=1' is quoted.
            while (pos < data.length && reachedRight == false)
            {
                if (reachedLeft == false)
                {
                    if (data[pos] == '<')
                    {
                        left = pos;
                        reachedLeft = true;
                        // Detects "<!--" so that quotes inside comments do not open literals; the
                        // index test keeps the three-byte lookahead inside data.
                        inComment = pos + 3 < data.length && data[pos + 1] == '!' && data[pos + 2] == '-' && data[pos + 3] == '-';
                    }
                }
                else // reached left but not right yet
                {
                    // search for right tag, skipping quoted literals
                    if (inLiteral)
                    {
                        if ((data[pos] == '\'' && inSingleLiteral) || 
                            (data[pos] == '\"' && !inSingleLiteral))
                        {
                            inLiteral = false;
                        }
                    }
                    else
                    {
                        switch (data[pos])
                        {
                            case '\"':
                                inLiteral = !inComment;
                                inSingleLiteral = false;
                                break;
                                
                            case '\'':
                                inLiteral = !inComment;
                                inSingleLiteral = true;
                                break;
                                
                            case '=':
                                ++attributeCount;
                                break;
                                
                            case '>':
                                right = pos;
                                reachedRight = true;
                                break;
                                
                            default:
                                break;
                        } // switch
                    }
                }
                
                ++pos;
            } // while

            // No '<' is left: this is the normal end of the level, returning false with error
            // unchanged.
            if (left == -1 && right == -1) {
                break;
            }
            
            // A '<' was found but no '>' followed before the end of data.
            if (left < 0 || left >= right || right < 0 || right > data.length) 
            {
                error = "UNKNOWN - No complete tag found";
                break;
            }
            
            // Copies data[left+1 .. right], dropping the '<' and keeping the '>': for <b/> with
            // left 0 and right 3, result is "b/>".
            byte[] result = new byte[right - left];
            for (int i = 1; i < (right - left) + 1; i++) {
               result[i - 1] = data[i + left];
            }
            

            int resultTrimLeft = 0;
            int resultTrimRight = 0;
            
            // Skips leading whitespace and NUL bytes, so "< a>" still yields the name a; the scan
            // stops at the final '>' at the latest.
            if (result.length > 0) 
            {
               while (result[resultTrimLeft] == ' ' || 
                      result[resultTrimLeft] == '\n' || 
                      result[resultTrimLeft] == '\r' || 
                      result[resultTrimLeft] == '\t' || 
                      result[resultTrimLeft] == 0) {
                  ++resultTrimLeft;
               }
            }
            
            // The last byte is always the '>', so the trailing scan stops on it and tagBytes keeps
            // the '>' that the comment test and the attribute parser rely on.
            resultTrimRight = result.length - 1;
            while (result[resultTrimRight] == ' ' || 
                   result[resultTrimRight] == '\n' || 
                   result[resultTrimRight] == '\r' || 
                   result[resultTrimRight] == '\t' || 
                   result[resultTrimRight] == 0) {
               resultTrimRight--;
            }
            resultTrimRight++;
                        
            if (resultTrimLeft != resultTrimRight && resultTrimLeft <= resultTrimRight && resultTrimRight <= result.length && resultTrimLeft >= 0) 
            {
               // A new array is made only when the front trim removed bytes; otherwise result is
               // kept.
               if (resultTrimLeft > 0 || resultTrimRight < result.length) 
               {
                  byte[] resultTrim = new byte[resultTrimRight - resultTrimLeft];
                  for (int i = 0; i < resultTrimRight - resultTrimLeft; i++) {
                     resultTrim[i] = result[resultTrimLeft + i];
                  }
                  
                  result = resultTrim;
               }
            }
            else {
                result = null;
            }
            
            tagBytes = result;
            
            if (tagBytes == null || tagBytes.length == 0)
            {
                error = "SYNTAX - Empty element found";
                return false;
            }
            
            // <?...?> declarations and end tags that reach this level are passed over; the end
            // tags of elements read here were already consumed by the content scan below.
            if (tagBytes[0] == '?' || // <? tag ?>
                tagBytes[0] == '/') { // </ tag >
                continue;
            }
            else if (tagBytes[0] == '!')
            {
                // Shorter '!' tags are rejected: <!--> gives tagBytes "!-->" of 4 bytes and is
                // reported as malformed.
                if (tagBytes.length>5)
                {   // skip comments <! ... -->
                    
                    // if we have a comment that starts and ends immediately,
                    // skip it and loop to a new tag; other '!' forms, such as
                    // <!DOCTYPE ...>, end at their '>'
                    if ((tagBytes[tagBytes.length - 1] == '>' &&
                        tagBytes[tagBytes.length - 2] == '-' &&
                        tagBytes[tagBytes.length - 3] == '-') ||
                        tagBytes[1] != '-' || tagBytes[2] != '-') {
                        continue;
                    }
                    
                    // Otherwise the first '>' fell inside the comment. Data is scanned on from
                    // pos to the next "-->", and reaching the end without one is an error. phase
                    // counts how much of "-->" has matched, and a mismatch in phase 1 or 2
                    // restarts at 0 without consuming the byte.
                    int phase = 0;
                    
                    // Example: in <!-- a>b -->, the first '>' was the one in a>, and this scan
                    // runs from b to the closing "-->".
                    while (phase != 3)
                    {
                        switch (phase)
                        {
                            case 0:
                                // search for dashes
                                while (pos < data.length && data[pos] != '-') {
                                    ++pos;
                                }
                                
                                if (pos < data.length) 
                                {
                                    if (data[pos] == '-') {
                                        ++phase;
                                        ++pos;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                                
                                break;
                                
                            case 1:
                                if (pos < data.length) 
                                {
                                    if (data[pos] == '-') 
                                    {
                                        ++phase;
                                        ++pos;
                                    }
                                    else {
                                        phase = 0;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                                break;
                                
                            case 2:
                                if (pos < data.length) 
                                {
                                    if (data[pos] == '>') 
                                    {
                                        phase = 3;
                                        pos++;
                                    }
                                    else {
                                        phase = 0;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return false;
                                }
                                break;
                                
                            default:
                                break;
                        }
                    } // while
                    
                    // continue to a new tag
                    continue;
                }
                else
                {
                    error = "Your comment is malformed";
                    return false;
                }
            }
            else if ((tagBytes[0] >= 'A' && tagBytes[0] <= 'Z') || 
                     (tagBytes[0] >= 'a' && tagBytes[0] <= 'z')) 
            {
                // The name ends at whitespace, '/' or '>'.
                int i = 0;

                while (i<tagBytes.length && tagBytes[i] != ' ' && tagBytes[i] != '\n' && tagBytes[i] != '\r' && tagBytes[i] != '\t' && tagBytes[i] != '/' && tagBytes[i] != '>') {
                    ++i;
                }
                
                // For tagBytes "item id='7'>", i stops at 4, so the name is "item"; only the first
                // byte was checked to be a letter.
                tagName = decodeUtf8Range(tagBytes, 0, i);
                
                // Remains true only when a '/' followed by '>' ends the tag; every path that
                // reaches the '>' without a '/' sets it false.
                boolean selfClosed = true;
                
                // The '=' count from the tag scan chooses the parser. A tag without '=' has any
                // text between the name and the '>' passed over, so <a b> reads as a plain start
                // tag.
                if (attributeCount > 0)
                {
                    // One more name than '=' signs, so a bare name after the last value is read and
                    // reported as an error.
                    attrNames = new String[attributeCount + 1];
                    attrValues = new String[attributeCount];
                    
                    // Each pass skips whitespace, then either reads one name='value' pair or ends
                    // the tag at '/' or '>'. Example: item id='7'/> stores id with value 7 at
                    // index 0, then the '/' followed by '>' leaves selfClosed true.
                    int attributeIndex = 0;
                    
                    // Read the attribute names and assign their values 
                    // and also assign the value for the self-closing tag.
                    while (true)
                    {
                        // get to the start of the next attribute name
                        if (i<tagBytes.length && (tagBytes[i] == 32 || tagBytes[i] == '\n' || tagBytes[i] == '\r' || tagBytes[i] == '\t')) 
                        {
                            i++;
                            continue;
                        }
                        
                        // if we're at the beginning of an attribute name
                        if ((tagBytes[i] >= 'A' && tagBytes[i] <= 'Z') || 
                                (tagBytes[i] >= 'a' && tagBytes[i] <= 'z')) 
                        {
                            // parse the attribute name and store
                            int curLeft = i;
                            // An attribute name ends only at a space or '='; tabs and newlines
                            // stay part of the name.
                            while (i < tagBytes.length && tagBytes[i] != ' ' && tagBytes[i] != '=') {
                                ++i;
                            }
                            attrNames[attributeIndex] = decodeUtf8Range(tagBytes, curLeft, i);
                            
                            // skip ahead to the '='
                            while (i<tagBytes.length && tagBytes[i] == 32) {
                                ++i;
                            }
                            
                            if (i >= tagBytes.length) {
                                error = "SYNTAX - Reached inconclusive end of tag in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            
                            if (tagBytes[i] == '=')
                            {
                                // finished with attribute name.. and found the equals sign
                            }
                            else {
                                error = "SYNTAX - Expecting '=' after attribute name '" + attrNames[attributeIndex] + "' in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            
                            // now that we've found the equals sign, we need to search for the starting quote
                            if (i<tagBytes.length) {
                                ++i;
                            }
                            
                            while (i<tagBytes.length && tagBytes[i] == 32) {
                                ++i;
                            }
                            
                            if (i >= tagBytes.length) {
                                error = "SYNTAX - Reached inconclusive end of tag in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            
                            // we've found either the starting " or ' .. so we remember that char as the closing
                            char closingChar = ' ';
                            // An unquoted value, as in x=1, is an error.
                            if (tagBytes[i] == '\"' || tagBytes[i] == '\'')
                            {
                                closingChar = (char)tagBytes[i];
                            }
                            else {
                                error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attrNames[attributeIndex] + "' in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            
                            if (i<tagBytes.length) {
                                ++i;
                            }
                            
                            // read the attribute value up to the closing quote
                            curLeft = i;
                            // The value runs to the next byte equal to the opening quote, so the
                            // other quote kind may appear inside: x="it's" gives it's.
                            while (i < tagBytes.length && tagBytes[i] != closingChar) {
                                ++i;
                            }
                            attrValues[attributeIndex] = decodeUtf8Range(tagBytes, curLeft, i);
                            
                            // skip the quote
                            if (i<tagBytes.length) {
                                ++i;
                            }
                            
                            // check to make sure we haven't just reached the end of the line..
                            if (i >= tagBytes.length) {
                                error = "SYNTAX - Reached inconclusive end of tag in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                            
                            attributeIndex++;
                            
                            
                            ++attrCount;
                        }
                        else if (tagBytes[i] == '/')
                        {
                            // a self-closing tag after the attributes, like <PROPERTY PROP="asdf"/>
                            
                            if (i<tagBytes.length) {
                                ++i;
                            }
                            
                            // skip any whitespace, and expecting the next char to be >
                            while (i<tagBytes.length && tagBytes[i] == ' ') {
                                ++i;
                            }
                            
                            if (i<tagBytes.length && tagBytes[i] == '>')
                            {
                                // just break out of everything, nothing needs to change... the code after this while loop will take care of the self-closed tag
                                break;
                            }
                            else
                            {
                                error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(tagBytes);
                                return false;
                            }
                        }
                        else if (tagBytes[i] == '>')
                        {
                            // A '>' right after the attributes means a start tag with content, as
                            // in <item id='7'>.
                            selfClosed = false;
                            break;
                        }
                        else
                        {
                            // Example: <a x='1' 2y='3'> fails here at the 2.
                            error = "SYNTAX - Attribute name must start with letter in element - <" + decodeUtf8(tagBytes);
                            return false;
                        }
                    } // while
                }
                else
                {
                    // no attributes.. 
                    // we only need to parse the tag for self-closing
                    
                    while (i < tagBytes.length && tagBytes[i] != '/' && tagBytes[i] != '>') {
                        ++i;
                    }
                    
                    if (i < tagBytes.length && tagBytes[i] == '/')
                    {
                        selfClosed = true;
                        
                        // move past the slash
                        if (i<tagBytes.length) {
                            ++i;
                        }
                        
                        // skip any space
                        while (i<tagBytes.length && tagBytes[i] == ' ') {
                            ++i;
                        }
                        
                        if (i<tagBytes.length && tagBytes[i] == '>') {
                            // this is fine, break from the loop here
                        }
                        else {
                            // Any text between the '/' and the '>' other than spaces, as in
                            // <br/x>, is an error.
                            error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(tagBytes);
                            return false;
                        }
                    }
                    else {
                        selfClosed = false;
                    }
                }                
                
                if (!selfClosed)
                {
                    // the content runs until the matching closing tag,
                    // taking nested elements with the same name into account
                    int nCur = pos;
                    int closeLeft = -1;
                    int writtenSoFar = 0;
                    // nestCount starts at 1 for this element. An opening "<name ...>" raises it,
                    // "</name>" lowers it, and the content ends when it reaches 0. Quotes and
                    // comments are not skipped in this scan.
                    int nestCount = 1;
                    
                    boolean findingNextClosingAngle = false;
                    boolean foundSlash = false, foundRightAngle = false;

                    // The name is encoded back to bytes so it can be compared with data byte by
                    // byte.
                    byte[] localTagBytes = encodeUtf8(tagName);
                    
                    while (foundRightAngle == false && nCur < data.length)
                    {
                        // finding appropriate closing tag
                        if (findingNextClosingAngle)
                        {
                            // A second '/' while an end tag is still being matched, as in <//a>,
                            // fails the parse.
                            if (foundSlash && data[nCur] == '/')
                            {
                                error = "SYNTAX - multiple / found in closing tag for - <" + decodeUtf8(tagBytes);
                                return false;
                            }

                            if (data[nCur] == '/')
                            {
                                // only a '/' right after '<' marks a closing tag; one after
                                // the name marks a self-closed tag
                                if (writtenSoFar == 0) {
                                    foundSlash = true;
                                }
                            }
                            else if (data[nCur] == '>')
                            {
                                // found a closing tag
                                // if we found the slash too
                                if (foundSlash)
                                {
                                    // writtenSoFar only reaches the name length after every name
                                    // byte has matched. So </ab> is not taken for </a>, because
                                    // the 'b' resets the match. </a > is accepted, because the
                                    // space moves writtenSoFar past the length.
                                    if (writtenSoFar >= localTagBytes.length)
                                    {
                                        nestCount--;
                                        if (nestCount == 0)
                                        {
                                            // found the proper closing tag
                                            foundRightAngle = true;
                                            break;
                                        }
                                        else
                                        {
                                            // found the appropriate closing tag
                                            // but it goes to a nested element
                                            findingNextClosingAngle = false;
                                            foundSlash = false;
                                            writtenSoFar = 0;
                                        }
                                    }
                                    else
                                    {
                                        // found a non-match closing tag
                                        findingNextClosingAngle = false;
                                        foundSlash = false;
                                        writtenSoFar = 0;
                                    }
                                }
                                else
                                {
                                    // found an opening tag that is nested
                                    // since we found a left bracket, and then we find a right bracket.. without finding a slash
                                    if (writtenSoFar >= localTagBytes.length && data[nCur - 1] != '/')
                                    {                                        
                                        // <a x='1'> counts through the whitespace path, while <a/>
                                        // does not, since the byte before its '>' is '/'.
                                        nestCount++;
                                        
                                        // since we found a matching opening tag, continue from here..
                                        findingNextClosingAngle = false;
                                        foundSlash = false;
                                        writtenSoFar = 0;
                                    }
                                    else
                                    {
                                        // found a non match opening tag
                                        findingNextClosingAngle = false;
                                        foundSlash = false;
                                        writtenSoFar = 0;
                                    }
                                }
                            }
                            else if (data[nCur] == ' ' || data[nCur] == '\n' || data[nCur] == '\r' || data[nCur] == '\t')
                            {
                                // found whitespace

                                // there has to have already been a match to something
                                if (writtenSoFar > 0 && writtenSoFar < localTagBytes.length)
                                {
                                    // since we found whitespace and we're in the middle of trying to match
                                    findingNextClosingAngle = false;
                                    foundSlash = false;
                                    writtenSoFar = 0;
                                }
                                else if (writtenSoFar == localTagBytes.length)
                                {
                                    // after the full name the attributes follow; they are
                                    // passed over up to '>'
                                    writtenSoFar++;
                                }
                            }
                            else if (foundSlash == true)
                            {
                                if (writtenSoFar < localTagBytes.length)
                                {
                                    if (data[nCur] == localTagBytes[writtenSoFar])
                                    {
                                        writtenSoFar++;
                                    }
                                    else
                                    {
                                        // if we're writing the closing tag and we stumble
                                        findingNextClosingAngle = false;
                                        foundSlash = false;
                                        writtenSoFar = 0;
                                    }
                                }
                                else
                                {
                                    // found the slash but not the matches
                                    findingNextClosingAngle = false;
                                    foundSlash = false;
                                    writtenSoFar = 0;
                                }
                            }
                            else // no slash, matching the name of an opening tag
                            {
                                // Once the full name has matched, a further name byte resets the
                                // match, so <itemlist> is not counted for item; bytes after a
                                // space, with writtenSoFar past the length, are passed over as
                                // attributes.
                                if (writtenSoFar < localTagBytes.length)
                                {
                                    if (data[nCur] == localTagBytes[writtenSoFar])
                                    {
                                        writtenSoFar++;
                                    }
                                    else
                                    {
                                        // we're writing a closing tag and we stumble
                                        findingNextClosingAngle = false;
                                        foundSlash = false;
                                        writtenSoFar = 0;
                                    }
                                }
                                else if (writtenSoFar == localTagBytes.length)
                                {
                                    // the name is longer than the tag name
                                    findingNextClosingAngle = false;
                                    foundSlash = false;
                                    writtenSoFar = 0;
                                }
                            }
                        }
                        else
                        {
                            // not looking for a closing tag
                            if (data[nCur] == '<')
                            {
                                // found potential closing angle
                                findingNextClosingAngle = true;
                                // closeLeft keeps the latest '<', which becomes the end of content
                                // once the matching end tag closes.
                                closeLeft = nCur;
                            }
                        }
                        
                        nCur++;
                    } // while
                    
                    // The data ran out before nestCount reached 0, as in <a><b></b> with no </a>.
                    if (!foundRightAngle)
                    {
                        error = "SYNTAX - missing closing tag for - <" + decodeUtf8(tagBytes);
                        return false;
                    }
                    else
                    {
                        // we found the next closing tag
                        
                        hasContent = true;
                        // Content is data[pos .. closeLeft-1]: for <a>hi</a>, pos is 3 after the
                        // start tag and closeLeft is 5, giving "hi". pos then moves to 9, past the
                        // '>' of </a>.
                        content = new byte[closeLeft - pos];
                        
                        for (i = 0; i < closeLeft - pos; i++) {
                            content[i] = data[i + pos];
                        }
                        
                        pos = nCur;
                        ++pos;
                        
                        return true;
                    }
                } // if (!selfClosed)
                else
                {
                    // it is a self-closed tag
                    hasContent = false;
                    return true;
                }
            } // else if alphabetical tagname is detected
            else
            {
                // Any other first byte, such as a digit or the '>' of <>, ends the parse with an
                // error.
                error = "SYNTAX - Element name must start with letter - <" + decodeUtf8(tagBytes);
                return false;
            }
        }
        
        // Reached only through the two breaks: no tag left, or an incomplete tag.
        return false;
    }
}
