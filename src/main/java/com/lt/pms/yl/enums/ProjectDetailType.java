/*
 * Maps the nine project-detail sections between a Chinese display label and a zero-based index
 * that matches each constant's declaration order.
 */
package com.lt.pms.yl.enums;

public enum ProjectDetailType {
	INFO("基本信息", 0), PLAN("计划节点", 1), DATA("工程资料", 2), BID("招标信息", 3), CONTRACT("建设合同", 4), MONTHLY("进度月报", 5), CHANGE("工程变更", 6), COST("工程造价", 7), QUALITY("质量安全", 8);

	private String name;
	private int index;

	private ProjectDetailType(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * The label must match exactly. An unmatched label, including null, yields 3, which is the
	 * index of BID.
	 */
	public static int getIndex(String name) {
		for (ProjectDetailType spdt : ProjectDetailType.values()) {
			if (spdt.getName().equals(name)) {
				return spdt.getIndex();
			}
		}
		return 3;
	}

	public static String getName(int index) {
		for (ProjectDetailType spdt : ProjectDetailType.values()) {
			if (spdt.getIndex() == index) {
				return spdt.getName();
			}
		}
		// Any index outside 0 to 8 gives the 未知 label.
		return "未知";
	}

	public static int getLength() {
		return values().length;
	}

	public String getName() {
		return name;
	}

	/**
	 * These setters change the shared enum constant for the whole process.
	 */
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
