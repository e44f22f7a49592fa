/*
 * Holds one row of the use list as built by UseListActivity.readCursor: the date strings, the
 * display name and note, the record id and the average day count. It has only getter and setter
 * pairs, with no checks or derived values.
 */
package com.valnoto.android.tsukaikirinlite;

public class UseListItem {

	private String sthi;
	private String edhi;
	private String kihi;
	private String name;
	private String biko;
	private int tid;
	/**
	 * Set to -1 by readCursor when the record has no finished uses to average.
	 */
	private int jiAvg; //使用した時間の平均日(end-started)/回数）
	
	public int getJiAvg() {
	    	return jiAvg;
	    }
		public void setJiAvg(int jiAvg) {
	    	this.jiAvg = jiAvg;
	    }
	public String getSthi() {
	    	return sthi;
	    }
		public void setSthi(String sthi) {
	    	this.sthi = sthi;
	    }
	
	    public String getEdhi() {
	    	return edhi;
	    }
	    public void setEdhi(String edhi) {
	    	this.edhi = edhi;
	    }
	    
	    public String getKihi() {
	    	return kihi;
	    }
	    public void setKihi(String kihi) {
	    	this.kihi = kihi;
	    }
	
	    public String getName() {
	    	return name;
	    }
	    public void setName(String name) {
	        this.name = name;
	    }
	    
	    public String getBiko() {
	    	return biko;
	    }
	    public void setBiko(String biko) {
	        this.biko = biko;
	    }

		public void setTid(int tid) {
			this.tid = tid;
		}

		public int getTid() {
			return tid;
		}

}
