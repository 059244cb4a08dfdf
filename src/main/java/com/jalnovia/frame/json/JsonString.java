/*
 * Declares one method through which implementers return their own string form.
 */
package com.jalnovia.frame.json;

public interface JsonString {
	public String toJsonString();
}
