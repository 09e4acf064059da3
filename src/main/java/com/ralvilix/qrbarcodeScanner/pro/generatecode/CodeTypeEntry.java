/*
 * Holds one code type's key, display label, numeric id and description, set by the constructor and
 * read back through plain getters.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

public class CodeTypeEntry {
	
	String key, label, description;
	int id;
	public CodeTypeEntry(String _key, String _label, int _id, String _description) {
		key = _key;
		label = _label;
		id = _id;
		description = _description;
	}
	
	public String getDescription() {
		return description;
	}
	public int getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	public String getKey() {
		return key;
	}
}
