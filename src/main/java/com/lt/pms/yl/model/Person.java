/*
 * Immutable pair of a person id and a display name, which SignRemind.parse creates for each
 * remindable person.
 */
package com.lt.pms.yl.model;

/**
 * 可提醒的人
 */
public class Person {

	private String pid;
	private String name;

	public Person(String pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

}
