package de.elvinex.wiki.items.location;

import android.os.Parcel;
import android.os.Parcelable;

import de.elvinex.wiki.items.list.ThemenItem;

/**
 * A StateItem that also knows the topic currently shown. It travels in intents, so the topic is
 * written after the state and read back in the same order.
 */
public class LocationItem extends StateItem {

	public ThemenItem currentThemenItem;

	public LocationItem(FachItem currentFach, LocationState currentState, ThemenItem currentThemenItem) {
		super(currentFach, currentState);
		this.currentThemenItem = currentThemenItem;
	}

	public LocationItem(StateItem state, ThemenItem currentThemenItem) {
		this(state.currentFach, state.currentState, currentThemenItem);
	}

	protected LocationItem(Parcel source) {
		super(source);
		this.currentThemenItem = source.readParcelable(ThemenItem.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(currentThemenItem, flags);
	}

	public static final Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
		public LocationItem createFromParcel(Parcel source) {
			return new LocationItem(source);
		}

		public LocationItem[] newArray(int size) {
			return new LocationItem[size];
		}
	};
}
