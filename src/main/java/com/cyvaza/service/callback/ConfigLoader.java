package com.cyvaza.service.callback;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads one of the configuration files that ConfigCopier copies from res/raw into the app's files
 * folder: {@code <config><item key="name">value</item>...</config>}.
 */
public class ConfigLoader {

	/**
	 * @return the file's values by key
	 * @throws IOException when the file is missing or is not such a document
	 */
	public Map<String, String> load(Context context, String fileName) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		InputStream in = context.openFileInput(fileName);
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				values.put(item.getAttribute("key"), item.getTextContent().trim());
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad config file " + fileName, e);
		} finally {
			in.close();
		}
		return values;
	}
}
