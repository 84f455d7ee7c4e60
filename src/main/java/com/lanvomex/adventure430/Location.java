/*
 * Tracks one location's id and visit count. isLongDescription is true when the count is a multiple
 * of five, so 0, 5 and 10 give true, while 1 to 4 give false.
 */
package com.lanvomex.adventure430;

public class Location {
	private static final int mABBNUM = 5;	// This never changes

	private int mVisited = 0;		// how often we've been here
	private int mLocationId = 0;

	public int getVisited() {
		return mVisited;
	}

	public void setVisited(int visited) {
		mVisited = visited;
	}
	
	public void incVisited() {
		mVisited++;
	}
	
	public int getLocationId() {
		return mLocationId;
	}
	
	public void setLocationId(int locationId) {
		mLocationId = locationId;
	}
	
	public boolean isLongDescription() {
		return ((mVisited % mABBNUM) == 0);
	}
		
}
