/*
 * Holds the language-specific parts of a subject: a language code, the group list files with their
 * names, and an optional glossary list, which the shorter constructor leaves null. The fields are
 * package-private so FachItem can read them directly. The item is written to a Parcel in the same
 * order the Parcel constructor reads it back.
 */
package de.elvinex.wiki.items.location;

import android.os.Parcel;
import android.os.Parcelable;

public class FachLanguageItem implements Parcelable {

	/**
	 * FachItem compares this with the device default language, e.g. "de".
	 */
	public String langcode;
	String grouplists[];
	String grouplistNames[];
	String glossarliste;
	
	public FachLanguageItem(String langcode, String[] grouplists,
			String[] grouplistNames) {
		this.langcode = langcode;
		this.grouplists = grouplists;
		this.grouplistNames = grouplistNames;
	}
	
	public FachLanguageItem(String langcode, String[] grouplists,
			String[] grouplistNames, String glossarliste) {
		this(langcode,grouplists,grouplistNames);
		this.glossarliste = glossarliste;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.langcode);
		dest.writeStringArray(this.grouplists);
		dest.writeStringArray(this.grouplistNames);
		dest.writeString(this.glossarliste);
	}
	
	public FachLanguageItem(Parcel source) {
		this.langcode		= source.readString();
		this.grouplists		= source.createStringArray();
		this.grouplistNames = source.createStringArray();
		this.glossarliste	= source.readString();
	}
	
	public static final Parcelable.Creator<FachLanguageItem> CREATOR
	= new Parcelable.Creator<FachLanguageItem>() {
		public FachLanguageItem createFromParcel(Parcel in) {
			return new FachLanguageItem(in);
		}
		
		public FachLanguageItem[] newArray(int size) {
			return new FachLanguageItem[size];
		}
	};
}
