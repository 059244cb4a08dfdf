/*
 * A Map kept as a list of entries in insertion order, so entries can be reached by index as well
 * as by key. Each key lookup scans the list and compares with equals, so it costs linear time.
 * Putting an existing key changes its value in place and keeps its position. A null key is stored
 * as NULL_KEY and turned back into null by getKey. doOrder passes a copy of the values together
 * with the live entry list to SortUtil.sortBy, holding the entry list's lock.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.SortUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 功能描述: 基于数组结构实现的 MAP, 元素有序,可以按索引Index快速定位到元素。
 * <p>
 */
public class ArrayMap extends AbstractMap{
	
	/**
	 * An ArrayList typed as a Set so that entrySet can return it; it does not reject duplicates
	 * itself, and put keeps keys unique by looking them up first.
	 */
	static class ArrayListSet extends ArrayList implements Set{
		
		 /** serialVersionUID */
		private static final long serialVersionUID = 7882207770192720678L;}
		
	/**
	 * List position is the index used by get(int) and getKey(int).
	 */
	protected ArrayListSet arrSet =  new ArrayListSet();
	
	
	/**
	 * 获取 MAP 的 SET视图
	 */
    public Set entrySet(){
        // Returns the live list, so AbstractMap methods such as size and remove act directly on
        // the map's storage.
        return arrSet;
    }
    
    /**
     * 获取指定索引的VALUE
     * @param index int 索引(0开始)
     * @return Object entry.getValue()
     */
    public Object get(int index){
    	// An index out of range returns null, the same as a stored null value.
    	Entry entry = getEntry(index);			
    	return (entry != null  ? entry.getValue() : null);
    }    
    
    /**
     * 获取KEY在MAP中的位置(索引)
     * @param key Object
     * @return int 索引(0开始)
     */
    public int getIndex(Object key){
    	Entry entry = getEntry(key);			
    	// For a missing key, getEntry returns null and indexOf(null) gives -1, since no null
    	// element is ever added.
    	return arrSet.indexOf(entry);
    }
    
    /**
     * 获取指定索引的KEY
     * @param index int 索引(0开始)
     * @return Object entry.getKey()
     */
    public Object getKey(int index){
    	Entry entry = getEntry(index);			
    	return (entry != null ?  entry.getKey() : null);
    }
    
    /**
     * 添加 MAP 元素
     * @param key Object
     * @param value Object
     */
    public Object put(Object key, Object value) {
    	Object oldVal = null;
    	Entry entry = getEntry(key);
    	// An existing key returns its old value and stays at its index; a new key is appended at
    	// the end and null is returned.
    	if(entry != null){
    		oldVal = entry.getValue();
    		entry.setValue(value);
    	}else{
    		entry = new Entry(key, value); 
        	arrSet.add(entry);
    	}
    	return oldVal;
    }
    
    /**
     * 判断某 KEY 是否在 MAP 中存在
     * @param key Object
     * @return boolean
     */
    public boolean containsKey(Object key){
    	Entry entry = getEntry(key);
    	if(entry != null){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 获取指定 KEY 的 VALUE
     * @param key Object
     * @return Object
     */
    public Object get(Object key){
    	Entry entry = getEntry(key);			
    	return (entry != null ? entry.getValue() : null);
    }  
    
    protected Entry getEntry(Object key){
    	Iterator i = entrySet().iterator();
    	if (key == null){   
    		Entry e;
    		// Null-key case: scans until an entry whose getKey() is null, meaning one stored with
    		// NULL_KEY.
    		do {
    			if (!i.hasNext())
    				return null;
    			e = (Entry) i.next();
    		} while (e.getKey() != null);
    		return e;
    	}else{
    		while(i.hasNext()){			
    			Entry e = (Entry) i.next();			
    			if(key.equals(e.getKey())){				
    				return e;
    			}
    		}
    	}
    	return null;
    }

    protected Entry getEntry(int index){
    	// Bounds are checked so that callers get null instead of an IndexOutOfBoundsException.
    	if(index>=0 && index<arrSet.size()){
    		return (Entry) arrSet.get(index);
    	}
    	return null;
    }

    /**
     * 根据 Comparator 对本 MAP 的 Value 进行排序
     * @param cp Comparator
     */
    public void doOrder(Comparator cp)
    {
    	// A copy of the values, so the sort does not read through a view of the list it is
    	// reordering.
    	List values = new ArrayList(this.values());
    	synchronized(arrSet){
    		SortUtil.sortBy(values, arrSet, cp, true);
    	}
    }
      
	public static class Entry implements Map.Entry{
		final Object key;
		Object value;
		ArrayMap.Entry next;
		Entry(Object k, Object v) {
			this.value = v;
	        // Swaps null for NULL_KEY; getKey, equals and hashCode map it back, so callers only
	        // ever see null.
	        key = (k==null?NULL_KEY:k); 
		}
		public Object getKey() {
            return key==NULL_KEY ? null : key;
        }
		public Object getValue() {
            return value;
        }
        public Object setValue(Object newValue) {
            Object oldValue = value;
            value = newValue;
            return oldValue;
        }
        /**
         * Follows the Map.Entry contract, so an entry equals any other entry with equal key and
         * value.
         */
        public boolean equals(Object o) {
            if   (!(o instanceof Map.Entry))
                return false;
            Map.Entry e = (Map.Entry)o;
            Object k1 = getKey();
            Object k2 = e.getKey();
            if (k1 == k2 || (k1 != null && k1.equals(k2))) {
                Object v1 = getValue();
                Object v2 = e.getValue();
                if (v1 == v2 || (v1 != null && v1.equals(v2)))
                    return true;
            }
            return false;
        }
        public int hashCode() {
            // NULL_KEY hashes as 0, matching the hash a null key gets under the Map.Entry
            // contract.
            return (key==NULL_KEY ? 0 : key.hashCode()) ^
                   (value==null ? 0 : value.hashCode());
        }
        public String toString() {
            return getKey() + "=" + getValue();
        }
	}
	
    // Placeholder key stored in place of a null key
    public static final Object NULL_KEY = new Object();
	
}
