/*
 * Plain holder pairing a RelativeLayout header with an int offset that starts at 0.
 */
package com.handmark.pulltorefresh.library;

import android.widget.RelativeLayout;

public class ViewHolder {
	public RelativeLayout header1;
	public int previousTop = 0;
}
