/*
 * Lists HomeFragment.FileInfo rows in a ListView, each showing its name, info, parent folder, an
 * icon or preview, and a checkbox. Check state lives in checkedStates by position: unchecked
 * positions are deleted rather than stored as false. The constructor checks every row, each
 * checkbox click flips its position, and getSelectedIds hands the live array to callers. Images
 * are previewed with Picasso, videos with a frame thumbnail made during binding, and other types
 * with a fixed drawable from getIcon.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.fragment.HomeFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ShredFilesAdapter extends BaseAdapter {

	public ArrayList<HomeFragment.FileInfo> files;
	public LayoutInflater inflater;

	/**
	 * Only true entries are stored, and get returns false for any position that is absent.
	 */
	public SparseBooleanArray checkedStates;
	public Set<String> paths = new HashSet<>();

	public ShredFilesAdapter(Context context, ArrayList<HomeFragment.FileInfo> data) {
		files = data;
		inflater = LayoutInflater.from(context);
		checkedStates = new SparseBooleanArray();
		// Every file starts out checked
		for(int i=0; i<data.size(); i++){
			// checkedStates starts empty, so !get(i) is true and every position is put as true;
			// with 3 files, keys 0, 1 and 2 are checked. Each call also notifies the list.
			checkCheckBox(i,!checkedStates.get(i));
		}
	}
	public void checkCheckBox(int id,boolean isChecked){
		if(isChecked)
			checkedStates.put(id, true);
		else
			checkedStates.delete(id);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return files.size();
	}
	
	/**
	 * Chooses an icon by substring of the type: image, video and audio each get their own icon,
	 * and everything else, null included, gets the document icon.
	 */
	public int getIcon(String type) {
		if (type == null)
			return R.drawable.home_doc_blue;
		else if (type.contains("image"))
			return R.drawable.home_images_blue;
		else if (type.contains("video"))
			return R.drawable.home_video_blue;
		else if (type.contains("audio"))
			return R.drawable.home_audio_blue;
		else if (type.contains("pdf") || type.contains("excel")
				|| type.contains("msword"))
			return R.drawable.home_doc_blue;
		else
			return R.drawable.home_doc_blue;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public SparseBooleanArray getSelectedIds() {
		return checkedStates;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		if (convertView == null) {
			holder = new RowHolder();
			convertView = inflater.inflate(R.layout.row_shred_files, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.infoView = (TextView) convertView.findViewById(R.id.file_info);
			holder.pathView = (TextView) convertView.findViewById(R.id.file_path);
			holder.icon = (ImageView) convertView.findViewById(R.id.mime_icon);
			holder.checkBox = convertView.findViewById(R.id.clear);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		HomeFragment.FileInfo file = (HomeFragment.FileInfo) getItem(position);
		holder.nameView.setText(file.name);
		holder.infoView.setText(file.info);
			if (file.path != null) {
				// Strips the name at the end to show the folder, so path "/a/x/x" with name "x"
				// shows "/a/x/". A path that does not end with the name is shown whole.
				holder.pathView.setText(file.path.endsWith(file.name) ? file.path.substring(0, file.path.length() - file.name.length()) : file.path);
			}
			// A picture still loading for the file this row showed before must not replace its icon.
			Picasso.get().cancelRequest(holder.icon);
			if (file.type != null
					&& file.type.contains("image")) {
				try {
					Picasso.get()
							.load(new File(file.path))
							.fit().centerInside() // Fits the image inside the view, centered
							.into(holder.icon);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (file.type != null
					&& file.type.contains("video")) {
				try {
					// The frame is decoded during binding on the calling thread. A null bitmap,
					// which createVideoThumbnail returns when it fails, clears the icon.
					Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

					holder.icon.setImageBitmap(thumbnail);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
			int icon = getIcon(file.type);
			holder.icon.setImageResource(icon);
		}
		// Rows are recycled, so every bind resets the checkbox state from checkedStates and
		// installs a new listener tied to this bind's position.
		holder.checkBox.setChecked(checkedStates.get(position));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCheckBox(position,!checkedStates.get(position));
			}
		});
		return convertView;
	}

	/**
	 * Replaces the array rather than clearing it, so an array obtained earlier from getSelectedIds
	 * keeps its old entries.
	 */
	public void removeSelection() {
		checkedStates = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public class RowHolder {
		public TextView nameView;
		public TextView infoView;
		public TextView pathView;
		public ImageView icon;
		public CheckBox checkBox;
	}
}
