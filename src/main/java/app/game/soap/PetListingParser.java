/*
 * Converts each sibling element under an XmlParser into a PetListing, filling ids, prices, timing
 * and rename prices from child elements matched by exact name. Results collect in an array that
 * starts at 10 slots and doubles when full, and the array is trimmed to the entry count before
 * returning. A null parser gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class PetListingParser {
    static public PetListing[] parsePets(XmlParser xml) {
        if (xml == null) {
            return new PetListing[0];
        } else {
            PetListing[] pets = new PetListing[10];
            int counter = 0;
            while (xml.parseNext()) {
                // Growth example: the 11th pet doubles the array to 20 and the 21st doubles it to
                // 40, so 25 pets end trimmed from 40 slots to 25.
                if (counter == pets.length) {
                    PetListing[] temp = new PetListing[pets.length * 2];
                    for (int i = 0; i < pets.length; i++) {
                        temp[i] = pets[i];
                    }
                    pets = temp;
                }
                XmlParser child = xml.getChild();
                PetListing pet;
                // A pet element with no children is recorded as a null entry, keeping positions
                // aligned with the source elements.
                if (child == null) {
                    pet = null;
                } else {
                    pet = new PetListing();
                    while (child.parseNext()) {
                        String name = child.getName();
                        // Matching is case-sensitive, so the flag must arrive as "isNew" while the
                        // other fields are capitalised; unknown names are ignored.
                        if (name.equals("PetId")) {
                            pet.petId = Integer.parseInt(child.getContent());
                        } else if (name.equals("PetType")) {
                            pet.petType = Integer.parseInt(child.getContent());
                        } else if (name.equals("PetRace")) {
                            pet.petRace = Integer.parseInt(child.getContent());
                        } else if (name.equals("CostCrown")) {
                            pet.costCrown = Integer.parseInt(child.getContent());
                        } else if (name.equals("CostRuby")) {
                            pet.costRuby = Integer.parseInt(child.getContent());
                        } else if (name.equals("CostSapphire")) {
                            pet.costSapphire = Integer.parseInt(child.getContent());
                        } else if (name.equals("PetTime")) {
                            // PetTime is the only field read as a long, so values beyond the int
                            // range are accepted; invalid text still throws NumberFormatException.
                            pet.petTime = Long.parseLong(child.getContent());
                        } else if (name.equals("CrownRewardId")) {
                            pet.crownRewardId = Integer.parseInt(child.getContent());
                        } else if (name.equals("isNew")) {
                            // The flag is true only when the content lowercases to "true".
                            pet.isNew = "true".equals(child.getContent().toLowerCase());
                        } else if (name.equals("RenameCrownPrice")) {
                            pet.renameCrownPrice = Integer.parseInt(child.getContent());
                        } else if (name.equals("RenameRubyPrice")) {
                            pet.renameRubyPrice = Integer.parseInt(child.getContent());
                        } else if (name.equals("RenameSapphirePrice")) {
                            pet.renameSapphirePrice = Integer.parseInt(child.getContent());
                        }
                    }
                }
                pets[counter++] = pet;
            }
            // When the count exactly fills the array, e.g. 10 or 20 pets, no copy is made and the
            // working array is returned.
            if (counter < pets.length) {
                PetListing[] temp = new PetListing[counter];
                for (int i = 0; i < counter; i++) {
                    temp[i] = pets[i];
                }
                pets = temp;
            }
            return pets;
        }
    }
}
