/*
 * Shows a list of strings in a dialog without a title. Tapping a row passes its position to the
 * ListDialogItemClick callback, if one was given, and then dismisses the dialog.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;

import java.util.ArrayList;
import java.util.List;

/*To show Dialog List */

public class ListDialog extends Dialog {
	public ListView listView;

	public List<String> items = new ArrayList< String >();

	public ListDialogItemClick itemClickCallback;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick( AdapterView<?> parent, View view, int position, 
				long id ) { 
			if ( ListDialog.this.itemClickCallback != null ) {
				ListDialog.this.itemClickCallback.onItemClick( position );
			}
			// Dismisses after every tap, whether or not a callback is set.
			ListDialog.this.dismiss();
		}
	};

	public ListDialog( Context context, List<String> items, ListDialogItemClick
			itemClickCallback ) {
		super( context );
		// Keeps a reference to the caller's list in place of the empty default list.
		this.items = items;
		this.itemClickCallback = itemClickCallback;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.listdialog );
			
		listView = ( ListView ) findViewById( R.id.listview_dialog );
		// The adapter is built with the application-wide context from DFSshredderEnterprise rather
		// than the dialog's own; each string fills the tv_list view of a list_text row.
		ArrayAdapter<String> adapter = new  ArrayAdapter<String>
		( 
				DFSshredderEnterprise.appContext,
				R.layout.list_text,
				R.id.tv_list,
				items
				);
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( itemClickListener );
	}
}
