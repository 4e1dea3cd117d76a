package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * Represents the data returned by the getMsgList web service method.
 */
public final class MessageListResponse {
	/**
	 * The crown payout.
	 */
	public int crownPayout;
	/**
	 * The list of messages.
	 */
	public EventInfo[] messages;
	/**
	 * The ruby payout.
	 */
	public int rubyPayout;
	/**
	 * The sapphire payout.
	 */
	public int sapphirePayout;

	/**
	 * Helper method for parsing the message list result.
	 * @param parser Parser pointing at the message list result.
	 * @return MessageListResponse parsed from the result.
	 */
	public static MessageListResponse parseMessageList(
		final MarkupParser parser)
	{
		// If element is null return null.
		if(parser == null) {
			// A missing result element yields null, not an empty response.
			return null;
		}

		// Create object.
		final MessageListResponse value = new MessageListResponse();

		// Parse elements.
		while(parser.parseNext()) {
			final String name = parser.getName();

			if(name.equals("MessageList")) {
				// Get the array element.
				MarkupParser arrayParser = parser.getChild();

				// Create array large enough.
				EventInfo[] list = null;
				if(arrayParser == null) {
					// When getChild() is null the list is empty, never null.
					list = new EventInfo[0];
				} else {
					list = new EventInfo[10];

					// Parse elements.
					int i = 0;
					for(; arrayParser.parseNext(); ++i) {
						// Ensure array is large enough.
						if(i == list.length) {
							// Resize array.
							EventInfo[] tmpList = new EventInfo[list.length
							* 2];
							// Capacity starts at 10 and doubles when full: entry 11 grows it to
							// 20, entry 21 to 40.
							for(int j = 0; j < list.length; ++j) {
								tmpList[j] = list[j];
							}

							list = tmpList;
						}

						// Parse element.
						list[i] = parseMessageToMessageList(arrayParser.
							getChild());
					}

					// Trim array.
					if(i < list.length) {
						// Resize array.
						EventInfo[] tmpList = new EventInfo[i];
						// Trimmed so the length equals the number of parsed entries.
						for(int j = 0; j < i; ++j) {
							tmpList[j] = list[j];
						}

						list = tmpList;
					}
				}

				value.messages = list;
			} else if(name.equals("CrownPayout")) {
				value.crownPayout =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("RubyPayout")) {
				value.rubyPayout =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("SapphirePayout")) {
				value.sapphirePayout =
					Integer.parseInt(parser.getContent());
			}
		}

		return value;
	}

	/**
	 * Helper method for parsing a single message entry.
	 * @param parser Parser pointing at the message entry.
	 * @return EventInfo parsed from the message entry.
	 */
	private static EventInfo parseMessageToMessageList(
		final MarkupParser parser)
	{
		// If element is null return null.
		if(parser == null) {
			return null;
		}

		// Create object.
		final EventInfo value = new EventInfo();

		// Parse properties.
		while(parser.parseNext()) {
			final String name = parser.getName();

			if(name.equals("UserIdFrom")) {
				// UserIdFrom goes to eventId and MessageId to eventCount; the field names do not
				// follow the element names.
				value.eventId =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("MessageId")) {
				value.eventCount =
					Integer.parseInt(parser.getContent());
			} else if(name.equals("TextId")) {
				// TextId is parsed as a short, so values outside -32768..32767 throw
				// NumberFormatException.
				value.eventType =
					Short.parseShort(parser.getContent());
			} else if(name.equals("IsDelivered")) {
				// Lower-casing makes 'True' and 'TRUE' count as true; any other text, including
				// '1', gives false.
				value.isActive = "true".equals(parser.getContent().toLowerCase());
			} else if(name.equals("UserName")) {
				value.eventName =
					parser.getContent();
			}
		}

		return value;
	}
}
