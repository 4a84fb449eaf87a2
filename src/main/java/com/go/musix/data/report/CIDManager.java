/*
 * Keeps a campaign ID in TinyDB storage through one shared instance: tearCID pulls it out of an
 * install referrer, and getCID reads it back, giving DEFAULT_CID when the stored value is empty.
 */
package com.go.musix.data.report;

import android.content.Context;

import com.go.musix.data.apprater.TinyDB;

import java.net.URLDecoder;

public class CIDManager extends TinyDB {

	private static final String CID_KEY = "cidKey";
	public static final String DEFAULT_CID = "0000";
	
	private static CIDManager instance = null;

	private String mCID = getCID();
	
	
	public static CIDManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new CIDManager(ctx);
		}

		return instance;
	}

	private CIDManager(Context context) {
		super(context);
	}
	
	public String getCID() {
		String cid = getString(CID_KEY);
		if (cid.matches("")) {
			cid = DEFAULT_CID;
		}
		return cid;
	}
	
	/**
	 * Stores the positive number after the last underscore of the decoded
	 * referrer as the CID.
	 */
	public void tearCID(String url) {
		try {
			String fullString = URLDecoder.decode(url, "UTF-8");
			// With no underscore this is -1, so the whole decoded string is parsed; for example,
			// "src_42" yields "42".
			int posStart = fullString.lastIndexOf("_");
			
			if (fullString.length() > posStart) {
				
				String cidText = fullString.substring(posStart + 1);
				// Non-numeric text, and a null url, throw and are caught below, and values of zero
				// or less are skipped, so the stored CID is left unchanged.
				int cidInt = Integer.parseInt(cidText);
				if (cidInt > 0) {
					putString(CID_KEY, "" + cidInt);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

}
