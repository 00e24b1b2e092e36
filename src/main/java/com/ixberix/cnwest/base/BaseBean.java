/*
 * Turns a bean into JSON by reflection over the declared fields of its subclasses.
 */
package com.ixberix.cnwest.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有实体Bean的基类。Bean的字段名就是服务器JSON的键名，
 * UtilTools按字段名把JSON填入Bean，getJsonObject按字段名把Bean转回JSON。
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 把Bean中非空的字段按字段名放入JSONObject，用作请求参数。
	 */
	public JSONObject getJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// Walks from the runtime class up to BaseBean but not into it, so BaseBean's own fields
		// are never read.
		for (Class<?> c = getClass(); c != BaseBean.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static fields are skipped. When a subclass and a superclass declare the same
				// name, the first non-null value met from the subclass upward is kept.
				if (Modifier.isStatic(field.getModifiers()) || json.has(field.getName()))
					continue;
				field.setAccessible(true);
				try {
					Object value = field.get(this);
					// Null fields are left out, so unset values send no key at all.
					if (value != null)
						json.put(field.getName(), value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
}
