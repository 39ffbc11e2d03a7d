/*
 * Holds the file names and hidden directory names used for stored ID data; saving writes nothing
 * and reading gives back an empty string for any file name.
 */
package org.velreren.video.legacy;

import android.content.Context;

class StorageHelper {
	static final String QYIDFILE = "qyid_v1.txt";
	static final String IMEIFILE = "imei_v1.txt";
	static final String MACFILE = "md5_mac_v1x.txt";
	static final String OPENUDIDFILE = "openudid_v1.txt";
	private static final String QY_SAVE_DIR = ".ids";
	private static final String QY_SEC_SAVE_DIR = ".secIds";

	public void saveDataToFile(final Context context, final String filename, final String data){
	}

	public String getDataFromFile(final Context context, final String filename){
		return "";
	}
}
