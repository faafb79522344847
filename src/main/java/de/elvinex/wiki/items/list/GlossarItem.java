/*
 * A glossary entry with an id, name, description, optional numeric reference and its articles,
 * shown as a heading plus description.
 */
package de.elvinex.wiki.items.list;

public class GlossarItem {

	public int id;
	
	public String name;
	
	public String description;
	
	public Integer reference;
	
	public GlossarArticleItem[] articles;
	
	
	public GlossarItem(int id, String name, int reference,String description) {
		this.id 			= id;
		this.name 			= name;
		this.reference 		= reference;
		this.description	= description;
	}
	
	public GlossarItem(int id, String name, String description) {
		this.id 			= id;
		this.name 			= name;
		this.description	= description;
	}
	
	public String getHTMLString(){
		// The description is appended as is, so it can carry its own HTML; name "A" and
		// description "<p>b</p>" give "<h1>A</h1><p>b</p>".
		return "<h1>"+this.name+"</h1>"+this.description;
	}	
}
