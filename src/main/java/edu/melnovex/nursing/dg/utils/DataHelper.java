/*
 * Wraps a row list in one Serializable object for an intent extra. The list is kept by reference
 * and must itself be serializable.
 */
package edu.melnovex.nursing.dg.utils;

import java.io.Serializable;
import java.util.List;

import edu.melnovex.nursing.dg.adapter.RowItem;

/**
 * Carries a list of rows in an intent extra.
 */
public class DataHelper implements Serializable {

	private final List<RowItem> items;

	public DataHelper(List<RowItem> items) {
		this.items = items;
	}

	public List<RowItem> getItems() {
		return items;
	}
}
