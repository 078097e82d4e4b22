// Stand-in for Droppy (the served one needs the old support library): one titled entry of a DroppyMenuPopup.
package com.shehabic.droppy;

public class DroppyMenuItem {
    final String title;

    public DroppyMenuItem(String title) {
        this.title = title;
    }
}
