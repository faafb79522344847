/*
 * Selects whether content paths point to the online base or to local files.
 */
package de.elvinex.wiki.items.location;

public enum LocationState {

	ONLINE, 
	OFFLINE;

}
