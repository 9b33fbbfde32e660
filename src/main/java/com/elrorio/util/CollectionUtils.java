/*
 * Static helpers that create empty collections, fill them from varargs, pairs or parallel key and
 * value sources, and copy them, treating a null source as empty. The builders use linked
 * implementations, so iteration follows argument order; a duplicate set element is dropped, and a
 * repeated map key keeps its first position but takes the later value.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection utilities for creating and transforming collections
 */
public class CollectionUtils {

	public static <T> T[] arrayOf(T... elements) {
		return elements;
	}

	public static <T> List<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> newLinkedList() {
		return new LinkedList<T>();
	}

	/**
	 * The U extends T bound lets, for example, Integer arguments fill a List<Number>; order and
	 * duplicates are kept.
	 */
	public static <T, U extends T> List<T> listOf(U... elements) {
		List<T> list = newLinkedList();
		for (U element : elements) {
			list.add(element);
		}
		return list;
	}

	public static <T> Set<T> newHashSet() {
		return new HashSet<>();
	}

	public static <T> Set<T> newLinkedHashSet() {
		return new LinkedHashSet<>();
	}

	public static <T, U extends T> Set<T> setOf(U... elements) {
		Set<T> set = newLinkedHashSet();
		for (U element : elements) {
			set.add(element);
		}
		return set;
	}

	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<>();
	}

	public static <K, V> Map<K, V> newLinkedHashMap() {
		return new LinkedHashMap<>();
	}

	public static <T> List<T> copyArrayList(List<T> other) {
		// A null source yields a fresh empty list instead of failing; the same holds for each copy
		// method below.
		return other != null ? new ArrayList<T>(other) : CollectionUtils.<T>newArrayList();
	}

	public static <T, U extends T> List<T> copyLinkedList(List<U> other) {
		return other != null ? new LinkedList<T>(other) : CollectionUtils.<T>newLinkedList();
	}

	public static <T> Set<T> copyHashSet(Set<T> other) {
		return other != null ? new HashSet<>(other) : CollectionUtils.<T>newHashSet();
	}

	public static <T> Set<T> copyLinkedHashSet(Set<T> other) {
		return other != null ? new LinkedHashSet<>(other) : CollectionUtils.<T>newLinkedHashSet();
	}

	public static <K, V> Map<K, V> copyHashMap(Map<K, V> other) {
		return other != null ? new HashMap<>(other) : CollectionUtils.<K, V>newHashMap();
	}

	public static <K, V> Map<K, V> copyLinkedHashMap(Map<K, V> other) {
		return other != null ? new LinkedHashMap<>(other) : CollectionUtils.<K, V>newLinkedHashMap();
	}

	public static <K, V> Map<K, V> arraysToMap(K[] keys, V[] values) {
		Map<K, V> map = newLinkedHashMap();
		// Bounded by keys.length: extra values are ignored, and fewer values than keys throws
		// ArrayIndexOutOfBoundsException. Example: keys {a, b} and values {1, 2, 3} give {a=1,
		// b=2}.
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	public static <K, V> Map<K, V> collectionsToMap(Collection<K> keys, Collection<V> values) {
		Map<K, V> map = newLinkedHashMap();
		Iterator<K> keyItr = keys.iterator();
		Iterator<V> valItr = values.iterator();
		// Stops at the shorter source; three keys and two values give two entries. A value is
		// checked for before a key is consumed.
		while(keyItr.hasNext()) {
			if(valItr.hasNext()) {
				map.put(keyItr.next(), valItr.next());
			} else {
				break;
			}
		}
		return map;
	}

	public static <K, V> Map<K, V> pairsToMap(Pair<K, V>... data) {
		Map<K, V> map = newLinkedHashMap();
		for(int i = 0; i < data.length; i++) {
			map.put(data[i].getFirst(), data[i].getSecond());
		}
		return map;
	}

	public static <T> Collection<T> concatAll(Collection<? extends T>... collections) {
		Collection<T> mergedCollection = newLinkedList();
		for (Collection<? extends T> collection : collections) {
			// Merges in argument order into a new LinkedList; a null collection among the
			// arguments makes addAll throw NullPointerException.
			mergedCollection.addAll(collection);
		}
		return mergedCollection;
	}

	/**
	 * Mutates and returns the same collection that was passed in, so calls can be chained.
	 */
	public static <T> Collection<T> addAll(Collection<T> collection, T... elements) {
		for(int i = 0; i < elements.length; i++) {
			collection.add(elements[i]);
		}
		return collection;
	}
}
