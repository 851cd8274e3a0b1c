/*
 * Grid adapter that shows each item as a thumbnail loaded from a file path. getView inflates a
 * cell or reuses one through ViewHolder. It then has Picasso load the file named by the item's
 * toString(), and sets a highlight background and the position as the thumbnail's tag.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zentedex.digitalfilesecurity.app.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GridviewRecover extends BaseAdapter {

	/**
	 * Each element's toString() is used as the file path of its thumbnail.
	 */
	public ArrayList< ? > items;
	public static class ViewHolder {
		public ImageView thumbnail;
	}
	public String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	public String recoverPath = "/Android/data/"+".com.recentitems";		
	
	public Context context;
	
	public GridviewRecover( Context context, ArrayList< ? > items ) {
		String fullPath = storageRoot + recoverPath;
		this.context = context;
		this.items = items;
	}

	public void addToEnd( ArrayList items ) {
		notifyDataSetChanged();
	}
	

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself rather than the element, so callers get an Integer.
	 */
	public Object getItem( int position ) {
		return position;
	}

	public long getItemId( int position ) {
		return position;
	}
	
	public int getItemViewType( int position ) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView( final int position, View view, ViewGroup parent ) {
		ViewHolder holder = null;
		// Recycled cells carry their ViewHolder as their tag, so findViewById runs only once per
		// inflated cell.
		if ( view == null ) {
			LayoutInflater inflater = ( LayoutInflater ) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );
			holder = new ViewHolder();
			view = inflater.inflate( R.layout.lv_layout_recover, parent, false );
			holder.thumbnail = ( ImageView ) view.findViewById( R.id.img_thumbnail );
			view.setTag( holder );
		} else {
			holder = ( ViewHolder ) view.getTag();
		}
		try {
			// NO_CACHE and NO_STORE make Picasso neither read nor write its memory cache, so each
			// bind decodes the file again; errors are only printed.
			Picasso.get().load( new File(items.get( position ).toString() ) )
			.fit().centerInside() .memoryPolicy(MemoryPolicy.NO_CACHE,
							MemoryPolicy.NO_STORE )
			.into( holder.thumbnail );

		} catch ( Exception e ) {
			e.printStackTrace();
		}
		Drawable dr = context.getResources().getDrawable( R.drawable.highlight_two ); 
		// setBackground exists from API 16; older versions fall back to setBackgroundResource with
		// the same drawable.
		if ( Build.VERSION.SDK_INT >= 16 ){
			holder.thumbnail.setBackground(dr);
			
		} else{
			holder.thumbnail.setBackgroundResource( R.drawable.highlight_two );
		}
			// The position is stored as a String tag on the thumbnail.
			holder.thumbnail.setTag( position + "" );
		
		holder.thumbnail.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
			
			}
		} );
	
		return view;
	}	
}
