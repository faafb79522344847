/*
 * Describes one content file of a wiki node: its display title, file name and icon resource id. It
 * implements Parcelable so instances can be put into Intents or Bundles, which means writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package de.elvinex.wiki.items.wiki;

import android.os.Parcel;
import android.os.Parcelable;

public class WikiNodeFileItem implements Parcelable {
    private String filename;
    private String title;
    private int icon;

    /**
     *  Erstellt ein WikiNodeFileItem
     *
     * @param title Title, der Datei in Android
     * @param filename  Dateiname des Contents
     * @param icon Resourcen Id des Icons.
     */
    public WikiNodeFileItem(String title, String filename, int icon) {
        this.filename = filename;
        this.title = title;
        this.icon = icon;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (filename, title, icon);
     * changing one side without the other mixes up the values.
     */
    protected WikiNodeFileItem(Parcel in) {
        filename = in.readString();
        title = in.readString();
        icon = in.readInt();
    }

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(title);
        dest.writeInt(icon);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<WikiNodeFileItem> CREATOR = new Creator<WikiNodeFileItem>() {
        @Override
        public WikiNodeFileItem createFromParcel(Parcel in) {
            return new WikiNodeFileItem(in);
        }

        @Override
        public WikiNodeFileItem[] newArray(int size) {
            return new WikiNodeFileItem[size];
        }
    };
}
