/*
 * A topic entry with a title, an XML file name, either an icon link or an icon id, and a cancel
 * icon id; it can be passed through a Parcel.
 */
package de.elvinex.wiki.items.list;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemenItem implements Parcelable{

	public String titel;
	public String xmlFile;
	/**
	 * These defaults hold only when a constructor does not set the field: the int-icon constructor
	 * keeps iconlink empty, and the others keep icon at 0.
	 */
	public String iconlink = "";
	public int icon = 0;
	public int cancel_icon = 0;

	public ThemenItem(String titel, String xmlfile, String iconlink){
		this.titel 		= titel;
		this.iconlink 	= iconlink;
		this.xmlFile	= xmlfile;
	}
	
	public ThemenItem(String titel, String xmlfile, int icon){
		this.titel 		= titel;
		this.icon = icon;
		this.xmlFile	= xmlfile;
	}
	public ThemenItem(String titel, String xmlfile, String iconlink, int canceliconId){
		this.titel 		= titel;
		this.iconlink 	= iconlink;
		this.xmlFile	= xmlfile;
		this.cancel_icon = canceliconId;
	}
	
	public ThemenItem(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(titel);
		dest.writeString(xmlFile);
		dest.writeString(iconlink);
		dest.writeInt(icon);
		dest.writeInt(cancel_icon);
	}
	
	private void readFromParcel(Parcel in) {
		titel = in.readString();
		xmlFile = in.readString();
		iconlink = in.readString();
		icon = in.readInt();
		cancel_icon = in.readInt();
	}
	
	/**
	 * Rebuilds items through the Parcel constructor; subclass fields such as SearchItem's color
	 * and fach are not written, so an unparceled item is a plain ThemenItem.
	 */
	public static final Parcelable.Creator<ThemenItem> CREATOR
			= new Parcelable.Creator<ThemenItem>() {
		public ThemenItem createFromParcel(Parcel in) {
			return new ThemenItem(in);
		}
		
		public ThemenItem[] newArray(int size) {
			return new ThemenItem[size];
		}
	};

	
}
