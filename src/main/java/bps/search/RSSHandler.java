/*
 * A SAX handler that keeps the text of a feed's description element, then pulls hot keywords out
 * of the HTML table held in that text. Parsing must finish before makeHotKeys is called, and
 * makeHotKeys must run before the getters return anything. startDocument makes a fresh empty list
 * for each parse. When several description elements appear, the last one's text is kept.
 */
package bps.search;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	
	public int getCount() {
		return hotKeys.size();
	}
	
	public String getHotKey(int nPos) {
		return hotKeys.get(nPos);
	}
	
	public List<String> getHotKeys() {
		// Returns the live list, not a copy.
		return hotKeys;
	}
	
	// collects the link texts inside table cells of the description HTML
	public void makeHotKeys() {
		// Takes at most one link per table row: after a link both flags reset, so the remaining
		// cells are skipped until the next <tr. For <tr><td><a href=x>foo</a></td></tr> it adds
		// foo. The scan stops before the last five characters, and it ends early if a link has no
		// closing '<'. strDescription must already be set, so a document without a description
		// element fails here.
		boolean bTr = false;
		boolean bTd = false;
		String strKey;
		int nBegin;
		int nEnd;
		for(int i=0; i < strDescription.length() - 5; i++) {
			if(strDescription.charAt(i) == '<') {
				strKey = strDescription.substring(i);
				if(strKey.indexOf("<tr") == 0) {
					bTr = true;
				}
				if(strKey.indexOf("</tr") == 0) {
					bTr = false;
				}
				if(!bTr) continue;
				if(strKey.indexOf("<td") == 0) {
					bTd = true;
				}
				if(strKey.indexOf("</td") == 0) {
					bTd = false;
				}
				if(!bTd) continue;
				if(strKey.indexOf("<a") == 0) {
					nBegin = strKey.indexOf('>') + 1;
					if(nBegin < 0) break;
					nEnd = strKey.indexOf('<', nBegin);
					if(nEnd < 0) break;
					String str = strKey.substring(nBegin, nEnd);
					bTr = false;
					bTd = false;
					hotKeys.add(str);
				}
			}
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		hotKeys = new ArrayList<String>();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equals("description")) {
			// Clearing only at the start of description drops text gathered elsewhere, while text
			// of elements nested inside description is kept.
			builder.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(localName.equals("description")) {
			// A later description element overwrites an earlier one.
			strDescription = builder.toString();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	private String strDescription;
	private StringBuilder builder;
	private List<String> hotKeys;
}
