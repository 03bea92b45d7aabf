// Stand-in for the SpaceNavigationView library's SpaceOnClickListener (com.irfaan008.irbottomnavigation); not the library.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
