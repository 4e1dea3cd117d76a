/*
 * Converts the body of a message-list reply into message entries plus three payout amounts. parse
 * walks the children of the given node once. It fills the list from a MessageList element and each
 * payout from its own element, and ignores unknown tags. A field whose element is absent keeps its
 * default: a null array or a zero payout.
 */
package app.game.soap;

import app.xml.XmlParser;

/** Message-list payload with message entries and payout amounts. */
public final class MessageListData {
	public ItemDetail[] messages;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;

	/**
	 * Returns null for a null node. Integer.parseInt and Short.parseShort throw
	 * NumberFormatException on non-numeric content, which aborts the whole parse.
	 */
	public static MessageListData parse(XmlParser root) {
		MessageListData list = null;

		if (root != null) {
			list = new MessageListData();

			while (root.parseNext()) {
				String tag = root.getName();
				if (tag.equals("MessageList")) {
					// parse list
					ItemDetail[] result = null;
					XmlParser node = root.getChild();
					if (node == null) {
						result = new ItemDetail[0];
					} else {
						// The array starts at ten slots and doubles when full, then is cut to the
						// exact count. For example, 25 entries grow the array from 10 to 20 to 40,
						// and it is then trimmed to 25.
						result = new ItemDetail[10];
						int idx = 0;

						while (node.parseNext()) {
							if (idx == result.length) {
								ItemDetail[] bigger = new ItemDetail[result.length * 2];
								for (int i = 0; i < result.length; i++)
									bigger[i] = result[i];
								result = bigger;
							}

							// parse entry
							ItemDetail entry = null;
							XmlParser entryNode = node.getChild();
							// An entry element with no children still takes a slot, as null, so
							// callers may find null inside messages.
							if (entryNode != null) {
								entry = new ItemDetail();

								while (entryNode.parseNext()) {
									String tag2 = entryNode.getName();
									if (tag2.equals("UserIdFrom")) {
										entry.userIdFrom =
												Integer.parseInt(entryNode.getContent());
										continue;
									}
									if (tag2.equals("MessageId")) {
										entry.messageId =
												Integer.parseInt(entryNode.getContent());
										continue;
									}
									if (tag2.equals("TextId")) {
										entry.textId =
												Short.parseShort(entryNode.getContent());
										continue;
									}
									if (tag2.equals("IsDelivered")) {
										// The test ignores case, so "True" and "TRUE" also count,
										// and any other text is false.
										entry.isDelivered =
												"true".equals(entryNode.getContent().toLowerCase());
										continue;
									}
									if (tag2.equals("UserName")) {
										entry.userName = entryNode.getContent();
										continue;
									}
								}
							}

							// insert and advance
							result[idx++] = entry;
						}

						if (idx < result.length) {
							ItemDetail[] exact = new ItemDetail[idx];
							for (int i = 0; i < idx; i++)
								exact[i] = result[i];
							result = exact;
						}
					}
					list.messages = result;
					continue;
				}
				if (tag.equals("CrownPayout")) {
					list.crownPayout = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("RubyPayout")) {
					list.rubyPayout = Integer.parseInt(root.getContent());
					continue;
				}
				if (tag.equals("SapphirePayout")) {
					list.sapphirePayout = Integer.parseInt(root.getContent());
					continue;
				}
			}
		}

		return list;
	}
}
