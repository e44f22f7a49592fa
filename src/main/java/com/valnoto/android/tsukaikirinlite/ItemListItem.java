package com.valnoto.android.tsukaikirinlite;

/**
 * One item row; its setters are filled from the useupm query columns in ItemListActivity and
 * UseAddActivity.
 */
public class ItemListItem {

	/**
	 * All four strings stay null until their setters run; nothing here trims or checks them, and
	 * no hidden flag is kept.
	 */
	private String name1;
	private String name2;
	private String narabi;
	private String bunrui;
	/**
	 * The useupm record id.
	 */
	private int mid;

	public String getName1() {
		return name1;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getNarabi() {
		return narabi;
	}
	public void setNarabi(String narabi) {
		this.narabi = narabi;
	}

	public String getBunrui() {
		return bunrui;
	}
	public void setBunrui(String bunrui) {
		this.bunrui = bunrui;
	}

	/**
	 * Stays 0 until setMid runs; the item spinner's selection is identified by it, e.g. 2 for a
	 * second stored item.
	 */
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}

}
