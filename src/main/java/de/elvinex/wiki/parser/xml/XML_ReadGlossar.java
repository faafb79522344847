/*
 * Reads glossary XML into an array of GlossarItem, one per <entry> in document order, and a
 * SparseArray keyed by each entry's id for getEntryById. parseUrl and parseFile open the source
 * and pass the Document to parse(Document), which does the work. The array is created before the
 * loop, so a failure partway leaves later slots null. entryByID is never cleared, so entries from
 * an earlier parse stay reachable by id.
 */
package de.elvinex.wiki.parser.xml;

import android.util.SparseArray;

import de.elvinex.wiki.items.list.GlossarArticleItem;
import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.parser.reader.GlossaryReader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XML_ReadGlossar implements GlossaryReader, Parser {

    private GlossarItem[] entries;
    private SparseArray<GlossarItem> entryByID = new SparseArray<>();
    private HttpURLConnection conn;

    @Override
    public boolean parseUrl(String url) {
        boolean done = true;
        try {
            parse(url);
        } catch (IOException | ParserConfigurationException | SAXException | RuntimeException e) {
            done = false;
        } finally {
            disconnect();
        }
        return done;
    }

    @Override
    public boolean parseFile(File file) {
        boolean done = true;
        try {
            parse(file);
        } catch (IOException | ParserConfigurationException | SAXException | RuntimeException e) {
            e.printStackTrace();
            done = false;
        }
        return done;
    }

    @Override
    public void disconnect() {
        if(conn != null)
            conn.disconnect();
    }

    private void parse(String urlString) throws IOException, ParserConfigurationException, SAXException {
        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(3000);
        conn.setConnectTimeout(3000);
        parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()));
    }

    private void parse(File file) throws IOException, ParserConfigurationException, SAXException {
        parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
    }

    private void parse(Document docX) {
        docX.getDocumentElement().normalize();

        NodeList entriesList = docX.getElementsByTagName("entry");
        if (entriesList != null) {
            entries = new GlossarItem[entriesList.getLength()];
            for (int i = 0; i < entriesList.getLength(); i++) {
                Element element = (Element) entriesList.item(i);

                // <id>, <name> and <description> are required. Article children also have <name>
                // and the first match in document order is taken, so the entry's own <name> must
                // come before its articles.
                int id = Integer.parseInt(element.getElementsByTagName("id").item(0).getTextContent());
                String name = element.getElementsByTagName("name").item(0).getTextContent();
                String description = element.getElementsByTagName("description").item(0).getTextContent();
                Node reference = element.getElementsByTagName("reference").item(0);
                // The text "null" counts as no reference. Numeric text such as 12 gives ref 12,
                // and any other text falls back to the constructor without a reference.
                if (reference != null && !reference.getTextContent().equals("null")) {
                    try {
                        int ref = Integer.parseInt(reference.getTextContent());
                        entries[i] = new GlossarItem(id, name, ref, description);
                    } catch (NumberFormatException e) {
                        entries[i] = new GlossarItem(id, name, description);
                    }
                } else {
                    entries[i] = new GlossarItem(id, name, description);
                }

                NodeList articlesList = element.getElementsByTagName("article");
                if (articlesList != null && articlesList.getLength() > 0) {
                    GlossarArticleItem[] articles = new GlossarArticleItem[articlesList.getLength()];
                    for (int j = 0; j < articlesList.getLength(); j++) {
                        Element article = (Element) articlesList.item(j);
                        // All four article fields are required; if one is missing, the whole parse
                        // fails.
                        String articleName = article.getElementsByTagName("name").item(0).getTextContent();
                        String xml = article.getElementsByTagName("xmlfile").item(0).getTextContent();
                        String html = article.getElementsByTagName("htmlfile").item(0).getTextContent();
                        String icon = article.getElementsByTagName("icon").item(0).getTextContent();

                        articles[j] = new GlossarArticleItem(articleName, xml, html, icon);
                    }
                    entries[i].articles = articles;
                }

                // SparseArray.append accepts ids in any order. With a duplicate id, the later
                // entry wins in the lookup while both stay in the array.
                entryByID.append(id, entries[i]);
            }
        }
    }

    @Override
    public GlossarItem[] getEntries() {
        return entries;
    }

    /**
     * Returns null for an id not seen in any parse.
     */
    public GlossarItem getEntryById(int id) {
        return entryByID.get(id);
    }
}
