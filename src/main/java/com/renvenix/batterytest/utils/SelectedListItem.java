package com.renvenix.batterytest.utils;

/**
 * One row of a selectable list: a title, whether it is checked, and for saved reports the record
 * id and its report time.
 */
public class SelectedListItem {

	private boolean checked;
	private String title;
	private Long id;
	private String time;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
