/*
 * Callback through which ListDialog reports the position of the tapped row.
 */
package com.jalrodex.android.security.shredderenterprise.views;

public interface ListDialogItemClick {
	public void onItemClick( int position );
}
