/*
 * Describes buyable inventory entries and loads them from an XML resource into the shared static
 * allItems list. parse disposes and clears earlier items, opens the inventory XML, and for each
 * inventory-item start tag calls parseInventoryItems. That method reads the element's attributes,
 * adds the item to allItems and to its parent's children, then recurses into nested inventory-item
 * elements. getInventoryById scans allItems in order. Because allItems is static and rebuilt by
 * each parse, lookups see only what the last parse produced.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InventoryItem {
	// avoid using ids 1-5
	public static final int INVENTORY_WEAPON_PISTOL = 89090;
	public static final int INVENTORY_WEAPON_SMG = 99090;
	public static final int INVENTORY_WEAPON_SHOTGUN = 109090;
	public static final int INVENTORY_WEAPON_AUTOMATIC = 119090;
	public static final int INVENTORY_WEAPON_AK47 = 139090;
	public static final int INVENTORY_WEAPON_SNIPERRIFLE = 129090;
	public static final int INVENTORY_GRENADE = 6;
	public static final int INVENTORY_HEALTH10 = 7;
	public static final int INVENTORY_HEALTH25 = 8;
	public static final int INVENTORY_HEALTH50 = 9;
	public static final int INVENTORY_COMBAT_BOOST = 10;
	public static final int INVENTORY_BODY_ARMOR = 11;
	public static final int INVENTORY_INVENTORY2 = 12;
	public static final int INVENTORY_INVENTORY4 = 13;
	public static final int INVENTORY_INVENTORY6 = 14;
	public static final int INVENTORY_WEAPON_UPGRADE_CLIP = 15;
	public static final int INVENTORY_WEAPON_UPGRADE_TRIGGER = 16;
	public static final int INVENTORY_WEAPON_UPGRADE_SCOPE = 17;
	public static final int INVENTORY_WEAPON_UPGRADE_AMMO = 18;
	
	/**
	 * Marker value for quantityAvailable meaning the store never runs out.
	 */
	public static final int QUANTITY_INFINITE = -1;
	
	/**
	 * Holds every parsed item, nested or not, in document order. Nested items appear here as well
	 * as in their parent's children.
	 */
	public static final ArrayList<InventoryItem> allItems = new ArrayList<InventoryItem>();

	public int id;
	public int cost; // cost per item
	public int drawableId;// image buy button
	public String description;
	public int quantityAvailable;// how many this store has. -1 = infinite
	public String title;
	public int itemType;// inventory item type (INVENTORY_WEAPON_PISTOL, for example)
	public int blocks;// how many spots in the players inventory this item use up
	public int achievement;// which achievement needed
	public int maxQuantity;// max quantity a item can have if bought
	
	// this is the "starting" amount owned
	public int qty = 0;
	
	public int upgradeTo;// if it can be upgraded, this is the id of the item that will be upgraded.
	
	public ArrayList<InventoryItem> children = new ArrayList<InventoryItem>();
	public InventoryItem parent = null;
	
	// min episode num needed to buy
	public int minEpisodeNum;
	// min map num needed, at least 1
	public int minMapNum;

	// the min medal difficulty required to purchase.
	public int minMedal;
	
	public void dispose() {
		// Recursively disposes the subtree; the item itself stays in allItems until the next parse
		// clears it.
		if(children != null) {
			int c = children.size();
			for(int i = 0; i < c; i++) children.get(i).dispose();
			
			children.clear();
			children = null;
		}
	}
	
	/**
	 * Returns the first item with a matching id, or null if none matches. If ids repeat, the later
	 * items are never found.
	 */
	public static final InventoryItem getInventoryById(int id) {
		InventoryItem item = null;
		final int c = allItems.size();
		for(int i = 0; i < c; i++) {
			if(allItems.get(i).id == id) {
				item = allItems.get(i);
				break;
			}
		}
		return item;
	}
	
	public static final void parse(Resources resources) throws XmlPullParserException, IOException {
		XmlResourceParser xml = null;
		
		try {
			final int c = allItems.size();
			// Earlier items are disposed and cleared first, so a repeated parse does not duplicate
			// entries.
			for(int i = 0; i < c; i++) allItems.get(i).dispose();
			allItems.clear();
			
			xml = resources.getXml(AgentConstants.Xml_inventory);
			// The first next() must report START_DOCUMENT and the second the root start tag;
			// otherwise nothing is read and allItems stays empty.
			if (xml.next() == XmlPullParser.START_DOCUMENT && xml.next() == XmlPullParser.START_TAG) {
				// hit first map node
				int event = xml.getEventType();
				
				do {
					// Top-level items are parsed with no parent, and the loop runs until
					// END_DOCUMENT.
					if(event == XmlPullParser.START_TAG && xml.getName().equals("inventory-item")) {
						parseInventoryItems(xml, resources, null);
					}
					
					if(event == XmlPullParser.END_DOCUMENT) {
						break;
					}
					
					event = xml.next();
				}
				while(true);
			}
		}
		finally {
			// The parser is closed even when reading throws.
			if(xml != null) {
				xml.close();
			}
		}
	}
	
	private static final void parseInventoryItems(XmlResourceParser xml, Resources resources, InventoryItem parent) throws XmlPullParserException, IOException {
		InventoryItem item = new InventoryItem();
		
		// The drawable attribute is a resource name, resolved to a drawable id within the engine's
		// package.
		item.drawableId = resources.getIdentifier(xml.getAttributeValue(null, "drawable"), "drawable", EngineInfo.packageName);
		item.achievement = Util.StringToInteger(xml.getAttributeValue(null, "achievement"));
		item.blocks = Util.StringToInteger(xml.getAttributeValue(null, "blocks"));
		item.cost = Util.StringToInteger(xml.getAttributeValue(null, "cost"));
		item.description = xml.getAttributeValue(null, "description");
		item.id = Util.StringToInteger(xml.getAttributeValue(null, "id"));
		item.itemType = Util.StringToInteger(xml.getAttributeValue(null, "type"));
		item.maxQuantity = Util.StringToInteger(xml.getAttributeValue(null, "max-qty"));
		item.qty = Util.StringToInteger(xml.getAttributeValue(null, "qty"));
		item.minEpisodeNum = Util.StringToInteger(xml.getAttributeValue(null, "min-episode"));
		// A min-map value of 0 or less is raised to 1.
		item.minMapNum = Math.max(Util.StringToInteger(xml.getAttributeValue(null, "min-map")), 1);
		String buffer = xml.getAttributeValue(null, "min-medal");
		// min-medal accepts a medal name or its number 1 to 5. Any other value, or no attribute,
		// leaves minMedal at its default of 0.
		if(buffer != null) {
			// get the difficulty
			if(buffer.equals("BRONZE") || buffer.equals(Integer.toString(1))) 
				item.minMedal = GameLevelGoals.MEDAL_BRONZE;
			else if(buffer.equals("SILVER") || buffer.equals(Integer.toString(2))) 
				item.minMedal = GameLevelGoals.MEDAL_SILVER;
			else if(buffer.equals("GOLD") || buffer.equals(Integer.toString(3))) 
				item.minMedal = GameLevelGoals.MEDAL_GOLD;
			else if(buffer.equals("PLATINUM") || buffer.equals(Integer.toString(4))) 
				item.minMedal = GameLevelGoals.MEDAL_PLATINUM;
			else if(buffer.equals("DIAMOND") || buffer.equals(Integer.toString(5))) 
				item.minMedal = GameLevelGoals.MEDAL_DIAMOND;
		}
		item.quantityAvailable = Util.StringToInteger(xml.getAttributeValue(null, "qty-available"));
		item.title = xml.getAttributeValue(null, "title");
		item.upgradeTo = Util.StringToInteger(xml.getAttributeValue(null, "upgrade-to"));
		 
		// The item is added before its children are parsed, so a parent precedes its nested items
		// in allItems.
		allItems.add(item);
		
		if(parent != null) {
			item.parent = parent;
			parent.children.add(item);
		}
		
		// A nested loop opens only when a start tag directly follows this element. Each nested
		// inventory-item recurses with this item as parent, and the first end tag seen stops the
		// loop.
		int event = xml.next();
		if(event == XmlPullParser.START_TAG) {
			do {
				if(event == XmlPullParser.START_TAG && xml.getName().equals("inventory-item")) {
					parseInventoryItems(xml, resources, item);
				}
				
				if(event == XmlPullParser.END_TAG) {
					break;
				}
				
				event = xml.next();
			}
			while(true);
		}
	}
}
