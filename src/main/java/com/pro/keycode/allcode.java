/*
 * Returns two fixed ad-unit identifier strings: a general one and one for interstitials.
 */
package com.pro.keycode;

public class allcode {
	public static String getadmobkey(){
		return "ca-app-pub-0000000000000000/0000000001";
	}
	public static String getadmobinterstitialkey(){
		return "ca-app-pub-0000000000000000/0000000002";
	}
	
}
