/*
 * Holds a drawer entry's label and, when created as selected, the selected icon resource;
 * otherwise the image id stays -1.
 */
package com.RenraVia.SafeSmsLite;

class DrawerItem{

    private String ItemName;
    private int    imgResID = -1;

    public DrawerItem(String itemName,boolean isSelected) {
        super();
        ItemName = itemName;
        if (isSelected)
            imgResID = R.drawable.selected;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getImgResID() {
        return imgResID;
    }

}
