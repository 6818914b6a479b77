/*
 * Holds one classroom's free periods as a list under the data field.
 */
package com.altavex.net.bean.increase;

import java.util.List;

/**
 * A classroom's free periods.
 */
public class ClassroomFreetimeData {
	private List<ClassroomFreetime> data;

	public List<ClassroomFreetime> getData() {
		return data;
	}
}
