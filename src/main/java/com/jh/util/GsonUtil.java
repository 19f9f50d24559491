/*
 * Static helpers around one shared Gson instance that turn JSON into typed objects or lists and
 * turn objects back into JSON.
 */
package com.jh.util;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * TypeToken.getParameterized builds the runtime type List<type>, so Gson creates elements of
	 * the given class rather than generic maps; the unchecked cast relies on that.
	 */
	@SuppressWarnings("unchecked")
	public static <E> List<E> parseList(String json, Class<E> type) {
		return (List<E>) gson.fromJson(json,
				TypeToken.getParameterized(List.class, type).getType());
	}

	/** JSON 有误时返回 null */
	public static <E> E parseMessage(String json, Class<E> type) {
		// JsonSyntaxException extends JsonParseException, so malformed text also ends in null.
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String format(Object obj) {
		return gson.toJson(obj);
	}
}
