/*
 * Pairs the current subject with the online or offline state and forwards path lookups to FachItem
 * with that state. It is parceled as the state, written as a serializable enum, followed by the
 * nested FachItem, and read back in that order.
 */
package de.elvinex.wiki.items.location;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class StateItem implements Parcelable{

	public LocationState currentState;
	public FachItem currentFach;
	
	public StateItem(FachItem currentFach, LocationState currentState) {
		this.currentFach 	= currentFach;
		this.currentState 	= currentState;
	}

	/**
	 * Offline, context must not be null, because FachItem builds the local path from it.
	 */
	public String getCurrentPath(Context context){
		return this.currentFach.getCurrentPath(this.currentState, context);
	}
	
	/**
	 * Returns null offline when context is null.
	 */
	public String getCurrentThemenPath(Context context){
		return this.currentFach.getThemenPath(this.currentState, context);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(currentState);
		dest.writeParcelable(currentFach,  flags);
	}

	protected void readFromParcel(Parcel source) {
		this.currentState 	= (LocationState) source.readSerializable();
		// FachItem's class loader is passed so the nested parcelable can be found during
		// unmarshalling.
		this.currentFach	= source.readParcelable(FachItem.class.getClassLoader());
	}
	
	protected StateItem(Parcel source) {
		this.readFromParcel(source);
	}
	
	public static final Parcelable.Creator<StateItem> CREATOR = new Parcelable.Creator<StateItem>() {
	    public StateItem createFromParcel(Parcel source) {
	         return new StateItem(source);
	     }
	     public StateItem[] newArray(int size) {
	         return new StateItem[size];
	     }
	};
	
}
