/*
 * Holds one task supergroup: its name, its file names, its group names, a map of task counts and
 * its icons. The constructor stores the given references, and the getters hand back those same
 * objects, so changes made through a getter also change this item.
 */
package de.elvinex.wiki.items.list;

import java.util.ArrayList;
import java.util.HashMap;

public class AufgabenObergruppenItem {

    private ArrayList<String> filename;
    /**
     * Maps String keys to String counts; the values are not parsed here.
     */
    private HashMap<String, String> aufgabenanzahl;
    private ArrayList<String> aufgabengruppe;
    private String obername;
    private Integer[] icons;

    public AufgabenObergruppenItem(ArrayList<String> filename, HashMap<String, String> aufgabenanzahl, ArrayList<String> aufgabengruppe, String obername, Integer[] icons) {
        this.filename = filename;
        this.aufgabenanzahl = aufgabenanzahl;
        this.aufgabengruppe = aufgabengruppe;
        this.obername = obername;
        this.icons = icons;
    }

    public HashMap<String, String> getAufgabenanzahl() {
        return aufgabenanzahl;
    }

    public ArrayList<String> getAufgabengruppe() {
        return aufgabengruppe;
    }

    public ArrayList<String> getFilename() {
        return filename;
    }

    public Integer[] getIcons() {
        return icons;
    }

    public String getObername() {
        return obername;
    }
}
