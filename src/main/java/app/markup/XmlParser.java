/*
 * Reads XML from a UTF-8 byte array one element at a time, without building a tree. Each next()
 * call moves position past the following element at the current level, skipping processing
 * instructions, comments, declarations and stray closing tags. It records the element's name, its
 * attributes and the raw bytes between its start tag and the matching closing tag. getChild()
 * wraps those bytes in a fresh parser, so nesting is walked by recursion, as findElement does
 * depth first. Position only moves forward, so an instance reads its document once; failures store
 * a message in error and make next() return false.
 */
package app.markup;

public final class XmlParser {

	private byte[] document;
	/**
	 * Becomes true only once a non-null array is set; next() and getTagName() check it before
	 * using document.
	 */
	private boolean hasDocument;
	
	/**
	 * Index of the next byte next() will scan; -1 until the first call, which moves it to 0.
	 */
	private int position;
	
	/**
	 * The current tag's bytes after '<', with leading whitespace trimmed and still ending in its
	 * '>', which stops the name and attribute scans before the array ends.
	 */
	private byte[] currentTag;
	private int tagEnd;
	private String tagName;
	private String[] attrNames;
	private String[] attrValues;
	private int attrCount;
	/**
	 * Bytes between the current element's start tag and its matching closing tag, meaningful only
	 * while hasContent is true; nested markup is kept as is.
	 */
	private byte[] content;
	private boolean hasContent;
	
	/**
	 * Message of the last failure; reset() clears it, but a successful next() leaves it unchanged.
	 */
	private String error;
	
