/*
 * A plain holder whose fields are set only through its setters. A row built by
 * GuidesGridFragment.buildRows has its title, image and res id set, and its description and
 * sibling list stay null. Because the class is serialized, any sibling list it holds must also use
 * a serializable list type for the row to travel.
 */
package edu.melnovex.nursing.dg.adapter;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a list or grid: a guide, chapter or topic. Serializable so that lists of rows can
 * travel in intents inside a DataHelper.
 */
public class RowItem implements Serializable {

	private int imageId;
	private String title;
	private String description;
	private int resId;
	private List<RowItem> siblingList;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public List<RowItem> getSiblingList() {
		return siblingList;
	}

	public void setSiblingList(List<RowItem> siblingList) {
		this.siblingList = siblingList;
	}
}
