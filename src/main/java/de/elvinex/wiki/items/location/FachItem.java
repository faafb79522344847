/*
 * Describes one school subject and derives its online and offline paths. A path is built from
 * either a global online base or the app's external files folder named after the subject type. A
 * locale segment chosen from the language items comes next, then fixed file or folder names.
 * StateItem pairs an instance with ONLINE or OFFLINE to choose between these paths. Colors are set
 * after construction and travel with the other fields through a Parcel.
 */
package de.elvinex.wiki.items.location;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.elvinex.wiki.versioncontrol.Versionable;

import java.io.File;
import java.util.Locale;

public class FachItem implements Parcelable,Versionable{

	private static final String amazonFile = "amazon/amazon.json";
	/**
	 * This must hold at least one entry, because the first one is the fallback language.
	 */
	private FachLanguageItem languages[];
	private SubjectType type;
	public int color_main;
	public int color_main_dark;
	public int color_main_light;
	private String offlineZip;
	/**
	 * File names are appended to this directly, so it needs a trailing separator; "base/" gives
	 * "base/version.json".
	 */
	private final String globalPath;
	public final String themen_folder = "themen/";
	private static final String versionfile = "version.json";
	private static final String search_file = "search.php";
	private static final String search_file_tag = "?search=";
	
	public FachItem(String globalOnlinePath, FachLanguageItem[] languages,
			SubjectType type, String offlineZip) {
		globalPath = globalOnlinePath;
		this.languages = languages;
		this.offlineZip = offlineZip;
		this.type = type;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, and type is restored from its
	 * enum name.
	 */
	public FachItem(Parcel parcel) {
		globalPath 	= parcel.readString();
		languages 	= parcel.createTypedArray(FachLanguageItem.CREATOR);
		color_main 	= parcel.readInt();
		color_main_dark	= parcel.readInt();
		color_main_light = parcel.readInt();
		type			= SubjectType.valueOf(parcel.readString());
		offlineZip 	= parcel.readString();
	}
	
	/**
	 * Compares the device default language code, such as "de", with each item and returns the
	 * first match, or else the first item in the array.
	 */
	public FachLanguageItem getCurrentLanguageItem() {
		Locale loc = Locale.getDefault();
		String lang = loc.getLanguage();
		FachLanguageItem lItem = languages[0];
		for(FachLanguageItem item :  this.languages){
			if(item.langcode.equals(lang)){
				lItem = item;
				break;
			}
		}
		return lItem;
	}
	
	/**
	 * Langcode "de" gives "de/", since the separator on Android is a slash.
	 */
	private String getLocaleSuffix(){
		return this.getCurrentLanguageItem().langcode + File.separator;
	}
	
	public String[] getGrouplists() {
		return this.getCurrentLanguageItem().grouplists;
	}
	
	public String[] getGrouplistNames() {
		return this.getCurrentLanguageItem().grouplistNames;
	}
	
	/**
	 * @return the glossarliste
	 */
	public String getGlossaryList() {
		return getCurrentLanguageItem().glossarliste;
	}
	
	private String getGlobalOnlinePath(){
		return this.globalPath;
	}
	
	/**
	 * A global path "base/" with a German locale gives "base/de/".
	 */
	public String getOnlinePath(){
		return getGlobalOnlinePath() + getLocaleSuffix();
	}

	/**
	 * Uses the app's external files directory with a subfolder named after the type, e.g.
	 * ".../MATH/", so each subject has its own offline root across languages.
	 */
	public String getGlobalOfflinePath(Context context){
		return context.getExternalFilesDir(this.getType().name()).getPath()+File.separator;
	}
	
	public String getOfflinePath(Context context){
		return getGlobalOfflinePath(context) + getLocaleSuffix();
	}

	public String getOnlineThemenPath(){
		return getOnlinePath() + themen_folder;
	}

	/**
	 * @return the themenPath
	 */
	public String getThemenPath(LocationState locationState, Context context) {
		if(locationState == LocationState.ONLINE){
			return getOnlineThemenPath();
		}else{
			return context != null? getOfflinePath(context) + themen_folder : null;
		}
	}	
	
	/**
	 * Unlike getThemenPath, the offline branch here needs a non-null context.
	 */
	public String getCurrentPath(LocationState locationState, Context context){
		return locationState == LocationState.ONLINE ? getOnlinePath() : getOfflinePath(context);
	}
	
	/**
	 * Built on the global path without the locale segment.
	 */
	public String getOfflineZipPath(){
		return getGlobalOnlinePath() + offlineZip;
	}
	
	/**
	 * Ends with the query key, e.g. "base/de/search.php?search=", so a search term can follow it.
	 */
	public String getOnlineSearchPath(){
		return getOnlinePath() + search_file + search_file_tag;
	}
	
	/**
	 * True for MATH and PHYSICS; false only for GERMAN.
	 */
	public boolean hasFormulas(){
		return getType() != SubjectType.GERMAN;
	}
	
	/**
	 * Colors are not part of the constructor, so all three stay 0 until this is called.
	 */
	public void setColors(int color_main, int color_main_dark, int color_main_light){
		this.color_main = color_main;
		this.color_main_dark = color_main_dark;
		this.color_main_light = color_main_light;
	}
	
	@Override
	public String getVersionPath() {
		return getGlobalOnlinePath() + versionfile;
	}
	
	public String getAmazonFile(){
		return getGlobalOnlinePath() + amazonFile;
	}
	
	/**
	 * @return the type
	 */
	public SubjectType getType() {
		return type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type must be set, because its name is written; the order must match the Parcel
		// constructor.
		dest.writeString(this.globalPath);
		dest.writeTypedArray(languages, flags);
		dest.writeInt(color_main);
		dest.writeInt(color_main_dark);
		dest.writeInt(color_main_light);
		dest.writeString(type.name());
		dest.writeString(offlineZip);
	}
	
	public static final Parcelable.Creator<FachItem> CREATOR
	= new Parcelable.Creator<FachItem>() {
		public FachItem createFromParcel(Parcel in) {
			return new FachItem(in);
		}
		
		public FachItem[] newArray(int size) {
			return new FachItem[size];
		}
	};



}
