/*
 * Groups a list of Classroom entries under one building name, with a fold flag for showing or
 * hiding those entries.
 */
package com.altavex.net.bean.increase;

import java.util.List;

public class BuildingData {
	private String buildname;
	
	private List<Classroom> childData;

    /**
     * Starts true, so a new building counts as folded until setIs_fold(false) is called.
     */
    private boolean is_fold = true;
    
	public String getBuildname() {
		return buildname;
	}

	public void setBuildname(String buildname) {
		this.buildname = buildname;
	}

	public List<Classroom> getChildData() {
		return childData;
	}

	public void setChildData(List<Classroom> childData) {
		this.childData = childData;
	}
	public boolean isIs_fold() {
		return is_fold;
	}

	public void setIs_fold(boolean is_fold) {
		this.is_fold = is_fold;
	}


	
}
