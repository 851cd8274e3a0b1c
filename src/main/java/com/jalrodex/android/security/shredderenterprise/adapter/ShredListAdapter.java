/*
 * Lists file names in a shred progress view, marking the first row red as the file being shredded
 * and the rest green. Names arrive as Slide objects built by the static converters from
 * DocumentFile, DirectoryEntry or File lists. getCount caps the number of rows at maxVisible, so
 * at most eight are shown. Callers advance the display by passing a new list to removeFirstItem,
 * which swaps it in and redraws.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.entities.DirectoryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShredListAdapter extends BaseAdapter {
	public Context context;
	public List<Slide> slides;
	/**
	 * Row cap used by getCount: with 20 slides, only the first 8 are shown.
	 */
	public int maxVisible =8;

	public ShredListAdapter(Context context, List<Slide> slides) {
		this.context = context;
		this.slides = slides;
	}

	public static List<Slide> convertDocumentFileToSlide(List<DocumentFile> files) {
		List<Slide> slides = new ArrayList<>();
		for (DocumentFile f : files) {
			slides.add(new Slide(f.getName()));
		}
		return slides;
	}
	public static List<Slide> convertDirectoryEntriesToSlide(List<DirectoryEntry> files) {
		List<Slide> slides = new ArrayList<>();
		for (DirectoryEntry f : files) {
			slides.add(new Slide(f.getFileName()));
		}
		return slides;
	}
	public static List<Slide> convertFileToSlide(List<File> files) {
		List<Slide> slides = new ArrayList<>();
		for (File f : files) {
			slides.add(new Slide(f.getName()));
		}
		return slides;
	}
	/**
	 * addAll and clearAll change the list without notifying, so the views update only at the next
	 * notify call, such as the one in removeFirstItem.
	 */
	public void addAll(List<Slide> files){
		slides.addAll(files);
	}
	public void clearAll(){
		slides.clear();
	}

	@Override
	public int getCount() {
		if(slides.size()>maxVisible)
		return maxVisible;
		else
			return slides.size();
	}

	@Override
	public Object getItem(int position) {
		return slides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"InflateParams", "ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied.
			v = inflater.inflate(R.layout.shred_anim_item, null);
		}
		Slide slide = slides.get(position);
		ImageView statusView = (ImageView) v.findViewById(R.id.iv_indicator);
		TextView fileNameView = (TextView) v.findViewById(R.id.tv_text);
		fileNameView.setText(slide.getName());
		// The first entry is the one being shredded
		if (position == 0) {
			statusView.setBackgroundResource(R.drawable.red_light);
		} else {
			statusView.setBackgroundResource(R.drawable.green_light);
		}
		return v;
	}

	/**
	 * Removes nothing by itself; it adopts the caller's list as the new backing list and redraws.
	 */
	public void removeFirstItem(List<Slide> slides) {
		this.slides=slides;
		notifyDataSetChanged();

	}

	/**
	 * Compares its name with a plain String, not with another Slide, using String's lexicographic
	 * order.
	 */
	public static class Slide implements Comparable<String> {
		public String name;

		public Slide(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int compareTo(String compareto) {
			return name.compareTo(compareto);
		}
	}
}
