package com.pelmefen.kevin.params;

/**
 * A named row: a lamp slot (name, bound address, number) or a settings row (name only).
 */
public class SetItem {
	public String name;
	public String address;
	public int numberID;
}
