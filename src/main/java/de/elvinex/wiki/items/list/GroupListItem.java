/*
 * List row data with a title, a raw subtitle, an icon and flags for locked and task, built
 * directly or from a WikiNodeItem.
 */
package de.elvinex.wiki.items.list;

import android.content.Context;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.wiki.WikiNodeItem;

public class GroupListItem {

	public String title;
	private String subtitle;
	public int icon;
	public Boolean isAufgabe;
	public Boolean locked;
	
	public GroupListItem(String title, String subtitle, Boolean locked, int icon, Boolean isAufgabe){
		this.title = title;
		this.subtitle = subtitle;
		this.isAufgabe = isAufgabe;
		this.locked = locked; 
		this.icon = icon;
	}
	
	public GroupListItem(WikiNodeItem node, Boolean locked, Boolean isAufgabe){
		this(node.getTitle(),node.getSubtitle(), locked,node.getIcon(),isAufgabe);
	}
	
	/**
	 * A numeric subtitle is read as a task count and turned into a localized plural, e.g. "3"
	 * picks the aufgaben_count form for 3; non-numeric text is returned unchanged and null stays
	 * null.
	 */
	public String getSubtitle(Context context){
		if(this.subtitle == null) return null;
		int anzahl;
		try{
			anzahl = Integer.parseInt(this.subtitle);			
		}catch(NumberFormatException e){
			return this.subtitle;
		}
		return context.getResources().getQuantityString(R.plurals.aufgaben_count, anzahl, anzahl);
	}
	
}
