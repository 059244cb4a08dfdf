/*
 * Wrapper over org.json's JSONObject that converts values where they cross into org.json.
 * toJsonValue unwraps JsonObject, JsonArray and JsonSimple on the way in and maps null to
 * JSONObject.NULL. fromJsonValue wraps nested objects and arrays on the way out and maps JSON null
 * back to null. JsonArray uses the same two static helpers, so both classes convert values the
 * same way.
 */
package com.jalnovia.frame.json;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * JSON对象，基于org.json的JSONObject
 */
public class JsonObject {

	private JSONObject jsonObj;

	public JsonObject() {
		jsonObj = new JSONObject();
	}

	public JsonObject(String json) {
		jsonObj = new JSONObject(json);
	}

	public JsonObject(Map map) {
		jsonObj = new JSONObject(map);
	}

	JsonObject(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	/**
	 * 同名的值累积成数组；数组值原样存放，不再套一层
	 */
	public JsonObject accumulate(String name, Object value) {
		// A null value is ignored, so it never creates a key and never adds an element to an
		// existing array.
		if (value == null)
			return this;
		// The first value for a name is stored with put, so a single value stays plain. org.json's
		// accumulate then turns later values into an array. Going through put for a new name also
		// stores an array value as that array instead of nesting it in another.
		if (jsonObj.has(name))
			jsonObj.accumulate(name, toJsonValue(value));
		else
			jsonObj.put(name, toJsonValue(value));
		return this;
	}

	public Iterator keys() {
		return jsonObj.keys();
	}

	/**
	 * 对象与数组值以JsonObject、JsonArray返回，JSON的null返回null
	 */
	public Object get(String name) {
		return fromJsonValue(jsonObj.get(name));
	}

	public String toString() {
		return jsonObj.toString();
	}

	/**
	 * 转成org.json的值；JsonSimple已是JSON文本，按其toString写出
	 */
	static Object toJsonValue(final Object value) {
		if (value instanceof JsonObject)
			return ((JsonObject) value).jsonObj;
		if (value instanceof JsonArray)
			return ((JsonArray) value).getJSONArray();
		// JsonSimple is written out verbatim through JSONString instead of being quoted as a
		// string. The anonymous class captures value, which is why the parameter is final.
		if (value instanceof JsonSimple) {
			return new JSONString() {
				public String toJSONString() {
					return value.toString();
				}
			};
		}
		return (value == null) ? JSONObject.NULL : value;
	}

	static Object fromJsonValue(Object value) {
		if (value instanceof JSONObject)
			return new JsonObject((JSONObject) value);
		if (value instanceof JSONArray)
			return new JsonArray((JSONArray) value);
		// Any other value, such as a String or a Number, is returned as org.json holds it.
		return JSONObject.NULL.equals(value) ? null : value;
	}
}
