package com.melnetor.antibiotic;

/**
 * Reports which store flavor the build belongs to; each check compares a fixed store name with a
 * string, and isStoreInstall is true when any of the three holds.
 */
public class StoreFlavor {
	private static int storeCode = -1;

	public static boolean isStoreInstall() {
		return isGoogleStore() || isSamsungStore() || isAmazonStore();
	}

	public static boolean isGoogleStore() {
		return "google".equals("");
	}
	public static boolean isSamsungStore() {
		return "samsung".equals("");
	}
	public static boolean isAmazonStore() {
		return "amazon".equals("");
	}
}
