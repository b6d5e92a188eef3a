/*
 * Maps the five project stages between a Chinese label and an index equal to declaration order.
 * The name and index are also exposed as public fields.
 */
package com.lt.pms.yl.enums;

public enum ProjectType {
	SG("施工", 0), YB("预备", 1), QQ("前期", 2), JG("竣工", 3), YJS("已决算", 4);

	public String name;
	public int index;

	private ProjectType(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public static int getIndex(String name) {
		for (ProjectType pt : ProjectType.values()) {
			if (pt.name.equals(name)) {
				return pt.getIndex();
			}
		}
		// Unknown or null names fall back to 0, the index of SG.
		return 0;
	}

	public static String getName(int index) {
		for (ProjectType pt : ProjectType.values()) {
			if (pt.getIndex() == index) {
				return pt.getName();
			}
		}
		// Indexes outside 0 to 4 give 未知.
		return "未知";
	}

	public static int getLength() {
		return values().length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
