/*
 * Marshals beans, maps, lists and arrays with JsonUtil.doMarshal, unmarshals JSON into new or
 * existing beans with doUnmarshal, and renders AjaxData as XML and JSON. JSON results are parsed
 * and compared with org.json's similar, so key order and quote style don't matter except where an
 * exact string is asserted.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.frame.bean.AjaxData;
import com.jalnovia.frame.bean.XmlWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilTest {

	public static class Address {
		private String city;
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
	}

	/**
	 * Covers each kind of property the marshaller must handle: string, int, boolean, string and
	 * int arrays, a nested bean and a raw List.
	 */
	public static class Person {
		private String name;
		private int age;
		private boolean active;
		private String[] tags;
		private int[] nums;
		private Address addr;
		private List items;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
		public int[] getNums() { return nums; }
		public void setNums(int[] nums) { this.nums = nums; }
		public Address getAddr() { return addr; }
		public void setAddr(Address addr) { this.addr = addr; }
		public List getItems() { return items; }
		public void setItems(List items) { this.items = items; }
	}

	/**
	 * Leaves tags and items null, and the expected JSON at each use has no such keys, so null
	 * properties are not written.
	 */
	private static Person newPerson(String name) {
		Person p = new Person();
		p.setName(name);
		p.setNums(new int[] { 1, 2 });
		p.setAddr(new Address());
		p.getAddr().setCity("SH");
		return p;
	}

	/**
	 * Expected text may use single quotes and unquoted keys, which JSONObject accepts; the actual
	 * string doubles as the failure message.
	 */
	private static void assertJson(String expected, String actual) {
		assertTrue(actual, new JSONObject(expected).similar(new JSONObject(actual)));
	}

	@Test
	public void marshalsBeanMapListAndDataObject() {
		// age 0 and active false still appear: only nulls are dropped, not default values.
		assertJson("{name:'Tom',age:0,active:false,nums:[1,2],addr:{city:'SH'}}", JsonUtil.doMarshal(newPerson("Tom")));

		Map map = new LinkedHashMap();
		map.put("a", "1");
		map.put("b", new Integer(2));
		assertJson("{a:'1',b:2}", JsonUtil.doMarshal(map));

		List list = new ArrayList();
		list.add(newPerson("A"));
		list.add(newPerson("B"));
		JSONArray arr = new JSONArray(JsonUtil.doMarshal(list));
		assertEquals(2, arr.length());
		assertEquals("B", arr.getJSONObject(1).getString("name"));
		// Arrays are written without spaces, so this exact string can be compared directly.
		assertEquals("[\"x\",3,true]", JsonUtil.doMarshal(new Object[] { "x", new Integer(3), Boolean.TRUE }));
		// 引号要转义，null照写，集合写成数组
		assertEquals("[\"a\\\"b\\\\\",null,[1,\"c\"]]", JsonUtil.doMarshal(new Object[] { "a\"b\\", null, Arrays.asList(new Object[] { new Integer(1), "c" }) }));
		Person p = newPerson("Tom");
		p.setItems(Arrays.asList(new String[] { "i" }));
		assertJson("{name:'Tom',age:0,active:false,nums:[1,2],addr:{city:'SH'},items:['i']}", JsonUtil.doMarshal(p));

		CUser cu = new CUser();
		cu.set_userName("Ann");
		cu.set_userAge(7);
		// CUser's get_/set_ pairs map to keys without the underscore, and unmarshalling below
		// reads them back the same way.
		assertJson("{userName:'Ann',userAge:7}", JsonUtil.doMarshal(cu));
	}

	@Test
	public void unmarshalsIntoBeansArraysAndExistingBean() {
		// The string '12' is converted to the int 12, and the unknown key bad is ignored instead
		// of failing.
		Person p = (Person) JsonUtil.doUnmarshal("{name:'Tom',age:'12',active:true,tags:['a','b'],nums:[3,4],addr:{city:'X'},bad:1}", Person.class);
		assertEquals("Tom", p.getName());
		assertEquals(12, p.getAge());
		assertTrue(p.isActive());
		assertArrayEquals(new String[] { "a", "b" }, p.getTags());
		assertArrayEquals(new int[] { 3, 4 }, p.getNums());
		assertNull("a nested object does not fit and is skipped", p.getAddr());

		// Leading whitespace is allowed, and a JSON array yields a Person[] with one element per
		// object.
		Person[] arr = (Person[]) JsonUtil.doUnmarshal(" [{name:'A',age:1},{name:'B',age:2}]", Person.class);
		assertEquals(2, arr.length);
		assertEquals("B", arr[1].getName());
		assertEquals(2, arr[1].getAge());

		Person old = newPerson("Old");
		// Given an instance, the same object is filled and returned; fields absent from the JSON,
		// such as name, keep their values.
		assertTrue(old == JsonUtil.doUnmarshal("{age:5}", old));
		assertEquals("Old", old.getName());
		assertEquals(5, old.getAge());

		CUser cu = (CUser) JsonUtil.doUnmarshal("{userName:'Ann',userAge:3}", CUser.class);
		assertEquals("Ann", cu.get_userName());
		assertEquals(3, cu.get_userAge());

		// Malformed input gives null instead of an exception, for class and instance targets
		// alike.
		assertNull(JsonUtil.doUnmarshal("{name:", Person.class));
		assertNull(JsonUtil.doUnmarshal("[1,", Person.class));
		assertNull(JsonUtil.doUnmarshal("oops", old));
	}

	@Test
	public void ajaxDataAsXmlAndJson() {
		AjaxData ad = new XmlWrapper();
		// set stores keys upper-cased (P1, EMPTY) and the value is escaped in XML, while put keeps
		// the key as given.
		ad.set("p1", "a<b & 'c'");
		ad.set("empty", null);
		ad.put("raw", "v");
		ad.setMessage("msg");
		String xml = ad.toXml();
		assertTrue(xml, xml.startsWith("<?xml version ='1.0' encoding = 'GBK'?>"));
		assertTrue(xml, xml.indexOf("<p k=\"P1\">a&lt;b &amp; &apos;c&apos;</p>") > 0);
		assertTrue(xml, xml.indexOf("<p k=\"EMPTY\"></p>") > 0);
		assertTrue(xml, xml.indexOf("<p k=\"raw\">v</p>") > 0);
		// RESULT and success are already true without any setResult call, and the default XML
		// header names GBK.
		assertTrue(xml, xml.indexOf("<p k=\"RESULT\">true</p>") > 0);
		assertTrue(xml, xml.indexOf("<p k=\"success\">true</p>") > 0);
		assertTrue(ad.toXml("UTF-8").startsWith("<?xml version ='1.0' encoding = 'UTF-8'?>"));

		ad.setResult(false);
		// After setResult(false) both flags read 'false' as strings; the null EMPTY entry, written
		// as an empty element in XML, is left out of the JSON, since similar requires equal key
		// sets.
		assertJson("{RESULT:'false',success:'false',P1:\"a<b & 'c'\",raw:'v',MESSAGE:'msg'}", ad.toJson());
		ad.clear();
		// clear also removes RESULT, success and MESSAGE, leaving an empty object.
		assertEquals("{}", ad.toJson());
	}
}
