package com.calmenia.druginteraction;

/* ****************************************************************
 * Class : CustomMenuItem
 * ***************************************************************
 * Description: One item of the custom menu: its id and its image.
 ********************************************************************/

public class CustomMenuItem {

	/**
	 * Both values default to 0 until set. The listener gets the whole item, so the id tells items
	 * apart.
	 */
	private int id;
	private int imageResourceId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
}
