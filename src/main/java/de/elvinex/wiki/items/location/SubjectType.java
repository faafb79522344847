/*
 * Lists the subject kinds; each name also names the subject's offline folder and is the value that
 * gets parceled.
 */
package de.elvinex.wiki.items.location;

public enum SubjectType {

	MATH,
	GERMAN,
	PHYSICS;	
}
