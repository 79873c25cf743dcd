/*
 * Keeps a static, key-indexed registry of weak references used to check whether objects are still
 * reachable or have been garbage-collected. setTarget(obj, key) creates or reuses the unit for a
 * key and replaces its reference, and the isTargetAlive methods read those references back.
 */
package com.privodex.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class TestUnit {
	
	public static int counter = 0;

	/**
	 * Weak, so registering an object does not keep it alive; get() returns null once it has been
	 * collected.
	 */
	private WeakReference<Object> checkTarget = null;
	
	/**
	 * Entries are only added or reused in this class, never removed, so there is one unit per
	 * distinct key for the life of the process.
	 */
	private static HashMap<String, TestUnit> unitList = new HashMap<String, TestUnit>();
	
	public static void isAllTargetAlive() {
		Iterator<String> it = unitList.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			TestUnit unit = unitList.get(key);
			unit.isTargetAlive();
		}
	}
	
	public static void isTargetAlive(String key) {
		if (unitList.containsKey(key)) {
			TestUnit unit = unitList.get(key);
			unit.isTargetAlive();
		}
		else 
			new StringBuilder().append("key: ").append(key).append(" target is empty");
	}
	
	/**
	 * Alive only if a reference was set and its referent still exists; a target that was set to
	 * null reads as not alive.
	 */
	private boolean isTargetAlive() {
		boolean isAlive = false;
		if (checkTarget != null) {
			Object target = checkTarget.get();
			isAlive = target != null;
			if (isAlive)
				new StringBuilder().append("is target object alive? ").append(isAlive).append("(content: ").append(target.toString()).append(")");
		}
		return isAlive;
	}
	
	private void setTarget(Object obj) {
		this.checkTarget = new WeakReference<Object>(obj);
		
		if (obj != null)
			new StringBuilder().append("target <").append(obj.getClass().toString()).append("> is set ").append("(content: ").append(obj.toString()).append(")");
	}
	
	/**
	 * Calling again with the same key replaces that unit's previous target.
	 */
	public static void setTarget(Object obj, String key) {
		TestUnit unit = null;
		if (unitList.containsKey(key)) {
			unit = unitList.get(key);
		}
		else {
			unit = new TestUnit();
			unitList.put(key, unit);
		}
		unit.setTarget(obj);
	}
}
