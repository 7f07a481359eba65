/*
 * Serializable record of an offered update's version, size and download URL; the local file name
 * comes from the URL.
 */
package com.cyvaza.service.update;

import com.cyvaza.util.StreamUtils;

import java.io.Serializable;
import java.net.URL;

public class UpdateInfo implements Serializable {
	public String version;
	public long size;
	public URL url;
	
	public String getFileName() {
		return StreamUtils.getFileName(url);
	}
	
	public boolean isNewerThan(UpdateInfo info) {
		return isVersionNewer(info.version, version);
	}
	
	protected boolean isVersionNewer(String baseVersion, String comparedVersion) {
		// Versions are compared as floats, so "1.10" parses as 1.1 and is not newer than "1.9";
		// non-numeric text throws NumberFormatException.
		Float base = Float.valueOf(baseVersion);
		Float comp = Float.valueOf(comparedVersion);
		if(comp > base) {
			return true;
		}
		return false;
	}
}
