/*
 * Single-method callback interface; implementers get an argument-less onAdClosed call and return
 * nothing.
 */
package de.elvinex.fullwiki.utils;

public interface InterstitialListener {

    public void onAdClosed();
}
