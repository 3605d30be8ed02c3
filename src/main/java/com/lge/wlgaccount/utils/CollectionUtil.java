package com.lge.wlgaccount.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {
	/**
	 * A list of the items, made with room for at least the given number.
	 */
	@SafeVarargs
	public static <T> List<T> toList(int capacity, T... items) {
		List<T> list = new ArrayList<T>(Math.max(capacity, items.length));
		Collections.addAll(list, items);
		return list;
	}
}
