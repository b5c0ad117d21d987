/*
 * Keeps values in a Vector sorted by their natural order, so get, put, remove and containsKey all
 * find their slot by binary search. Each value is its own key: two values that compare equal share
 * one slot, and a put with an equal value replaces the stored one.
 */
package cn.norvanor.imus.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 基于Vector的一种简单有序map，将值排序后保存在vector中，在查找时可以使用二分查找<br>
 */
public class LightArrayMap<V extends Comparable<? super V>> implements Serializable {

	private static final long serialVersionUID = -8542738655237986116L;

	private Vector<V> data;

	public LightArrayMap() {
		this.data = new Vector<V>();
	}

	public LightArrayMap(int initCapacity) {
		this.data = new Vector<V>(initCapacity);
	}

	/**
	 * Each value goes through put, so the result is sorted whatever the input order, and values
	 * that compare equal collapse into one.
	 */
	public LightArrayMap(Collection<V> values) {
		data = new Vector<V>(values.size());
		for (V v : values) {
			put(v);
		}
	}

	public String toString() {
		return data.toString();
	}

	public V get(V key) {
		int i = Collections.binarySearch(data, key);
		return (i >= 0) ? data.get(i) : null;
	}

	public V put(V t) {

		// Null values are ignored and never stored, and the call returns null.
		if (t == null)
			return null;

		int i = Collections.binarySearch(data, t);

		// A hit replaces the stored element and returns the one it replaced.
		if (i >= 0)
			return data.set(i, t);

		// On a miss binarySearch returns -(insertion point) - 1, so -i - 1 is the index that keeps
		// the order; e.g. i = -3 inserts at index 2.
		data.add(-i - 1, t);

		return null;
	}

	public V remove(V key) {
		int i = Collections.binarySearch(data, key);
		return (i >= 0) ? data.remove(i) : null;
	}

	public int size() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public boolean containsKey(V key) {
		int i = Collections.binarySearch(data, key);
		return i >= 0;
	}

	public List<V> values() {

		if (data.isEmpty()) {
			return Collections.emptyList();
		}

		// 用了Vector，所以总会快速返回,如果后续改用普通的ArrayList，则要加锁
		synchronized (data) {
			return new ArrayList<V>(data);
		}
	}

	/**
	 * Returns the live Vector, not a copy; any change made through it must keep the sorted order,
	 * or later binary searches give wrong answers.
	 */
	public Vector<V> directValues() {
		return data;
	}

}
