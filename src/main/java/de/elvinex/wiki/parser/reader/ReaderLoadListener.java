/*
 * Callback that receives either the loaded reader of type T or an error.
 */
package de.elvinex.wiki.parser.reader;

public interface ReaderLoadListener<T> {
    void onLoadComplete(T reader);
    void onError();
}
