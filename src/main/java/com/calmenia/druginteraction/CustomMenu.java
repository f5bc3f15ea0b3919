/*
 * Builds a popup menu of image cells from a list of CustomMenuItem objects, lays them out in table
 * rows whose width depends on screen orientation, and reports a tapped item to the listener given
 * to the constructor. Callers set the items, row widths and hide-on-select flag before calling
 * show, because show reads them only while it builds the rows. Each show inflates a new layout and
 * replaces the popup field, so isShowing and hide act only on the most recent popup. The popup is
 * full width, sits at the bottom of the anchor's window and is not focusable.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

/* ****************************************************************
 * Class : CustomMenu
 * ***************************************************************
 * Description: The menu the MENU key opens: a popup of item images,
 * laid out in rows, that reports the tapped item to its listener.
 ********************************************************************/

public class CustomMenu {

	/**
	 * Receives the item of the tapped cell; it is called before any hide, so the popup is still
	 * showing during the callback.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private Context context;
	private OnMenuItemSelectedListener listener;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so show with no items builds an empty table. setMenuItems keeps the caller's
	 * list itself, so later changes to that list appear at the next show.
	 */
	private ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
	/**
	 * Null until the first show, then replaced by every show.
	 */
	private PopupWindow popup;
	/**
	 * False by default, so a tap leaves the popup open unless this is set.
	 */
	private boolean hideOnSelect;
	/**
	 * Cells per row; must be positive because show takes the item index modulo it. For example, 7
	 * items in portrait give rows of 3, 3 and 1.
	 */
	private int itemsPerLinePortrait = 3;
	private int itemsPerLineLandscape = 6;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		this.context = context;
		this.listener = listener;
		this.inflater = inflater;
	}

	public void setHideOnSelect(boolean hideOnSelect) {
		this.hideOnSelect = hideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int count) {
		itemsPerLinePortrait = count;
	}

	public void setItemsPerLineInLandscapeOrientation(int count) {
		itemsPerLineLandscape = count;
	}

	public void setMenuItems(ArrayList<CustomMenuItem> items) {
		menuItems = items;
	}

	/**
	 * Checks for null first, so this is false before the first show.
	 */
	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void show(View anchor) {
		// Inflated with no parent because the popup window becomes its container.
		View menu = inflater.inflate(R.layout.custom_menu, null);
		TableLayout table = (TableLayout) menu.findViewById(R.id.custom_menu_table);
		// Orientation is read at every show, so after a rotation the next show uses the other row
		// width.
		int perLine = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? itemsPerLineLandscape : itemsPerLinePortrait;
		TableRow row = null;
		for (int i = 0; i < menuItems.size(); i++) {
			// A new row starts at index 0 and at each multiple of perLine, so row is never null
			// when a cell is added. For example, with perLine 6, items 0 and 6 each open a row.
			if (i % perLine == 0) {
				row = new TableRow(context);
				table.addView(row);
			}
			// Each click handler captures the item of its own cell, not the loop's last item.
			final CustomMenuItem item = menuItems.get(i);
			// The row is passed for layout params only; row.addView below attaches the cell.
			View cell = inflater.inflate(R.layout.custom_menu_item, row, false);
			((ImageView) cell.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getImageResourceId());
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.MenuItemSelectedEvent(item);
					if (hideOnSelect) {
						hide();
					}
				}
			});
			row.addView(cell);
		}
		// Passing false makes the popup non-focusable.
		popup = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (isShowing()) {
			popup.dismiss();
		}
	}
}
