/*
 * A handler of a countersign step, holding a step name and a user name.
 */
package com.lt.pms.yl.model;

/**
 * 会签步骤的处理人
 */
public class People {

	private String stepName;
	private String username;

	public String getStepName() {
		return stepName;
	}

	public String getUsername() {
		return username;
	}

}
