/*
 * Builds one sticker category from an XML DOM element. Its attributes become fields, and every
 * descendant element named item becomes a StickerItem carrying this category's number. After
 * construction the category only answers lookups: item count, item at a position, and its fields.
 */
package com.privodex.Moldiv.deco.sticker;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StickerCategory {
	private String categoryId = "";
	private String categoryName = "";
	private int categoryNumber = 0;
	private String flurry = "";
	private String smallIconName = "";
	private String smallIconNameHighlighted = "";
	
	private boolean premium = false;
	private boolean free = false;
	
	private ArrayList<StickerItem> itemList;
	
	public StickerCategory(Node node, int categoryNumber){
		Element eElement = (Element) node;
		//setting param
		this.categoryNumber = categoryNumber;;
		// DOM getAttribute returns an empty string for a missing attribute, so these fields are
		// never null.
		categoryId = eElement.getAttribute("id");
		categoryName = eElement.getAttribute("name");
		flurry = eElement.getAttribute("flurry");
		// Keeps only the text before the first dot, so "bubble.png" is stored as "bubble".
		smallIconName = setString(eElement.getAttribute("small_icon"));
		smallIconNameHighlighted = setString(eElement.getAttribute("small_icon_highlighted"));
		// The premium and free flags use the same yes/1 parsing.
		premium = setPremiumState(eElement.getAttribute("premium"));
		free = setPremiumState(eElement.getAttribute("free"));
		
		// setting item
		if (itemList == null)
			itemList = new ArrayList<StickerItem>();
		
		// getElementsByTagName matches item elements at any depth, in document order, and that
		// order becomes the item positions.
		NodeList nList = eElement.getElementsByTagName("item");
		
		for (int i = 0; i < nList.getLength(); i++) {
			Node itemNode = nList.item(i);

			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				itemList.add(new StickerItem(itemNode, categoryNumber));
			}
		}
	}

	public int getItemListSize(){
		return itemList.size();
	}
	
	/**
	 * Returns null for an empty list. Otherwise ArrayList.get throws for a position outside 0 to
	 * size - 1.
	 */
	public StickerItem getItemAt(int position){
		StickerItem item = null;
		if (itemList == null || itemList.isEmpty()){
			
		} else{
			item = itemList.get(position);
		}

		return item;
	}
	
	public void toStringAll(){		
		new StringBuilder()
		.append("CATEGORY")
		.append("-----------------------------------------")
		.append("\nid : ")
		.append(categoryId)
		.append("\nname : ")
		.append(categoryName)
		.append("\nflurry : ")
		.append(flurry)
		.append("\nsmallIconName : ")
		.append(smallIconName)
		.append("\nsmallIconNameHighlighted : ")
		.append(smallIconNameHighlighted)
		.append("\npremium : ")
		.append(premium)
		.append(" / free : ")
		.append(free)
		.append("\n-----------------------------------------");
	}
	
	public String getCategoryId(){
		return categoryId;
	}
	
	public int getCategoryNumber(){
		return categoryNumber;
	}
	
	public String getCategoryName(){
		return categoryName;
	}
	
	public boolean isPremium(){
		return premium;
	}
	
	public boolean isFree(){
		return free;
	}
	
	public String getSmallIconName(){
		return smallIconName;
	}
	
	public String getSmallIconNameHighlighted(){
		return smallIconNameHighlighted;
	}
	
	public String getFlurry(){
		return flurry;
	}
	
	// inner functions
	private boolean setPremiumState(String param){
		boolean state = false;
		
		if (param == null || param.equals(""))
			return state = false;
		
		String[] replaceString = param.split("\\.");
		
		if (replaceString[0].equalsIgnoreCase("YES") || replaceString[0].equalsIgnoreCase("1"))
			state = true;
		
		return state;
	}
	
	/**
	 * A string with no dot is returned whole; "" gives "".
	 */
	private String setString(String param){		
		String replaceString[] = param.split("\\."); 
		return replaceString[0]; 
	}

	public ArrayList<StickerItem> getItemList() {
		return itemList;
	}
}
