/*
 * Shop entry data with a title, price and lock state; one constructor takes an int description,
 * the other links a ThemenItem with an id and icon, and each leaves the other's fields unset.
 */
package de.elvinex.wiki.items.list;

public class ShopItem {

	public String title;
	public int description;
	public String price;
	public Boolean locked;
	public ThemenItem item;
	public String icon;
	public String id;
	
	public ShopItem(String title, int description, String price){
		this.title = title;
		this.description = description;
		this.price = price;
	}
	
	public ShopItem(String title, String price, Boolean locked, ThemenItem item, String id,String icon){
		this.title = title;
		this.price = price;
		this.locked = locked;
		this.item = item;
		this.icon = icon;
		this.id = id;
	}
	
	
}
