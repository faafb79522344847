/*
 * Holds a top-level topic's title, icon link and description; the two-argument constructor leaves
 * the description as an empty string rather than null.
 */
package de.elvinex.wiki.items.list;

public class OberThemenItem {

	public String titel;
	public String description = "";
	public String iconlink;
	
	public OberThemenItem(String titel, String iconlink){
		this.titel 		= titel;
		this.iconlink 	= iconlink;
	}
	
	public OberThemenItem(String titel, String iconlink, String description){
		this.titel 			= titel;
		this.iconlink = iconlink;
		this.description = description;
	}
	
}
