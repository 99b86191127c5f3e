package com.pro.keycode;

public class allcode {
	/**
	 * Each getter returns its own fixed id string, the same on every call.
	 */
	public static String getadmobkey(){
		String admobkey="ca-app-pub-0000000000000000/0000000001";
		return admobkey;
	}
	public static String getadmobinterstitialkey(){
		String admobkey="ca-app-pub-0000000000000000/0000000002";
		return admobkey;
	}
	
}
