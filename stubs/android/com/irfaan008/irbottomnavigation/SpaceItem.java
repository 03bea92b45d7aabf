// Stand-in for the SpaceNavigationView library's SpaceItem (com.irfaan008.irbottomnavigation); not the library.
package com.irfaan008.irbottomnavigation;

/** One tab of the bottom bar: its label and icon resource. */
public class SpaceItem {

    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
