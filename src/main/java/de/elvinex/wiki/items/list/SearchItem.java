/*
 * A search result tied to a subject: either a topic with an XML file and icon link, or a bare
 * title with a color, whose file and icon link are then null.
 */
package de.elvinex.wiki.items.list;

import de.elvinex.wiki.items.location.FachItem;

public class SearchItem extends ThemenItem{

	public Integer color;
	public FachItem fach;
	
	public SearchItem(String titel,String  xmlFile, String iconlink, FachItem fach) {
		super(titel, xmlFile, iconlink);
		this.fach = fach;
	}
	
	public SearchItem(String titel, int color, FachItem fach){
		super(titel, null, null);
		this.color = color;
		this.fach = fach;
	}

	
}
