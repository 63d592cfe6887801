/*
 * Carries one saved business between DBHelper and its callers. The constructor sets the id, name,
 * address, category, price, price range and phone once, and the getters read them back; there are
 * no setters. Prices are kept as text, such as "50000" and "30-60k" in the bookmark test.
 */
package com.valvorix.zupi;

/**
 * One offline bookmark of a business, as DBHelper stores it.
 */
public class BookMark {
	/**
	 * The business id that DBHelper.deleteBookMark removes by: in the test, deleting 5 leaves only
	 * bookmark 6.
	 */
	private int busId;
	private String busName;
	private String busAddr;
	private String busCategory;
	private String busPrice;
	private String busPriceRange;
	private String busTel;

	public BookMark(int busId, String busName, String busAddr, String busCategory,
			String busPrice, String busPriceRange, String busTel) {
		this.busId = busId;
		this.busName = busName;
		this.busAddr = busAddr;
		this.busCategory = busCategory;
		this.busPrice = busPrice;
		this.busPriceRange = busPriceRange;
		this.busTel = busTel;
	}

	public int getBusId() {
		return busId;
	}

	public String getBusName() {
		return busName;
	}

	public String getBusAddr() {
		return busAddr;
	}

	public String getBusCategory() {
		return busCategory;
	}

	public String getBusPrice() {
		return busPrice;
	}

	public String getBusPriceRange() {
		return busPriceRange;
	}

	public String getBusTel() {
		return busTel;
	}
}
