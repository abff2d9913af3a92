/*
 * A mutable name and value pair with plain accessors; both start null, and nothing checks what is
 * set.
 */
package com.ralrebex.qgs.model;

/**
 * One request parameter: a name and its value (the value may be null).
 */
public class Parameter {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
