package app.ellatec.soap;

import app.markup.XmlParser;

public final class MessageListResponse {
	public CellarSlot2[] messages;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;

	public static MessageListResponse parseMessageList(XmlParser parent) {
		MessageListResponse ret;
		if (parent == null) {
			ret = null;
		} else {
			ret = new MessageListResponse();
			while (parent.next()) {
				String name = parent.getTagName();
				if (name.equals("MessageList")) {
					XmlParser parserl1 = parent.getChild();
					CellarSlot2[] tmp1;
					if (parserl1 == null) {
						tmp1 = new CellarSlot2[0];
					} else {
						tmp1 = new CellarSlot2[10];
						int nr = 0;
						while (parserl1.next()) {
							if (nr == tmp1.length) {
								CellarSlot2[] tmp = new CellarSlot2[tmp1.length * 2];
								for(int i = 0; i < tmp1.length; i++) {
									tmp[i] = tmp1[i];
								}
								tmp1 = tmp;
							}
							XmlParser parserl2 = parserl1.getChild();
							CellarSlot2 tmp2;
							if (parserl2 == null) {
								tmp2 = null;
							} else {
								tmp2 = new CellarSlot2();
								while (parserl2.next()) {
									String name2 = parserl2.getTagName();
									if (name2.equals("UserIdFrom")) {
										tmp2.userIdFrom = Integer.parseInt(parserl2.getContent());
									} else if (name2.equals("MessageId")) {
										tmp2.messageId = Integer.parseInt(parserl2.getContent());
									} else if (name2.equals("TextId")) {
										tmp2.textId = Short.parseShort(parserl2.getContent());
									} else if (name2.equals("IsDelivered")) {
										tmp2.isDelivered = "true".equals(parserl2.getContent().toLowerCase());
									} else if (name2.equals("UserName")) {
										tmp2.userName = parserl2.getContent();
									}
								}
							}
							tmp1[nr] = tmp2;
							nr++;
						}
						if (nr < tmp1.length) {
							CellarSlot2[] tmp = new CellarSlot2[nr];
							for(int i = 0; i < nr; i++) {
								tmp[i] = tmp1[i];
							}
							tmp1 = tmp;
						}
					}
					ret.messages = tmp1;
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
