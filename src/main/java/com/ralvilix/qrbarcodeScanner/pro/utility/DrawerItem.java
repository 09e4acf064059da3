/*
 * Holds the state of one drawer row, and only the selection flag can change after construction.
 * Whoever draws the row reads isSelected to choose between getSelectedIconRes and getIconRes, and
 * setSelected is the only way to change that choice.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

/**
 * One row of the left drawer: its title, whether it is the selected one, and its two icons.
 */
public class DrawerItem {
    private boolean selected;
    private final String title;
    /**
     * Drawable resource ids. They are fixed at construction, so switching the icon means flipping
     * selected and not replacing an id.
     */
    private final int selectedIconRes, iconRes;

    public DrawerItem(boolean selected, String title, int selectedIconRes, int iconRes) {
        this.selected = selected;
        this.title = title;
        this.selectedIconRes = selectedIconRes;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
