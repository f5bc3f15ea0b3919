/*
 * A base activity that gives each subclass a custom popup menu of five image items, toggled by the
 * hardware MENU key and anchored to a view whose id the subclass passes in. onCreate builds the
 * CustomMenu and loads the items, and a selection starts the matching activity: search, saved
 * list, tutorial, feedback or more. The anchor is looked up only when the menu is shown, so it
 * must exist in whatever layout the subclass sets after super.onCreate.
 */
package com.calmenia.druginteraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

/* ****************************************************************
 * Class : MenuInflate
 ********************************************************************/

public class MenuInflate extends Activity implements CustomMenu.OnMenuItemSelectedListener {

    // Menu Item ID's
    public static final int MENU_ITEM_1 = 1;
    public static final int MENU_ITEM_2 = 2;
    public static final int MENU_ITEM_3 = 3;
    public static final int MENU_ITEM_4 = 4;
    public static final int MENU_ITEM_5 = 5;
 
    // Custom Menu
    private CustomMenu mMenu;
    
    /**
     * Id of the view the menu pops up from. It is looked up each time the menu opens, so it refers
     * to the content view current at that moment.
     */
    int menuId;
    public MenuInflate(int menuId)
    {
    	this.menuId = menuId;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // Subclasses that call setContentView after super.onCreate replace this layout.
        setContentView(R.layout.custom_menu);
 
        // The activity is passed twice, as the owner and as the selection listener that gets
        // MenuItemSelectedEvent.
        mMenu = new CustomMenu(this, this, getLayoutInflater());
         
        // True to hide the menu after an item has been selected.
        mMenu.setHideOnSelect(true);
         
        // Set the number of items per line when in portrait orientation.
        mMenu.setItemsPerLineInPortraitOrientation(5);
        // Set the number of items per line when in landscape orientation.
        mMenu.setItemsPerLineInLandscapeOrientation(8);
         
        // Load the menu items
        loadMenuItems();
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
         
        // We want the menu to be loaded when the MENU
        // key is pressed.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            // MENU toggles the menu and the key is reported as handled; other keys get the default
            // handling, so BACK still works.
            doMenu();
            isProcessed = true;
        } else {
            isProcessed = super.onKeyDown(keyCode, event);
        }
         
        return isProcessed;
    }
     
    private void loadMenuItems() {
        // The list order is the display order; selection matches on the ids set below.
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
         
        CustomMenuItem cmi = new CustomMenuItem();
        cmi.setImageResourceId(R.drawable.searchmenu);
        cmi.setId(MENU_ITEM_1);
        menuItems.add(cmi);
         
         
        cmi = new CustomMenuItem();
        cmi.setImageResourceId(R.drawable.saved);
        cmi.setId(MENU_ITEM_2);
        menuItems.add(cmi);
         
         
        // Add other menus
        cmi = new CustomMenuItem();
        cmi.setImageResourceId(R.drawable.tutorial);
        cmi.setId(MENU_ITEM_3);
        menuItems.add(cmi);
         
        cmi = new CustomMenuItem();
        cmi.setImageResourceId(R.drawable.feedbackmenu);
        cmi.setId(MENU_ITEM_4);
        menuItems.add(cmi);
         
        cmi = new CustomMenuItem();
        cmi.setImageResourceId(R.drawable.more);
        cmi.setId(MENU_ITEM_5);
        menuItems.add(cmi);
         
        // Make sure the menu is not showing before we
        // update the menu.
        if(!mMenu.isShowing()) {
            // Items are set only while the menu is hidden; if it is showing, the list built above
            // is dropped.
            try {
                mMenu.setMenuItems(menuItems);
            } catch (Exception e) {
                // Any error from setMenuItems is shown in a dialog with its message instead of
                // propagating.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Egads!");
                alert.setMessage(e.getMessage());
                alert.show();
            }
        }
    }
     
    private void doMenu() {
        if(mMenu.isShowing()) {
            mMenu.hide();
        } else {
            // Anchors the popup to the view with menuId in the current layout.
            mMenu.show(findViewById(menuId));
        }
    }
 
    /**
     * This callback is invoked when a menu item is selected.
     */
    public void MenuItemSelectedEvent(CustomMenuItem selection) {
        
        // Each id starts its own activity; an id that matches no case does nothing.
        switch(selection.getId()) {
        case MENU_ITEM_1:
        	{
        	Intent i = new Intent(this, SearchMain.class);
        	startActivity(i);
        	break;
        	}
        case MENU_ITEM_2:
        {
            Intent i = new Intent(this, SavedList.class);
            startActivity(i);
            break;
        }
        case MENU_ITEM_3:
        {
            Intent i = new Intent(this, Tutorial.class);
            startActivity(i);
            break;
        }
        case MENU_ITEM_4:
        {
            Intent i = new Intent(this, Feedback.class);
            startActivity(i);
            break;
        }
        case MENU_ITEM_5:
        {
            Intent i = new Intent(this, MoreMenu.class);
            startActivity(i);
            break;
        }
        }
     }
}
