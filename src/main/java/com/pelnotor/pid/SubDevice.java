/*
 * Holds a sub-device's name, key and attribute table as given, with getters and a multi-line
 * toString.
 */
package com.pelnotor.pid;

import java.util.Hashtable;

public class SubDevice {

	private String _name;
	private String _key;
	private Hashtable<String, String> _attributes;
	
	public SubDevice(String name, String key, Hashtable<String, String> attributes) {
		_name = name;
		_key = key;
		_attributes = attributes;
	}
	
	/**
	 * PidXML's authenticate looks up the stored counterpart by this name.
	 */
	public String getID() {
		return _name;
	}
	
	public String getKey() {
		return _key;
	}
	
	public Hashtable <String, String> getAttributes() {
		return _attributes;
	}
	
	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer();
		
		buf.append("SubDevice: \n");
		buf.append("\tName: ").append(_name).append("\n");
		buf.append("\tKey: ").append(_key).append("\n");
		buf.append("\tAttributes: ").append(_attributes).append("\n");
		
		return buf.toString();
		
	}
	
}
