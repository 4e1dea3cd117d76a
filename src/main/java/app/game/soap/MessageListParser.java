/*
 * Reads an XML list of messages into a Message2 array, filling id, costs, payouts, a server
 * version and a new flag from each entry's child tags. Entries go into a buffer that begins at 10
 * and doubles when full. The buffer is cut to the actual count before it is returned, and a null
 * parser returns an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class MessageListParser {
   public static Message2[] parseMessages(XmlParser parser) {
      Message2[] datas;
      if(parser == null) {
         datas = new Message2[0];
      } else {
         int length = 10;
         datas = new Message2[length];
         int count = 0;

         while(parser.parseNext()) {
            // When the buffer is full, for example at the 11th entry, an array twice as large
            // receives a copy of all current slots before the new entry is stored.
            if(count == datas.length) {
               Message2[] temp = new Message2[datas.length * 2];

               for(int i = 0; i < datas.length; ++i) {
                  temp[i] = datas[i];
               }

               datas = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            Message2 data;
            // A null child parser leaves a null element at this index.
            if(element == null) {
               data = null;
            } else {
               data = new Message2();

               while(element.parseNext()) {
                  String name = element.getName();
                  if(name.equals("MsgId")) {
                     data.msgId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     data.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     data.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     data.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownPayout")) {
                     data.crownPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyPayout")) {
                     data.rubyPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphirePayout")) {
                     data.sapphirePayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("ServerVersion")) {
                     data.serverVersion = Integer.parseInt(element.getContent());
                  } else if(name.equals("isNew")) {
                     // The isNew tag is matched in this lower-case spelling. Its lower-cased text
                     // must equal "true", so "TRUE" sets isNew but "1" or "yes" leave it false.
                     data.isNew = "true".equals(element.getContent().toLowerCase());
                  }
               }
            }

            datas[count] = data;
            count = count1;
         }

         if(count < datas.length) {
            Message2[] temp = new Message2[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = datas[i];
            }

            datas = temp;
         }
      }

      return datas;
   }
}
