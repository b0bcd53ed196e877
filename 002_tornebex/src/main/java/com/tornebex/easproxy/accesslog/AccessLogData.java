/*
 * Map from device ID to AccessNode that sends every operation to an internal HashMap. It can be
 * used as an ordinary map while Simple XML serializes it under an "accesslog" root.
 */
package com.tornebex.easproxy.accesslog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "accesslog")
public class AccessLogData implements Map<String, AccessNode> {

	/**
	 * Inline puts each "access" entry directly under the root with no wrapping element, and
	 * attribute=true writes the key as a deviceId attribute.
	 */
	@ElementMap(entry = "access", key = "deviceId", inline = true, attribute = true)
	private Map<String, AccessNode>	accessNodes;

	/**
	 * Simple XML creates the object through this no-argument constructor when reading, so the map
	 * must be ready here.
	 */
	public AccessLogData() {
		accessNodes = new HashMap<String, AccessNode>();
	}

	@Override
	public int size() {
		return accessNodes.size();
	}

	@Override
	public boolean isEmpty() {
		return accessNodes.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return accessNodes.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return accessNodes.containsValue(value);
	}

	@Override
	public AccessNode get(Object key) {
		return accessNodes.get(key);
	}

	@Override
	public AccessNode put(String key, AccessNode value) {
		return accessNodes.put(key, value);
	}

	@Override
	public AccessNode remove(Object key) {
		return accessNodes.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends AccessNode> m) {
		accessNodes.putAll(m);
	}

	@Override
	public void clear() {
		accessNodes.clear();
	}

	@Override
	public Set<String> keySet() {
		return accessNodes.keySet();
	}

	@Override
	public Collection<AccessNode> values() {
		return accessNodes.values();
	}

	@Override
	public Set<Entry<String, AccessNode>> entrySet() {
		return accessNodes.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		// Compares the inner map with o, so it equals any Map holding the same entries, matching
		// the Map contract; hashCode follows the same map.
		return accessNodes.equals(o);
	}

	@Override
	public int hashCode() {
		return accessNodes.hashCode();
	}

}
