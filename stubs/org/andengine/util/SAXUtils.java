// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	public static String getAttribute(Attributes pAttributes, String pName, String pDefaultValue) {
		String value = pAttributes.getValue(pName);
		return value != null ? value : pDefaultValue;
	}

	public static int getIntAttribute(Attributes pAttributes, String pName, int pDefaultValue) {
		String value = pAttributes.getValue(pName);
		return value != null ? Integer.parseInt(value) : pDefaultValue;
	}
}
