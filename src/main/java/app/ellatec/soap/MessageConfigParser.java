/*
 * Parses sibling XML nodes into MessageConfig records in document order. Each node's children give
 * a message id, three costs, three payouts and a server version as ints, plus an isNew flag
 * compared without regard to case. One pass reads, stores and grows the buffer, and a final copy
 * trims it to the number of nodes.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into MessageConfig values.
 */
public final class MessageConfigParser {

    /**
     * Parses message config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed message configs
     */
    public static MessageConfig[] parseMessageConfigs(XmlParser source) {
        // The result for a null source.
        MessageConfig[] results = new MessageConfig[0];

        if (source != null) {
            results = new MessageConfig[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // On the 11th message, the 10-slot buffer is copied into a 20-slot one before
                    // the write.
                    MessageConfig[] expanded = new MessageConfig[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                // Fields come from this child parser; a null one leaves a null entry at this
                // index.
                XmlParser child = source.getChild();
                MessageConfig value;
                if (child == null) {
                    value = null;
                } else {
                    value = new MessageConfig();
                    // Unlisted tags are ignored; a tag given twice keeps its second value.
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("MsgId")) {
                            value.msgId = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownPayout")) {
                            value.crownPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyPayout")) {
                            value.rubyPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphirePayout")) {
                            value.sapphirePayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("ServerVersion")) {
                            // ServerVersion is parsed as an int like the other numbers, so text
                            // such as 1.2 throws NumberFormatException.
                            value.serverVersion = Integer.parseInt(child.getContent());
                        } else if (name.equals("isNew")) {
                            // Only text equal to true, ignoring case, sets the flag; an empty or
                            // any other value sets false.
                            value.isNew = "true".equals(child.getContent().toLowerCase());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // 12 messages leave 8 spare slots in the 20-slot buffer, so a 12-slot copy is
            // returned.
            if (count < results.length) {
                MessageConfig[] trimmed = new MessageConfig[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
