// Stand-in for Droppy (the served one needs the old support library): fades a shown menu in.
package com.shehabic.droppy.animations;

import android.view.View;

public class DroppyFadeInAnimation {
    public void animateShow(View menuView) {
        menuView.setAlpha(0f);
        menuView.animate().alpha(1f).setDuration(200);
    }
}
