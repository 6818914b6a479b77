package com.altavex.net.bean.increase;

import java.util.List;

/**
 * The teaching buildings, each with its classrooms.
 */
public class FreeClassroomData {
	private List<BuildingData> data;

	public List<BuildingData> getData() {
		return data;
	}
}
