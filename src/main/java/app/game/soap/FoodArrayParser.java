/*
 * Turns sibling XML elements into CafeFoodTableRow objects in document order, copying each child
 * value whose name matches a field. A null parser yields an empty array, and the returned array is
 * trimmed to exactly the number of elements read.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class FoodArrayParser {
	public static CafeFoodTableRow[] parseFoods(XmlParser xml) {
		if (xml == null)
			return new CafeFoodTableRow[0];
		
		int l = 0;
		CafeFoodTableRow[] a = new CafeFoodTableRow[10];
		
		while (xml.parseNext()) {
			// A full array doubles: the 11th element grows 10 slots to 20, and the 21st grows 20
			// to 40.
			if (l == a.length) {
				CafeFoodTableRow[] b = a;
				a = new CafeFoodTableRow[a.length * 2];
				for (int i = 0; i < b.length; i++)
					a[i] = b[i];
			}
			
			XmlParser child = xml.getChild();
			CafeFoodTableRow obj = null;
			// An element with no children still takes a slot, as null, so indexes keep matching
			// element order.
			if (child != null) {
				obj = new CafeFoodTableRow();
				while (child.parseNext()) {
					String name = child.getName();
					if (name.equals("FoodId")) {
						// Non-numeric text makes Integer.parseInt throw NumberFormatException out
						// of this method; names that match no field are skipped.
						obj.foodId = Integer.parseInt(child.getContent());
					} else if (name.equals("CostCrown")) {
						obj.costCrown = Integer.parseInt(child.getContent());
					} else if (name.equals("CostRuby")) {
						obj.costRuby = Integer.parseInt(child.getContent());
					} else if (name.equals("CostSapphire")) {
						obj.costSapphire = Integer.parseInt(child.getContent());
					} else if (name.equals("CrownPayment")) {
						obj.crownPayment = Integer.parseInt(child.getContent());
					} else if (name.equals("RubyPayment")) {
						obj.rubyPayment = Integer.parseInt(child.getContent());
					} else if (name.equals("SapphirePayment")) {
						obj.sapphirePayment = Integer.parseInt(child.getContent());
					} else if (name.equals("ChefHat")) {
						obj.chefHat = Integer.parseInt(child.getContent());
					} else if (name.equals("PotId")) {
						obj.potId = Integer.parseInt(child.getContent());
					} else if (name.equals("CookTime")) {
						obj.cookTime = Integer.parseInt(child.getContent());
					} else if (name.equals("Ingredient1")) {
						obj.ingredient1 = Integer.parseInt(child.getContent());
					} else if (name.equals("Ingredient2")) {
						obj.ingredient2 = Integer.parseInt(child.getContent());
					} else if (name.equals("Servings")) {
						obj.servings = Integer.parseInt(child.getContent());
					} else if (name.equals("isNew")) {
						// The match ignores case, so True and TRUE both count.
						obj.isNew = "true".equals(child.getContent().toLowerCase());
					}
				}
			}
			
			a[l++] = obj;
		}
		
		// Eleven elements leave 20 slots and are copied into 11; exactly 10 need no copy.
		if (l < a.length) {
			CafeFoodTableRow[] b = a;
			a = new CafeFoodTableRow[l];
			for (int i = 0; i < l; i++)
				a[i] = b[i];
		}
		
		return a;
	}
}
