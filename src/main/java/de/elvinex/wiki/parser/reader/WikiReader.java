/*
 * Parser contract whose getters expose parsed results as lists of strings and string-keyed maps,
 * with getThemenAnzahl mapping strings to integers.
 */
package de.elvinex.wiki.parser.reader;

import de.elvinex.wiki.parser.xml.Parser;

import java.util.ArrayList;
import java.util.HashMap;

public interface WikiReader extends Parser {
    HashMap<String, String> getAufgabenId();
    ArrayList<String> getFilename();
    ArrayList<String> getIconlinks();
    ArrayList<String> getNeu();
    ArrayList<String> getThemen();
    ArrayList<String> getOberthemen();
    ArrayList<String> getOberthemen_Icons();
    ArrayList<String> getOberthemen_desc();
    HashMap<String, String> getMap();
    HashMap<String, Integer> getThemenAnzahl();
    ArrayList<String> getNeue();
}
