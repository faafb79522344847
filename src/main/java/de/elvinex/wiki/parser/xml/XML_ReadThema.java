/*
 * Parses an XML document into WikiNodeItems, one per <seite> element in document order. It also
 * reads the optional <autor> text, the <url> inside the first <quiz>, and whether any
 * <aufgabengruppe> exists. parseUrl and parseFile both end in readContent, and the getters are
 * read afterwards. wikiNodes is only appended to, while autor and quizUrl keep earlier values when
 * a new document lacks them.
 */
package de.elvinex.wiki.parser.xml;

import de.elvinex.wiki.items.wiki.VideoItem;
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

public class XML_ReadThema implements Parser {
	private HttpURLConnection conn;
	private ArrayList<WikiNodeItem> wikiNodes = new ArrayList<>();
	private boolean isAufgaben = false;
	private String autor;
	private String quizUrl;
	/**
	 * Icon for a <seite> without a usable <icon>; it differs from the 2 used by XML_ReadAufgaben.
	 */
	public static final int DEFAULT_ICON = 1;

	/**
	 * Startet den Parser-Prozess. Die XML-Datei wird geladen und geparst.
	 * @param urlString Url der XML-Datei
	 * @return true bei Erfolg
	 */
	@Override
	public boolean parseUrl(String urlString) {
		// Failures print a stack trace here, while parseFile returns false without one.
		boolean done = true;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);
			readContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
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
			readContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
		} catch (Exception e) {
			done = false;
		}
		return done;
	}


	public void disconnect() {
		if(conn != null)
			conn.disconnect();
	}

	private void readContent(Document docX) {
		// normalize text representation
		docX.getDocumentElement().normalize();

		// Autor
		Node autorNode = docX.getElementsByTagName("autor").item(0);
		if(autorNode != null)
			autor = autorNode.getTextContent();


		// Only the first <quiz> is examined; a <quiz> without <url> leaves quizUrl unchanged.
		Node quizElem = docX.getElementsByTagName("quiz").item(0);
		if(quizElem != null) {
			Node urlElem = ((Element) quizElem).getElementsByTagName("url").item(0);
			if(urlElem != null)
				quizUrl = urlElem.getTextContent();
		}

		// Themen erstellen
		NodeList seiteList = docX.getElementsByTagName("seite");
		// Each <seite> needs <titel> and <link>; a missing one throws and ends the parse with
		// false, while nodes added so far remain in wikiNodes.
		for ( int i = 0; i < seiteList.getLength(); i++) {
			WikiNodeItem node = createWikiNodeItem((Element) seiteList.item(i));
			wikiNodes.add(node);
		}

		NodeList aufgabenList = docX.getElementsByTagName("aufgabengruppe");
		// Unlike autor and quizUrl, this flag is recomputed on every parse.
		isAufgaben = aufgabenList != null && aufgabenList.getLength() > 0;
	}

	private WikiNodeItem createWikiNodeItem(Element seiteN) {
		String titel = seiteN.getElementsByTagName("titel").item(0).getTextContent();
		String link = seiteN.getElementsByTagName("link").item(0).getTextContent();
		int icon = DEFAULT_ICON;
		// Non-integer icon text such as 'a' falls back to DEFAULT_ICON. <anzahl> is preferred over
		// <subtitle>, and subtitle stays null when neither exists.
		if(seiteN.getElementsByTagName("icon").item(0) != null){
			try {
				icon = Integer.parseInt(seiteN.getElementsByTagName("icon").item(0).getTextContent());
			}catch (NumberFormatException e) {
				icon = DEFAULT_ICON;
			}
		}
		String subtitle = null;
		if(seiteN.getElementsByTagName("anzahl").item(0) != null)
			subtitle = seiteN.getElementsByTagName("anzahl").item(0).getTextContent();
		else if(seiteN.getElementsByTagName("subtitle").item(0) != null)
			subtitle = seiteN.getElementsByTagName("subtitle").item(0).getTextContent();
		return new WikiNodeItem(titel, subtitle, link, icon);
	}

	private List<VideoItem> getVideos(NodeList videos) {
		List<VideoItem> videosList = new ArrayList<>();

		for (int i = 0; i < videos.getLength(); i++) {
			Element videoE = (Element) videos.item(i);
			NodeList body = videoE.getElementsByTagName("body");
			NodeList url = videoE.getElementsByTagName("url");
			NodeList credit = videoE.getElementsByTagName("credit");
			if(body.getLength() == 0 || url.getLength() == 0)
				continue;

			String bodyString = body.item(0).getTextContent();
			String urlString = url.item(0).getTextContent();
			String creditKey = "";
			String creditValue = "";
			if(credit.getLength() > 0){
				Element creditE = (Element) credit.item(0);
				if(creditE.getElementsByTagName("key").getLength() > 0)
					creditKey = creditE.getElementsByTagName("key").item(0).getTextContent();
				if(creditE.getElementsByTagName("label").getLength() > 0)
					creditValue = creditE.getElementsByTagName("label").item(0).getTextContent();
			}
			videosList.add(new VideoItem(urlString, bodyString, creditKey, creditValue));
		}
		return videosList;
	}

	/**
	 * Returns the field itself, so changes made by the caller affect this instance.
	 */
	public ArrayList<WikiNodeItem> getWikiNodes() {
		return wikiNodes;
	}

	public String getAutor() {
		return autor;
	}
	public String getQuizUrl() {
		return quizUrl;
	}
	public boolean isAufgaben() {
		return isAufgaben;
	}
}
