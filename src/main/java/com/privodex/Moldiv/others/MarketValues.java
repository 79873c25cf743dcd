/*
 * Picks store-specific link strings from one compile-time constant. Each getter compares
 * curMarketType against a few markets in turn, and any market without its own branch falls back to
 * the default details link.
 */
package com.privodex.Moldiv.others;

public class MarketValues {
	
	/**
	 * Fixed at compile time, so changing the target store means changing this constant; both
	 * getters read it.
	 */
	public static final MarketType curMarketType = MarketType.TSTORE;

	public enum MarketType {
		TEST,
		GOOGLE,		// Google Play
		NAVER,		// Naver store
		TSTORE,		// T store
		AMAZON,		// Amazon store
		SAMSUNG,	// Samsung Apps store
		AppFree,	// AppFree store
		SmartPass	// Smart Pass
	}
	
	
	/**
	 * Covers AMAZON, TSTORE, AppFree and SAMSUNG; TEST, GOOGLE, NAVER and SmartPass all take the
	 * default branch.
	 */
	public static String getPicsPlayLink() {
		if (curMarketType == MarketType.AMAZON)
			return "amzn://apps/android?p=com.privodex.fxfree";
		else if (curMarketType == MarketType.TSTORE)
			return "http://tsto.re/0000287792";
		else if (curMarketType == MarketType.AppFree)
			return "http://olleh.kr/s?2h37Fsz";
		else if (curMarketType == MarketType.SAMSUNG)
			return "samsungapps://ProductDetail/com.privodex.fxfree";
		else
			return "market://details?id=com.privodex.fxfree";
	}
	
	/**
	 * Unlike getPicsPlayLink, AppFree falls to the default here, along with TEST, GOOGLE and
	 * SmartPass, while NAVER gets its own branch.
	 */
	public static String getRateReviewLink() {
		if (curMarketType == MarketType.NAVER)
			return "http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=26724";
		else if (curMarketType == MarketType.AMAZON)
			return "amzn://apps/android?p=com.privodex.Moldiv";
		else if (curMarketType == MarketType.TSTORE)
			return "http://tsto.re/0000645647";
		else if (curMarketType == MarketType.SAMSUNG)
			return "samsungapps://ProductDetail/com.privodex.Moldiv";
		else
			return "market://details?id=com.privodex.Moldiv";
	}
	
}
