// Stand-in for Droppy (the served one needs the old support library): told which menu entry was clicked, by its index among the entries added.
package com.shehabic.droppy;

import android.view.View;

public interface DroppyClickCallbackInterface {
    void call(View v, int id);
}
