/*
 * Loads an HTML page from a URL or a local file with Jsoup and keeps the inner HTML of its body
 * element for getBody.
 */
package de.elvinex.wiki.parser.html;

import de.elvinex.wiki.parser.xml.Parser;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BodyParser implements Parser {
	private String body;
	
	@Override
	public boolean parseUrl(String url) {
		// Any failure is swallowed and reported as false; body then keeps its previous value,
		// which is null if nothing was parsed yet.
		boolean success = false;
		try {
			Document doc = Jsoup.connect(url).get();
			setBody(doc);
			success = true;
		} catch (Exception ignored){
		} finally {
			disconnect();
		}
		return success;
	}

	@Override
	public boolean parseFile(File file) {
		try {
			Document doc = Jsoup.parse(file, "UTF-8");
			setBody(doc);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private void setBody(Document doc) {
		body = doc.body().html();
	}
	
	public String getBody() {
		return body;
	}

	@Override
	public void disconnect() {
		// Do nothing
	}
}
