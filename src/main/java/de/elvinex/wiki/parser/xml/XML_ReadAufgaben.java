package de.elvinex.wiki.parser.xml;

import de.elvinex.wiki.items.wiki.WikiAufgabenGroupItem;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;
import de.elvinex.wiki.items.wiki.WikiNodeItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML_ReadAufgaben implements Parser{
    private HttpURLConnection conn;
    private WikiAufgabenGroupItem[] obergruppen;
    private String shopid = "";
    /**
     * Icon used when an <aufgabengruppe> has no <icon> or its text is not an integer.
     */
    public static final int DEFAULT_ICON = 2;

    /**
     * Erzeugt ein Aufgaben-Inhaltsverzeichnis. Es erfolgt nur eine Connection ohne prüfung auf cancel.
     * @param urlString URL der XML-Datei
     */
    public boolean parseUrl(String urlString){
        // done turns true only after getContent finishes, so any exception, including a
        // NullPointerException from a missing required element, returns false; the finally block
        // disconnects in every case.
        boolean done = false;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            getContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()));
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            disconnect();
        }
        return done;
    }

    public void disconnect() {
        if(conn != null)
            conn.disconnect();
    }

    @Override
    public boolean parseFile(File file) {
        boolean done = true;
        try {
            getContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
        } catch (Exception e) {
            e.printStackTrace();
            done = false;
        }
        return done;
    }

    private void getContent(Document docX) {
        // normalize text representation
        docX.getDocumentElement().normalize();

        // getElementsByTagName searches the whole document, so the first <id> in document order is
        // used wherever it is nested; without one, shopid keeps its current value.
        if(docX.getElementsByTagName("id").item(0) != null)
            shopid = docX.getElementsByTagName("id").item(0).getTextContent();

        NodeList groupList = docX.getElementsByTagName("group");
        if(groupList != null && groupList.getLength() > 0){
            obergruppen = new WikiAufgabenGroupItem[groupList.getLength()];

            for ( int i = 0; i < groupList.getLength(); i++) {

                NodeList items = ((Element)groupList.item(i)).getElementsByTagName("aufgabengruppe");
                // A group without <aufgabengruppe> is skipped and its slot stays null: three
                // groups with an empty second give an array of length 3 with index 1 null.
                if(items == null || items.getLength() == 0)
                    continue;

                List<WikiNodeItem> nodes = createWikiNodeList(items);
                Node typeNode = ((Element)groupList.item(i)).getElementsByTagName("type").item(0);
                String type = "";
                if(typeNode != null)
                    type = typeNode.getTextContent();

                obergruppen[i] = new WikiAufgabenGroupItem(nodes, type);
            }
        } else {
            // Fallback layout with no <group> elements; if there is no <aufgabengruppe> either,
            // obergruppen is left unchanged.
            NodeList aufgabenList = docX.getElementsByTagName("aufgabengruppe");
            if(aufgabenList == null || aufgabenList.getLength() == 0)
                return;

            obergruppen = new WikiAufgabenGroupItem[1];
            List<WikiNodeItem> nodes = createWikiNodeList(aufgabenList);

            obergruppen[0] = new WikiAufgabenGroupItem(nodes, "");
        }
    }

    private List<WikiNodeItem> createWikiNodeList(NodeList items) {
        List<WikiNodeItem> nodes = new ArrayList<>();

        for (int j = 0; j < items.getLength(); j++){
            Element element = (Element) items.item(j);
            WikiNodeItem item = createWikiNodeItem(element);
            nodes.add(item);
        }
        return nodes;
    }

    private WikiNodeItem createWikiNodeItem(Element element) {
        // <titel> and <filename> are required; item(0) returns null when a tag is absent, and the
        // resulting NullPointerException makes the parse return false.
        String titel = element.getElementsByTagName("titel").item(0).getTextContent();
        String filename = element.getElementsByTagName("filename").item(0).getTextContent();
        int icon = DEFAULT_ICON;
        if(element.getElementsByTagName("icon").item(0) != null){
            try {
                icon = Integer.parseInt(element.getElementsByTagName("icon").item(0).getTextContent());
            }catch (NumberFormatException e) {
                icon = DEFAULT_ICON;
            }
        }
        String subtitle = null;
        // <anzahl> is preferred over <subtitle>; with neither, subtitle stays null.
        if(element.getElementsByTagName("anzahl").item(0) != null)
            subtitle = element.getElementsByTagName("anzahl").item(0).getTextContent();
        else if(element.getElementsByTagName("subtitle").item(0) != null)
            subtitle = element.getElementsByTagName("subtitle").item(0).getTextContent();

        NodeList files = element.getElementsByTagName("file");

        List<WikiNodeFileItem> wikis = new ArrayList<>();
        for (int i = 0; i < files.getLength(); i++){
            WikiNodeFileItem file = createWikiFileItem((Element) files.item(i));
            if(file != null)
                wikis.add(file);
        }

        if(wikis.size() == 0)
            return new WikiNodeItem(titel, subtitle, filename, icon);
        else
            return new WikiNodeItem(titel, subtitle, wikis, icon);
    }

    /**
     * Returns null unless both <name> and <html> exist, so the caller drops such files; a missing
     * or non-integer <icon> gives 0.
     */
    private WikiNodeFileItem createWikiFileItem(Element element) {
        Node sub = element.getElementsByTagName("name").item(0);
        Node link = element.getElementsByTagName("html").item(0);
        if(sub == null || link == null)
            return null;

        int icon = 0;
        if(element.getElementsByTagName("icon").item(0) != null){
            try {
                icon = Integer.parseInt(element.getElementsByTagName("icon").item(0).getTextContent());
            }catch (NumberFormatException ignored) {
            }
        }

        return new WikiNodeFileItem(sub.getTextContent(), link.getTextContent(), icon);
    }

    public String getShopID() {
        return shopid;
    }

    public WikiAufgabenGroupItem[] getObergruppen() {
        return obergruppen;
    }
}
