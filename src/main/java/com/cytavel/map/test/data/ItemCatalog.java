/*
 * Builds a fixed in-memory list of sample items when the class loads, one for each entry in
 * ITEM_NAMES, and indexes the same objects by id. The static initializer calls createItem for each
 * index, and addItem stores the result in both ITEMS and ITEMS_BY_ID, so the list and the map
 * always hold the same items.
 */
package com.cytavel.map.test.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemCatalog {

	/**
	 * All items, in order.
	 */
	public static final List<Item> ITEMS = new ArrayList<>();

	/**
	 * A map of ITEMS keyed by their id.
	 */
	public static final Map<String, Item> ITEMS_BY_ID = new HashMap<>();

	private static final String[] ITEM_NAMES = {
			"导航测试",
			"逆地理测试",
			"逆地理数据查看",
			"逆地理缓存信息查看",
			"定位获取",
			"定位信息查看",
			"POI测试",
			"路径测试",
			"司乘同显",
			"定位模拟",
			"上车点测试",

	};
	private static final int ITEM_COUNT = ITEM_NAMES.length;

	static {
		// Add one item per name.
		for (int index = 0; index < ITEM_COUNT; index++) {
			// Each id is the index written as a string, "0" to "10" for the eleven names, so ids
			// are unique and no map entry is overwritten.
			addItem(createItem(index));
		}
	}

	private static void addItem(Item ITEM) {
		ITEMS.add(ITEM);
		ITEMS_BY_ID.put(ITEM.id, ITEM);
	}

	private static Item createItem(int position) {
		return new Item(String.valueOf(position), ITEM_NAMES[position], makeDetails(position));
	}

	private static String makeDetails(int position) {
		StringBuilder builder = new StringBuilder();
		builder.append("Details about Item: ").append(position);
		// Adds one extra line per position, so item 3 gets its header line plus three more lines.
		for (int i = 0; i < position; i++) {
			builder.append("\nMore details information here.");
		}
		return builder.toString();
	}

	/**
	 * A Item item representing a piece of content.
	 */
	public static class Item {
		public final String id;
		public final String name;
		public final String details;

		public Item(String id, String name, String details) {
			this.id = id;
			this.name = name;
			this.details = details;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
