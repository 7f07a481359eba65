/*
 * Reverse-geocodes the owning LocationServiceImpl's current location into text, on whichever
 * thread runs it. It writes the raw result list into owner.addresses and the joined address lines
 * into owner.address. LocationServiceImpl.onLocationChanged runs it on a new thread after storing
 * the fix.
 */
package com.cyvaza.service.location;

import android.location.Address;

import com.mapbar.android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位后，根据经纬度解析地址
 */
class AddressTask implements Runnable {

	final LocationServiceImpl owner;

	AddressTask(LocationServiceImpl owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		// Without a fix there is nothing to resolve, so address and addresses keep their previous
		// values.
		if (owner.location == null)
			return;
		try {
			Geocoder geocoder = new Geocoder(owner.context,
					Locale.getDefault());

			// Asks for at most one result, and owner.addresses is set before the lines are joined.
			List results = geocoder.getFromLocation(
					owner.location.getLatitude(),
					owner.location.getLongitude(), 1);
			owner.addresses = results;
			StringBuffer addressText = new StringBuffer();

			// 将所有地址对象的各行地址拼接起来
			if (results.size() > 0) {
				for (Address address : (List<Address>) results) {
					int maxLine = address.getMaxAddressLineIndex();

					// Lines are appended with no separator, so lines "A" and "B" give "AB". An
					// empty result list leaves the text empty, so address becomes an empty string.
					for (int line = 0; line <= maxLine; line++)
						addressText.append(address.getAddressLine(line));
				}
			}
			owner.logger.debug((new StringBuilder()).append("address is ")
					.append(addressText.toString()).toString());
			owner.address = addressText.toString();

		} catch (IOException exception) {
			owner.logger.warn((new StringBuilder()).append(
					"split address in LocationServiceImpl has error : ")
					.append(exception).toString());
		}
	}

}
