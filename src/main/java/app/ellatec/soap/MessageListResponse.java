/*
 * Parses a message-list reply: a MessageList element of message entries plus three integer payout
 * values. The outer loop dispatches on tag name. The MessageList branch builds a CellarSlot2 array
 * by doubling it when full and trimming it to the count at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class MessageListResponse {
	public CellarSlot2[] messages;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;

	/**
	 * Returns null for a null parser. If no MessageList tag appears, messages stays null, while a
	 * MessageList whose child parser is null gives an empty array.
	 */
	public static MessageListResponse parseMessageList(XmlParser parent) {
		MessageListResponse ret;
		if (parent == null) {
			ret = null;
		} else {
			ret = new MessageListResponse();
			while (parent.next()) {
				String name = parent.getTagName();
				if (name.equals("MessageList")) {
					XmlParser listParser = parent.getChild();
					CellarSlot2[] list;
					if (listParser == null) {
						list = new CellarSlot2[0];
					} else {
						list = new CellarSlot2[10];
						int count = 0;
						while (listParser.next()) {
							// Doubling keeps appends cheap: 21 messages pass through lengths 10,
							// 20 and 40, and are then trimmed to 21.
							if (count == list.length) {
								CellarSlot2[] tmp = new CellarSlot2[list.length * 2];
								for(int i = 0; i < list.length; i++) {
									tmp[i] = list[i];
								}
								list = tmp;
							}
							XmlParser messageParser = listParser.getChild();
							CellarSlot2 message;
							// An entry without children is stored as a null element rather than
							// skipped, so the array length matches the entry count.
							if (messageParser == null) {
								message = null;
							} else {
								message = new CellarSlot2();
								while (messageParser.next()) {
									String fieldName = messageParser.getTagName();
									if (fieldName.equals("UserIdFrom")) {
										message.userIdFrom = Integer.parseInt(messageParser.getContent());
									} else if (fieldName.equals("MessageId")) {
										message.messageId = Integer.parseInt(messageParser.getContent());
									} else if (fieldName.equals("TextId")) {
										// TextId is parsed as a short, so values outside -32768 to
										// 32767 throw NumberFormatException.
										message.textId = Short.parseShort(messageParser.getContent());
									} else if (fieldName.equals("IsDelivered")) {
										// The comparison ignores case, so True and TRUE count as
										// delivered. Any other text gives false.
										message.isDelivered = "true".equals(messageParser.getContent().toLowerCase());
									} else if (fieldName.equals("UserName")) {
										message.userName = messageParser.getContent();
									}
								}
							}
							list[count] = message;
							count++;
						}
						if (count < list.length) {
							CellarSlot2[] tmp = new CellarSlot2[count];
							for(int i = 0; i < count; i++) {
								tmp[i] = list[i];
							}
							list = tmp;
						}
					}
					ret.messages = list;
				} else if (name.equals("CrownPayout")) {
					ret.crownPayout = Integer.parseInt(parent.getContent());
				} else if (name.equals("RubyPayout")) {
					ret.rubyPayout = Integer.parseInt(parent.getContent());
				} else if (name.equals("SapphirePayout")) {
					ret.sapphirePayout = Integer.parseInt(parent.getContent());
				}
			}
		}
		return ret;
	}
}
