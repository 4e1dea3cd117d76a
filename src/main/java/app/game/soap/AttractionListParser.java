/*
 * Turns an XML list into an Animal array, one Animal per entry the parser steps to, with its
 * fields filled from that entry's named child tags. A growable buffer collects the entries and is
 * trimmed to the exact count at the end. A null parser gives an empty array, not null.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class AttractionListParser {
   public static Animal[] parseAttractions(XmlParser parser) {
      Animal[] animals;
      if(parser == null) {
         animals = new Animal[0];
      } else {
         // The buffer starts at 10 and doubles when full. For example, 23 entries grow it from 10
         // to 20 to 40, and the trim then leaves 23.
         int length = 10;
         animals = new Animal[length];
         int count = 0;

         while(parser.parseNext()) {
            if(count == animals.length) {
               Animal[] temp = new Animal[animals.length * 2];

               for(int i = 0; i < animals.length; ++i) {
                  temp[i] = animals[i];
               }

               animals = temp;
            }

            int count1 = count + 1;
            XmlParser element = parser.getChild();
            Animal animal;
            // An entry without a child parser still takes a slot, stored as null.
            if(element == null) {
               animal = null;
            } else {
               animal = new Animal();

               while(element.parseNext()) {
                  String name = element.getName();
                  // Tag names are matched exactly and case-sensitively. Unknown tags are skipped,
                  // a repeated tag overwrites the earlier value, and non-numeric text throws
                  // NumberFormatException out of the whole parse.
                  if(name.equals("Type")) {
                     animal.type = Integer.parseInt(element.getContent());
                  } else if(name.equals("FeatureId")) {
                     animal.featureId = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownCost")) {
                     animal.crownCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyCost")) {
                     animal.rubyCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphireCost")) {
                     animal.sapphireCost = Integer.parseInt(element.getContent());
                  } else if(name.equals("BuildTime")) {
                     animal.buildTime = Integer.parseInt(element.getContent());
                  } else if(name.equals("Adult")) {
                     // Only "true" in any letter case sets adult; any other text gives false.
                     animal.adult = "true".equals(element.getContent().toLowerCase());
                  } else if(name.equals("AttractionType")) {
                     animal.attractionType = Integer.parseInt(element.getContent());
                  } else if(name.equals("CrownPayout")) {
                     animal.crownPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("RubyPayout")) {
                     animal.rubyPayout = Integer.parseInt(element.getContent());
                  } else if(name.equals("SapphirePayout")) {
                     animal.sapphirePayout = Integer.parseInt(element.getContent());
                  }
               }
            }

            animals[count] = animal;
            count = count1;
         }

         // With exactly 10 or 20 entries the buffer is returned untrimmed. With no entries, an
         // empty array results.
         if(count < animals.length) {
            Animal[] temp = new Animal[count];

            for(int i = 0; i < count; ++i) {
               temp[i] = animals[i];
            }

            animals = temp;
         }
      }

      return animals;
   }
}
