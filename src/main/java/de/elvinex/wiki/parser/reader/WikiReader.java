package de.elvinex.wiki.parser.reader;

import java.util.ArrayList;
import java.util.HashMap;

public interface WikiReader {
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
