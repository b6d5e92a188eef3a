/*
 * A server entry of id, name, address and a current marker, filled only through setters because
 * there is no parse method.
 */
package com.lt.pms.yl.model;

/**
 * 服务器地址（本地数据库保存）
 */
public class Server {

	private int id;
	private String name;
	private String address;
	private int current;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Only a setter exists for this field, so the value can be written but not read back.
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

}
