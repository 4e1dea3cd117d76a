/*
 * Builds an ActorType array from a series of pet elements in the XML. Child tags are matched
 * exactly: costs, rename prices, ids and race go through Integer.parseInt, PetTime through
 * Long.parseLong, and isNew through a lowercase comparison with true. Slots start at ten and
 * double when full; an element without a child leaves a null slot, and the final array is trimmed
 * to the number of elements read.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class PetItemParser {

   // Parses an XML document of pets and returns an array of pets
   public static ActorType[] parse(XmlParser xml) {
      // If xml is null there are no pets to return
      if (xml == null) {
         return new ActorType[0];
      }
      // Parse one ActorType at a time
      ActorType[] pets = new ActorType[10];
      int petCount;
      // petCount rises once per element xml.next() reaches, whether or not that element yields a
      // pet.
      for (petCount = 0; xml.next(); petCount++) {
         // Resize pets if needed
         if (petCount == pets.length) {
            // Doubling copies the existing references: the 11th pet grows the array to 20, the
            // 21st to 40.
            ActorType[] resizedPets = new ActorType[pets.length * 2];
            for (int i = 0; i < pets.length; i++) {
               resizedPets[i] = pets[i];
            }
            pets = resizedPets;
         }

         XmlParser xmlChild = xml.getChild();
         ActorType pet;
         // If xmlChild is null, ActorType will remain null
         if (xmlChild == null) {
            // A null slot keeps later pets at the same index as their element.
            pet = null;
         } else {
            // Fields whose tags are absent keep ActorType's initial values; repeated tags
            // overwrite, so the last one wins.
            pet = new ActorType();
            while (xmlChild.next()) {
               String tagName = xmlChild.getTagName();
               if (tagName.equals("PetId")) {
                  // Content that is not a valid int throws NumberFormatException, which propagates
                  // to the caller.
                  pet.petId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("PetType")) {
                  pet.petType = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("PetRace")) {
                  pet.petRace = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("CostCrown")) {
                  // The XML uses CostCrown, CostRuby and CostSapphire, stored in crownCost,
                  // rubyCost and sapphireCost.
                  pet.crownCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("CostRuby")) {
                  pet.rubyCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("CostSapphire")) {
                  pet.sapphireCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("PetTime")) {
                  // Parsed as a long, so values past the int range are accepted here.
                  pet.petTime = Long.parseLong(xmlChild.getContent());
               } else if (tagName.equals("CrownRewardId")) {
                  pet.crownRewardId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("isNew")) {
                  // The compare is case-insensitive: TRUE gives true, while 1 gives false.
                  pet.isNew = "true".equals(xmlChild.getContent().toLowerCase());
               } else if (tagName.equals("RenameCrownPrice")) {
                  pet.renameCrownPrice = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("RenameRubyPrice")) {
                  pet.renameRubyPrice = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("RenameSapphirePrice")) {
                  pet.renameSapphirePrice = Integer.parseInt(xmlChild.getContent());
               }
            }
         }
         pets[petCount] = pet;
      }
      // Remove empty Pets from the array
      if (petCount < pets.length) {
         // Copying stops at petCount, so trailing unused slots from doubling are dropped; with
         // exactly 10 or 20 pets no copy is needed.
         ActorType[] trimmed = new ActorType[petCount];
         for (int i = 0; i < petCount; i++) {
            trimmed[i] = pets[i];
         }
         pets = trimmed;
      }

      return pets;
   }
}
