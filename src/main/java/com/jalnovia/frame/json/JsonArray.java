/*
 * Thin wrapper over an org.json JSONArray. put and getString pass values through JsonObject's
 * converters, so wrapper objects go in as raw org.json values and come back out wrapped again.
 */
package com.jalnovia.frame.json;

import org.json.JSONArray;

/**
 * JSON数组，基于org.json的JSONArray
 */
public class JsonArray {

	private JSONArray jsonArr;

	public JsonArray() {
		jsonArr = new JSONArray();
	}

	public JsonArray(String json) {
		jsonArr = new JSONArray(json);
	}

	/**
	 * Stores the given array itself, so changes made through either object are shared.
	 */
	JsonArray(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
	}

	JSONArray getJSONArray() {
		return jsonArr;
	}

	public int length() {
		return jsonArr.length();
	}

	public JsonObject getJsonObject(int index) {
		return new JsonObject(jsonArr.getJSONObject(index));
	}

	/**
	 * 元素的文本
	 */
	public String getString(int index) {
		// A JSON null yields the text "null", because String.valueOf of a null object gives that.
		// Nested objects and arrays give their JSON text.
		return String.valueOf(JsonObject.fromJsonValue(jsonArr.get(index)));
	}

	public JsonArray put(Object value) {
		jsonArr.put(JsonObject.toJsonValue(value));
		return this;
	}

	public String toString() {
		return jsonArr.toString();
	}
}
