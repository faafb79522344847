/*
 * A glossary article entry: a ThemenItem that also keeps an HTML file name, with title, XML file
 * and icon link passed to the parent and stored again here.
 */
package de.elvinex.wiki.items.list;

public class GlossarArticleItem extends ThemenItem{

	public String titel;
	public String xmlFile;
	public String iconlink;
	public String htmlfile;
	
	public GlossarArticleItem(String titel, String xmlfile, String htmlfile, String iconlink){
		super(titel, xmlfile, iconlink);
		this.titel 		= titel;
		this.xmlFile 	= xmlfile;
		this.htmlfile 	= htmlfile;
		this.iconlink 	= iconlink;
	}
	
}
