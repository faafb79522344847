/*
 * Lets a component expose its current subject and its online or offline state as one StateItem.
 */
package de.elvinex.wiki.items.location;

public interface Statable {

	public StateItem getState();
	
}
