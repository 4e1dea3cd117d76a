/*
 * Converts message elements from a MarkupParser into Message2 objects with id, cost, payout,
 * version and new-flag fields. parseMessages collects one Message2 per child of the outer parser
 * into a doubling, then trimmed, array, and parseMessage reads one child's tags into one object.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class MessageParser {

    static public Message2[] parseMessages(MarkupParser parser) {
        Message2[] ml;
        int index;

        if (parser == null) {
            return new Message2[0];
        }

        index = 0;
        ml = new Message2[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == ml.length) {
                Message2[] tmp = new Message2[ml.length * 2];
                for (int i = 0; i < ml.length; i++)
                    tmp[i] = ml[i];
                ml = tmp;
            }

            ml[index++] = parseMessage(parser.getChild());
        }

        // trim array to actual size
        if (index < ml.length) {
            // After 3 messages the 10-slot array is copied into a 3-slot array, so the result
            // length equals the number of messages read.
            Message2[] tmp = new Message2[index];
            for (int i = 0; i < index; i++)
                tmp[i] = ml[i];
            ml = tmp;
        }

        return ml;
    }

    private static Message2 parseMessage(MarkupParser e) {
        Message2 m;
        String name;

        if (e == null) {
            return null;
        }

        m = new Message2();

        while (e.parseNext()) {
            name = e.getName();

            // The if-else chain tests names in order, and only the first matching branch runs for
            // each tag.
            if (name.equals("MsgId")) {
                m.msgId = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                m.crownCost = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                m.rubyCost = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                m.sapphireCost = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownPayout")) {
                m.crownPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyPayout")) {
                m.rubyPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphirePayout")) {
                m.sapphirePayout = Integer.parseInt(e.getContent());
            } else if (name.equals("ServerVersion")) {
                m.serverVersion = Integer.parseInt(e.getContent());
            } else if (name.equals("isNew")) {
                // Lowercasing before comparison makes "True" and "TRUE" set isNew; "1" or "yes"
                // set it false.
                m.isNew = "true".equals(e.getContent().toLowerCase());
            }
        }

        return m;
    }
}
