/*
 * Parses an XML document into index-aligned lists, one position per <aufgabe> in document order:
 * its <task> text, a description and its <spinner> texts. It also fills lsg, which maps an aufgabe
 * index to a spinner index, and reads the text of the first <as>. The lists are only appended to,
 * so parsing twice with one instance puts the second document after the first.
 */
package de.elvinex.wiki.parser.xml;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML_ReadAufgabenGroup implements Parser{
	private HttpURLConnection conn;
	private String as;
	private ArrayList<String> aufgabe = new ArrayList<>();
	private ArrayList<ArrayList<String>> spinner = new ArrayList<>();
	private HashMap<Integer, Integer> lsg = new HashMap<>();
	private ArrayList<String> description = new ArrayList<>();

	/**
	 * Aufgaben-Objekt erzeugen. Es erfolgt nur eine Connection ohne prüfung auf cancel
	 * @param urlString URL der XML-Datei
	 */
	@Override
	public boolean parseUrl(String urlString) {
		// Any failure returns false without logging; the finally block disconnects either way.
		boolean done = true;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);
			getContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()));
		} catch (Exception e) {
			done = false;
		} finally {
			disconnect();
		}
		return done;
	}

	@Override
	public void disconnect() {
		if(conn != null)
			conn.disconnect();
	}

	/**
	 * Liest die Datei als Dokument ein und übergibt dieses an getContent(Document)
	 * @param file welche gelesen werden soll
	 */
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

		if(docX.getElementsByTagName("as").item(0) != null)
			as = docX.getElementsByTagName("as").item(0).getTextContent();

		NodeList aufgabenList = docX.getElementsByTagName("aufgabe");
		if(aufgabenList != null){
			for ( int i = 0; i < aufgabenList.getLength(); i++) {
				Element element = (Element) aufgabenList.item(i);
				// <task> is required; without it a NullPointerException ends the parse with false,
				// while entries for earlier aufgabe elements stay in the lists.
				aufgabe.add(element.getElementsByTagName("task").item(0).getTextContent());

				// <description> is preferred over <los>; with neither, an empty string is added so
				// description keeps one entry per aufgabe.
				Node description = element.getElementsByTagName("description").item(0);
				Node los = element.getElementsByTagName("los").item(0);
				if(description != null)
					this.description.add(description.getTextContent());
				else if(los != null)
					this.description.add(los.getTextContent());
				else
					this.description.add("");

				NodeList spinnerList = element.getElementsByTagName("spinner");
				ArrayList<String> spinnerArray = new ArrayList<>();
				if(spinnerList != null && spinnerList.item(0) != null){
					for (int k = 0; k  < spinnerList.getLength(); k++){
						if(spinnerList.item(k) == null)
							continue;
						
						spinnerArray.add(spinnerList.item(k).getTextContent());

						// Any attribute marks a spinner, and a later mark overwrites an earlier
						// one: if spinners 1 and 2 of three carry attributes, lsg maps i to 2.
						if(spinnerList.item(k).hasAttributes())
							lsg.put(i,k);
					}
				}
				// One entry per task, empty without spinner elements, keeps the index shared.
				spinner.add(spinnerArray);


			}
		}
	}

	public HashMap<Integer, Integer> getLsg() {
		return lsg;
	}
	public ArrayList<ArrayList<String>> getSpinner() {
		return spinner;
	}
	public ArrayList<String> getAufgabe() {
		return aufgabe;
	}
	public String getAs() {
		return as;
	}
	public ArrayList<String> getDescription() {
		return description;
	}

}