	/**
	 * Encodes each char as one, two or three UTF-8 bytes into a buffer of three bytes per char,
	 * the most any char needs here, then copies the used part. Example: 'é' (0xE9) gives
	 * 0xC0|(0xE9>>6)=0xC3 and 0x80|(0xE9&0x3F)=0xA9.
	 */
	private static byte[] encodeUtf8(String input) {
		int len = 0;
		byte[] encoded = new byte[input.length() * 3];
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			if ((ch) <= 0x007F) {
				encoded[len++] = (byte) ch;
			} else if (ch <= 0x07FF) {
				encoded[len++] = (byte)(0xC0 | (0x1F & ((ch) >> 6)));
				encoded[len++] = (byte)(0x80 | (0x3F & ch));
			} else {
				encoded[len++] = (byte)(0xE0 | (0xF & ((ch) >> 12)));
				encoded[len++] = (byte)(0x80 | (0x3F & ((ch) >> 6)));
				encoded[len++] = (byte)(0x80 | (0x3F & ch));
			}
		}
		byte[] result = new byte[len];
		for (int j = 0; j < result.length; j++) {
			result[j] = encoded[j];
		}
		return result;
	}
	
	/**
	 * Decodes bytes start to end-1 by their lead byte: high bit clear is one byte, 110xxxxx starts
	 * two bytes, and any other lead is read as three. The char buffer has end-start slots, enough
	 * because each char uses at least one byte; it fills only when every byte is ASCII, otherwise
	 * its used part is copied into the result at the end.
	 */
	private static String decodeUtf8Range(byte[] byteArray, int start, int end) {
		String result = "";
		char[] buffer = new char[end-start];
		int pos = 0;
		while (start < end) {
			int inc;
			char ch;
			if ((byteArray[start] & 0X80) != 0X80) {
				ch = (char)byteArray[start];
				inc = 1;
			} else if ((byteArray[start] & 0XE0) == 0XC0) {
				ch = (char)(((byteArray[start] & 0X1F) << 6) + (byteArray[start+1] & 0X3F));
				inc = 2;
			} else {
				ch = (char)(((byteArray[start] & 0XF) << 12) + ((byteArray[start+1] & 0X3F) << 6) + (byteArray[start+2] & 0X3F));
				inc = 3;
			}
			buffer[pos++] = ch;
			if (pos >= buffer.length) {
				result += new String(buffer);
				pos = 0;
			}
			start += inc;
		}
		if (pos > 0) {
			char[] lastbuffer = new char[pos];
			for (int i=0; i<lastbuffer.length; i++) {
				lastbuffer[i] = buffer[i];
			}
			if (result.length() == 0) {
				result = new String(lastbuffer);
			} else {
				result += new String(lastbuffer);
			}
		}
		return result;
	}
	
	private static String decodeUtf8(byte[] byteArray) {
		// A null array decodes to an empty string instead of throwing.
		if (byteArray == null) {
			return "";
		}
		return decodeUtf8Range(byteArray, 0, byteArray.length);
	}
	
	/**
	 * Puts the parser into the no-document state; position -1 tells next() it has not started.
	 */
	private void reset() {
		position = -1;
		document = null;
		hasDocument = false;
		currentTag = null;
		attrCount = 0;
		tagName = "";
		content = null;
		hasContent = false;
		tagEnd = -1;
		error = "";
	}
	
	/**
	 * Accepts only the first non-null array; once a document is set, later calls return false and
	 * leave it unchanged.
	 */
	private boolean setDocument(byte[] data) {
		if (hasDocument) {
			return false;
		}
		document = data;
		if (document != null) {
			hasDocument = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Depth-first search: each element at this level is tested by name, then its content is
	 * searched by recursion before the next sibling is read. The parser returned is the one
	 * positioned on the match, so its getContent() and getChild() refer to it. Example: for "b" in
	 * "<a><b>x</b></a>", the top parser reads a, then the child parser over "<b>x</b>" reads b and
	 * is returned. Null means a level ran out of elements.
	 */
	public static XmlParser findElement(XmlParser node, String name) {
		while (true) {
			if (node == null) {
				return null;
			}
			if (node.next() == true) {
				if (node.getTagName().compareTo(name) == 0) {
					return node;
				}
				XmlParser result = findElement(node.getChild(), name);
				if (result != null) {
					return result;
				}
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Used by getChild() to parse content bytes as a document of their own.
	 */
	private XmlParser(byte[] document) {
		reset();
		setDocument(document);
	}

	/**
	 * Has no document, so next() returns false at once.
	 */
	public XmlParser() {
		reset();
	}
	public XmlParser(String doc) {
		reset();
		setDocument(encodeUtf8(doc));
	}

	/**
	 * Each call returns a new parser starting at the beginning of the content, or null when the
	 * current element is self-closed or no element has been read.
	 */
	public final XmlParser getChild() {
		if (!hasContent) {
			return null;
		}
		return new XmlParser(content);
	}
	
	/**
	 * Decodes the raw content, markup included: for "<a><b/>t</a>" it returns "<b/>t".
	 */
	public final String getContent() {
		if (!hasContent) {
			return "";
		}
		return decodeUtf8(content);
	}
	
	/**
	 * Name of the last element whose name next() read; empty before the first one.
	 */
	public final String getTagName() {
		if (hasDocument == false) {
			return "";
		}
		return tagName;
	}

	/**
	 * Returns true when it has moved onto the next element at this level, false at the end of the
	 * document or on a syntax error. The outer loop restarts the scan after each skipped tag.
	 */
	public final boolean next() {
		while (true) {
			if (hasDocument == false) {
				return false;
			}

			if (position == -1) {
				position = 0;
			}
			
			// Per-call state; attrCountMiddle counts '=' signs outside quotes so the attribute
			// arrays can be sized before parsing.
			hasContent = false;
			tagEnd = 0;
			attrCount = 0;
			int attrCountMiddle = 0;
			int openBracket = -1;
			int closeBracket = -1;

			boolean tagsDone = false;
			boolean insideTag = false;
			boolean inQuotes = false;
			boolean inSingleQuotes = false;
			boolean inComment = false;
			
			// Finds the next '<' and the first '>' after it that is not inside quotes, so a '>' in
			// a quoted value doesn't end the tag. Quotes inside a comment are not tracked.
			while ((position < document.length) && (tagsDone == false)) {
				if (insideTag == false) {
					if (document[position] == '<') {
						openBracket = position;
						insideTag = true;
						inComment = position + 3 < document.length && document[position + 1] == '!' && document[position + 2] == '-' && document[position + 3] == '-';
					}
				} else {
					// A quote closes only the kind that opened it, so in 'say "hi"' the double
					// quotes stay inside the value.
					if (inQuotes == true) {
						if ((document[position] == '\'' && inSingleQuotes == true) 
								|| (document[position] == '"' && inSingleQuotes == false)) {
							inQuotes = false;
						}
					} else {
						switch (document[position]) {
						case '"':
							inQuotes = inComment == false;
							inSingleQuotes = false;
							break;
						case '\'':
							inQuotes = inComment == false;
							inSingleQuotes = true;
							break;
						case '>':
							closeBracket = position;
							tagsDone = true;
							break;
						case '=':
							attrCountMiddle++;
						}
					}
				}
				position++;
			}
			// No '<' left: this level is finished, which is not an error.
			if (openBracket == -1 && closeBracket == -1) {
				return false;
			}
			// A '<' with no unquoted '>' after it.
			if ((openBracket >= 0 && openBracket < closeBracket && 
					closeBracket >= 0 && closeBracket <= document.length) == false) {
				error = "UNKNOWN - No complete tag found";
				return false;
			}
			
			// Copies the bytes after '<' through the '>'; for "<a x='1'>" at offset 0 the close is
			// at 8 and tempTag is the 8 bytes "a x='1'>".
			byte[] tempTag = new byte[closeBracket - openBracket];
			for (int i = 1; i < (closeBracket - openBracket + 1); i++) {
				tempTag[i-1] = document[i+openBracket];
			}

			int startIndex = 0;
			int endIndex = tempTag.length - 1;
			
			// Leading whitespace and NUL bytes are trimmed, so "< a>" reads as "a>".
			if (tempTag.length > 0) {
				while (tempTag[startIndex] == ' ' || tempTag[startIndex] == '\n' || tempTag[startIndex] == '\r' || tempTag[startIndex] == '	' || tempTag[startIndex] == 0) {
					startIndex++;
				}	
			}
			
			while (tempTag[endIndex] == ' ' || tempTag[endIndex] == '\n' || tempTag[endIndex] == '\r' || tempTag[endIndex] == '	' || tempTag[endIndex] == 0) {
				endIndex--;
			}

			if (!(startIndex != endIndex + 1 && startIndex <= endIndex + 1 && endIndex + 1 <= tempTag.length && startIndex>=0)) {
				currentTag = null;
			} else {
				// The array is copied only when trimming removed bytes; otherwise it is reused.
				if (! (startIndex <= 0 && endIndex + 1 >= tempTag.length)){
					currentTag = new byte[endIndex + 1 - startIndex];
					for (int j = 0; j < (endIndex + 1 - startIndex); j++) {
						currentTag[j] = tempTag[startIndex + j];
					}
				} else {
					currentTag = tempTag;
				}
			}
			
			// Processing instructions such as <?xml ...?> are skipped; scanning resumes after
			// their '>'.
			if (currentTag[0] == '?') {
				continue;
			} else if (currentTag[0] == '!') {
				// A '!' tag must be longer than five bytes including '>', so "<!-->" is rejected.
				if (currentTag.length > 5) {
					// The '>' found may lie inside the comment. If a comment doesn't end in "-->",
					// scan on for that sequence and resume after it. Other declarations end at '>'.
					if (currentTag[1] == '-' && currentTag[2] == '-' && (currentTag[currentTag.length-1] != '>' || currentTag[currentTag.length-2] != '-' || currentTag[currentTag.length-3] != '-')) {
						// commentTest counts how much of "-->" has matched; a mismatch resets it
						// without advancing, so the same byte is tried again. For "<!-- a > b -->"
						// the first '>' ends the tag early, and this scan resumes at " b -->" and
						// stops after its "-->".
						int commentTest = 0;
						while (commentTest != 3) {
							if (commentTest == 0) {
								while (position < document.length && document[position] != '-') {
									position++;
								}
								if (position < document.length) {
									if (document[position] == '-') {
										commentTest++;
										position++;
									}
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									return false;
								}
							} else if (commentTest == 1) {
								if (position < document.length) {
									if (document[position] == '-') {
										commentTest++;
										position++;
									} else {
										commentTest = 0;
									}
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									return false;
								}
							} else if (commentTest == 2) {
								if (position < document.length) {
									if (document[position] == '>') {
										commentTest++;
										position++;
									} else {
										commentTest = 0;
									}
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									return false;
								}
							}
						}
						continue;
					} else {
						continue;
					}
				} else {
					error = "Your comment is malformed";
					return false;
				}
			} else if (currentTag[0] == '/') {
				continue;
			}
			
			// The name must start with an ASCII letter and ends at the first whitespace, '/' or
			// '>'.
			if ((currentTag[0] >= 'A' && currentTag[0] <= 'Z') || (currentTag[0] >= 'a' && currentTag[0] <= 'z')) {
				int endNameIndex = 0;
				// The '>' kept at the end of currentTag stops this scan before the array ends.
				while ((currentTag[endNameIndex] == ' ' || currentTag[endNameIndex] == '\n' || currentTag[endNameIndex] == '\r' || currentTag[endNameIndex] == '\t' || currentTag[endNameIndex] == '/' || currentTag[endNameIndex] == '>') == false && endNameIndex < currentTag.length) {
					endNameIndex++;
				}
				tagName = decodeUtf8Range(currentTag, 0, endNameIndex);
				
				boolean selfClosed = false;
				
				if (attrCountMiddle > 0) {
					// One more name than '=' signs, so a bare name after the last value is read and
					// reported as a missing '='.
					attrNames = new String[attrCountMiddle + 1];
					attrValues = new String[attrCountMiddle];
					int attrIndex = 0;
					
					while (true) {
						while ((currentTag[endNameIndex] == ' ' || currentTag[endNameIndex] == '\n' || currentTag[endNameIndex] == '\r' || currentTag[endNameIndex] == '\t') && endNameIndex < currentTag.length) {
							endNameIndex++;
						}
						
						// Reads as notUpper != notLower, which holds only for an ASCII letter: a
						// letter fails exactly one range test, any other byte fails both.
						if ((currentTag[endNameIndex] < 'A' || currentTag[endNameIndex] > 'Z') == (currentTag[endNameIndex] < 'a' || currentTag[endNameIndex] > 'z') == false) {
							int endAttName = endNameIndex;
							while ((currentTag[endAttName] == ' ' || currentTag[endAttName] == '=' || currentTag[endAttName] == '>') == false && endAttName < currentTag.length) {
								endAttName++;
							}
							attrNames[attrIndex] = decodeUtf8Range(currentTag, endNameIndex, endAttName);
							endNameIndex = endAttName;
							while (currentTag[endNameIndex] == ' ' && endNameIndex < currentTag.length) {
								endNameIndex++;
							}
							// Spaces may sit on either side of '='; anything else after the name
							// is an error.
							if (currentTag[endNameIndex] == '=') {
								if (endNameIndex < currentTag.length) {
									endNameIndex++;
								}
							} else {
								error = "SYNTAX - Expecting '=' after attribute name '" + attrNames[attrIndex] + "' in element - <" + decodeUtf8(currentTag);
								return false;
							}
							
							while (currentTag[endNameIndex] == ' ' && endNameIndex < currentTag.length) {
								endNameIndex++;
							}
							
							boolean hasSingleQuotes = false;
							// Values must be quoted; the opening quote kind is remembered so the
							// other kind may appear inside.
							if (currentTag[endNameIndex] == '"' || currentTag[endNameIndex] == '\'') {
								if (currentTag[endNameIndex] == '\'') {
									hasSingleQuotes = true;
								} else {
									hasSingleQuotes = false;
								}
								if (endNameIndex < currentTag.length) {
									endNameIndex++;
								}
							} else {
								error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attrNames[attrIndex] + "' in element - <" + decodeUtf8(currentTag);
								return false;
							}
							
							int endValue = endNameIndex;
							// The value runs to the next quote of the same kind; for name='v' it
							// is decoded as "v", without quotes.
							while ((currentTag[endValue] == (hasSingleQuotes ? '\'' : '\"')) == false && endValue < currentTag.length) {
								endValue++;
							}
							attrValues[attrIndex] = decodeUtf8Range(currentTag, endNameIndex, endValue);
							endNameIndex = endValue;
							if (endNameIndex < currentTag.length) {
								endNameIndex++;
							}
							// Bytes must remain after the closing quote, at least the tag's '>'.
							if (endNameIndex >= currentTag.length) {
								error = "SYNTAX - Reached inconclusive end of tag in element - <" + decodeUtf8(currentTag);
								return false;
							}	
							attrIndex++;
							attrCount++;							
						} else if (currentTag[endNameIndex] == '/') {
							if (endNameIndex < currentTag.length) {
								endNameIndex++;
							}
							while (currentTag[endNameIndex] == ' ' && endNameIndex < currentTag.length) {
								endNameIndex++;
							}
							if (currentTag[endNameIndex] == '>') {
								selfClosed = true;
							} else {
								error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(currentTag);
								return false;
							}
							break;
						} else if (currentTag[endNameIndex] == '>') {
							break;
						} else {
							error = "SYNTAX - Attribute name must start with letter in element - <" + decodeUtf8(currentTag);
							return false;
						}
					}
				} else {
					// With no '=' in the tag, the bytes after the name are passed over, so "<a b>"
					// reads as element a with no attributes.
					while ((currentTag[endNameIndex] == '/' || currentTag[endNameIndex] == '>') == false && endNameIndex < currentTag.length) {
						endNameIndex++;
					}
					if (currentTag[endNameIndex] == '/') {
						if (endNameIndex < currentTag.length) {
							endNameIndex++;
						}
						while (currentTag[endNameIndex] == ' ' && endNameIndex < currentTag.length) {
							endNameIndex++;
						}
						if (currentTag[endNameIndex] == '>') {
							selfClosed = true;
						} else {
							error = "SYNTAX - / must be ultimately followed by > in element - <" + decodeUtf8(currentTag);
							return false;
						}
					}
				}
				
				if (selfClosed == false) {
					// Content starts right after the start tag's '>'; the loop below finds where
					// it ends.
					int contentBeginIndex = position;
		
					// The name is matched byte by byte in UTF-8 against the document.
					byte[] myTagName = encodeUtf8(tagName);
					// tagCount starts at 1 for this element, rises on each nested start tag of the
					// same name and falls on each matching closing tag; reaching 0 ends the
					// search. For "<a><a></a></a>" it goes 1, 2, 1, 0, and the content is
					// "<a></a>".
					int tagCount = 1;
					int myNameIndex = position;
					boolean isOpeningTagFound = false;
					boolean isClosingTagFound = false;
					endNameIndex = 0;
					// Holds the '<' of the tag being examined; after the match it marks where the
					// content ends.
					int endBegPointer = -1;
					
					// find the matching closing tag, counting nested tags with the same name
					while (true) {
						// End of document before the count reached 0: no closing tag.
						if (myNameIndex >= document.length) {
							endBegPointer = -1;
							break;
						}
						if (isOpeningTagFound) {
							// A second '/' in a closing tag, as in "<//a>", is an error.
							if (isClosingTagFound && document[myNameIndex] == '/') {
								error = "SYNTAX - multiple / found in closing tag for - <" + decodeUtf8(currentTag);
								return false;
							}
							if (document[myNameIndex] == '/') {
								// Only a '/' right after '<' marks a closing tag; one after the name
								// marks a self-closed tag.
								if (endNameIndex == 0) {
									isClosingTagFound = true;
								}
							} else if (document[myNameIndex] == '>') {	
								if (isClosingTagFound) {
									if (endNameIndex >= myTagName.length) {
										tagCount--;
										if (tagCount == 0) {
											break;
										}
									}	
									endNameIndex = 0;
									isOpeningTagFound = false;
									isClosingTagFound = false;
									endBegPointer = -1;
								} else {
									// A start tag counts only when the full name matched and the
									// byte before '>' is not '/', so "<a/>" and "<a />" leave the
									// count unchanged.
									if (endNameIndex >= myTagName.length && document[myNameIndex - 1] != '/') {
										tagCount++;
									}
									endNameIndex = 0;
									isOpeningTagFound = false;
									isClosingTagFound = false;
									endBegPointer = -1;
								}
							} else if (document[myNameIndex] == ' ' || document[myNameIndex] == '\n' || document[myNameIndex] == '\r' || document[myNameIndex] == '\t') {
								// Whitespace after a partly matched name means the name is too short,
								// so the tag is dropped.
								if (endNameIndex > 0 && endNameIndex < myTagName.length) {
									endNameIndex = 0;
									isOpeningTagFound = false;
									isClosingTagFound = false;
									endBegPointer = -1;
								} else if (endNameIndex == myTagName.length) {
									// Whitespace after the full name starts the attributes, which are
									// passed over up to '>'.
									endNameIndex++;
								}
							} else {
								if (isClosingTagFound) {
									if (endNameIndex < myTagName.length && document[myNameIndex] == myTagName[endNameIndex]) {
										endNameIndex++;
									} else {
										endNameIndex = 0;
										isOpeningTagFound = false;
										isClosingTagFound = false;
										endBegPointer = -1;
									}
								} else {
									if (endNameIndex < myTagName.length && document[myNameIndex] == myTagName[endNameIndex]) {
										endNameIndex++;
									} else if (endNameIndex <= myTagName.length) {
										endNameIndex = 0;
										isOpeningTagFound = false;
										isClosingTagFound = false;
										endBegPointer = -1;
									}
								}
							}
						} else {
							// Only a '<' starts a candidate tag; text between tags is passed over.
							if (document[myNameIndex] ==  '<') {
								isOpeningTagFound = true;
								endBegPointer = myNameIndex;
							}
						}
						myNameIndex++;
					}
					if (endBegPointer != -1) {
						hasContent = true;
						// Content is the bytes from the start tag's '>' up to the '<' of the
						// matching closing tag.
						content = new byte[endBegPointer - contentBeginIndex];
						for (int i = 0; i < content.length; i++) {
							content[i] = document[i+contentBeginIndex];
						}
						// myNameIndex is on the closing '>', so the next call resumes after it, at
						// the following sibling.
						position = myNameIndex;
						position++;
						return true;
					} else {
						error = "SYNTAX - missing closing tag for - <" + decodeUtf8(currentTag);
						return false;
					}
				} else {
					// Self-closed elements have no content; position already sits after their '>'.
					hasContent = false;
					return true;
				}
			} else {
				// Element names must start with an ASCII letter, so "<1a>" fails here.
				error = "SYNTAX - Element name must start with letter - <" + decodeUtf8(currentTag);
				return false;
			}
		}
	}
}
