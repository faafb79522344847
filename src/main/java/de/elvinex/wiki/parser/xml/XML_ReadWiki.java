/*
 * Parses a topic-list XML document, read from a URL or a local file, into lists and maps that
 * callers read back through the getters. parse walks each "oberthema" element and records its
 * title, its icon, a comma-joined description of its "thema" names and its theme count. Each
 * "thema" with a non-empty filename adds its name, filename and icon at the same index of three
 * lists, plus optional new, neue and id markers. Results pile up across calls, since nothing here
 * clears the collections. addIcon is the hook a subclass uses to act on each icon.
 */
package de.elvinex.wiki.parser.xml;

import de.elvinex.wiki.parser.reader.WikiReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML_ReadWiki implements Parser, WikiReader
{
	private ArrayList<String> themenname = new ArrayList<>();
	private ArrayList<String> filename = new ArrayList<>();
	private ArrayList<String> iconlinks = new ArrayList<>();
	private HashMap<String, String> map = new HashMap<>();
	private HashMap<String, Integer> themenanzahl = new HashMap<>();

	private ArrayList<String> oberthemen = new ArrayList<>();
	private ArrayList<String> oberthemen_icon = new ArrayList<>(), oberthemen_desc = new ArrayList<>();

	// Neue Items
	private ArrayList<String> neu = new ArrayList<>();
	private ArrayList<String> neue = new ArrayList<>();
	private HashMap<String,String> aufgabenId = new HashMap<>();

	/**
	 * Kept as a field so disconnect() can close it; only parseUrl assigns it.
	 */
	private HttpURLConnection conn;

	@Override
	public boolean parseUrl(String url)
	{
		// Every exception below is swallowed, so a false return is the only sign of a failed
		// download or parse.
		boolean success = false;

		try
		{
			URL liste = new URL(url);

			conn = (HttpURLConnection) liste.openConnection();
			// Read and connect each time out after 3000 ms.
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dokument = builder.parse(conn.getInputStream());
			parse(dokument);

			success = true;
		}
		catch (Exception ignored) { }
		finally
		{
			// Runs on success and failure alike, so the connection is always released.
			disconnect();
		}
		return success;
	}

	@Override
	public boolean parseFile(File file)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dokument = builder.parse(file);
			parse(dokument);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void disconnect()
	{
		if (conn != null) conn.disconnect();
	}

	private void parse(Document doc)
	{
		// Merging adjacent text nodes lets getTextContent return each value whole.
		doc.getDocumentElement().normalize();
		NodeList oberthemen = doc.getElementsByTagName("oberthema");

		if (oberthemen != null)
		{
			for (int i = 0; i < oberthemen.getLength(); i++)
			{
				Element oberthema = (Element) oberthemen.item(i);
				NodeList subthemen = oberthema.getElementsByTagName("thema");

				// Each oberthema needs a title element; without one item(0) is null, this throws,
				// and the public parse methods return false.
				String oberthemen_title = oberthema.getElementsByTagName("title").item(0).getTextContent();
				this.oberthemen.add(oberthemen_title);
				// A missing icon adds null, so oberthemen_icon stays index-aligned with
				// oberthemen.
				addIcon(getIconFile(oberthema), oberthemen_icon);

				String oberthemen_desc_value = null;
				int themen_count = 0;
				// getElementsByTagName matches descendants at any depth, not only direct children.
				for (int j=0; j<subthemen.getLength(); j++)
				{
					Element thema = (Element) oberthema.getElementsByTagName("thema").item(j);
					String text = getName(thema);
					saveElement(thema);

					// Themes named "A" and "B" give "A, B"; an oberthema with no themes adds null.
					if (oberthemen_desc_value == null) oberthemen_desc_value = text;
					else oberthemen_desc_value = oberthemen_desc_value + ", " + text;
					// Runs even for themes that saveElement skips, so an empty filename becomes a
					// key; a filename repeated later maps to the later title.
					map.put(getFileName(thema), oberthemen_title);
					// Counts every theme, including those with an empty filename.
					themen_count++;
				}
				this.themenanzahl.put(oberthemen_title, themen_count);
				this.oberthemen_desc.add(oberthemen_desc_value);
			}
		}
	}

	private String getName(Element element)
	{
		return element.getElementsByTagName("name").item(0).getTextContent();
	}

	private String getFileName(Element element)
	{
		return element.getElementsByTagName("filename").item(0).getTextContent();
	}

	private String getIconFile(Element element)
	{
		Node icon_node = element.getElementsByTagName("icon").item(0);
		if (icon_node == null) return null;
		return icon_node.getTextContent();
	}

	private void saveElement(Element element)
	{
		String fileName = getFileName(element);

		// Themes with an empty filename are dropped whole, which keeps themenname, filename and
		// iconlinks aligned by index.
		if (!fileName.equals(""))
		{
			String name = getName(element);

			themenname.add(name);
			filename.add(fileName);

			addIcon(getIconFile(element), iconlinks);

			// Only whether the marker element exists matters, not its text.
			if (element.getElementsByTagName("new").item(0) != null) neu.add(fileName);

			if (element.getElementsByTagName("neue").item(0) != null) neue.add(fileName);

			// Falls eine Id gesetzt ist, wird sie in aufgabenId gespeichert.
			if (element.getElementsByTagName("id").item(0) != null) aufgabenId.put(fileName, element.getElementsByTagName("id").item(0).getTextContent());
		}
	}

	protected void addIcon(String icon, List<String> icon_list)
	{
		icon_list.add(icon);
	}

	/**
	 * The getters hand out the internal collections themselves, so a caller's changes show up
	 * here.
	 */
	@Override
	public ArrayList<String> getThemen()
	{
		return themenname;
	}

	@Override
	public ArrayList<String> getFilename()
	{
		return filename;
	}

	@Override
	public ArrayList<String> getIconlinks()
	{
		return iconlinks;
	}
	
	@Override
	public HashMap<String, String> getMap()
	{
		return map;
	}
	
	@Override
	public HashMap<String, Integer> getThemenAnzahl()
	{
		return themenanzahl;
	}

	@Override
	public ArrayList<String> getOberthemen()
	{
		return oberthemen;
	}

	@Override
	public ArrayList<String> getOberthemen_Icons()
	{
		return oberthemen_icon;
	}

	@Override
	public ArrayList<String> getOberthemen_desc()
	{
		return oberthemen_desc;
	}

	@Override
	public ArrayList<String> getNeu()
	{
		return neu;
	}

	@Override
	public ArrayList<String> getNeue()
	{
		return neue;
	}

	@Override
	public HashMap<String,String> getAufgabenId()
	{
		return aufgabenId;
	}
}
