/*
 * Shows buckets and file entries in a RecyclerView, binding each row's name, count, selection
 * background and a thumbnail loaded in the background. Selection lives in selectionMap, keyed by
 * adapter position. A long click on the thumbnail turns on multi-select mode; after that, plain
 * clicks toggle positions, and the listener's onMultiSelect receives the map. Each bind creates a
 * ThumbnailLoader that shows a placeholder, fetches the drawable through MemoryUtils off the main
 * thread, and sets it when the fetch finishes. The tag that binding puts on the thumbnail view
 * tells the long-click handler whether the row is a storage root or a directory.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.BucketEntity;
import com.jalrodex.android.security.shredderenterprise.entities.FileEntities;
import com.jalrodex.android.security.shredderenterprise.entities.ListItem;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowItemsAdapter extends RecyclerView.Adapter<ShowItemsAdapter.ItemHolder> {
	
	/**
	 * True while taps toggle selection instead of opening items. It is set by a long click or
	 * selectAll, and cleared when the last selection is removed or by clearAll.
	 */
	public boolean isMultipleSelectionON;
	public OnItemClickListener itemClickListener;
	public List<ListItem> items;
	/**
	 * Maps selected positions to true, and a missing key means unselected, so containsKey is the
	 * selection test used in binding and toggling.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Boolean> selectionMap = new HashMap<>();
	
	public MemoryUtils memoryUtils = null;
	public Context context;
	/**
	 * Every loader created by binding is kept here so add() can cancel them all when the list is
	 * replaced.
	 */
	public ArrayList<ThumbnailLoader> thumbnailLoaders = new ArrayList<>();
	/**
	 * Layout inflated for every row; ItemHolder looks up tv_name, tv_count, lv_bg and imv_item in
	 * it.
	 */
	public int layoutResId;
	
	public ShowItemsAdapter(Context context, int layoutResId, List<ListItem> items, OnItemClickListener itemClickListener) {
		this.items = items;
		this.context = context;
		SetOnItemClickListener(itemClickListener);
		memoryUtils=new MemoryUtils(context);
		this.layoutResId = layoutResId;
	}
	
	public void SetOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}
	
	/**
	 * Replaces the whole list, first cancelling every pending thumbnail load so none writes into a
	 * holder that is re-bound to the new items. The loadMore flag is not read.
	 */
	public void add(List<ListItem> items, boolean loadMore) {
		this.items.clear();
		for(int i = 0; i< thumbnailLoaders.size(); i++)
			thumbnailLoaders.get(i).cancelLoad();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends one item and redraws every row; loadMore is not read.
	 */
	public void addEach(ListItem item, boolean loadMore) {
			this.items.add(item);
			notifyDataSetChanged();
	}
	
	/**
	 * Toggles one position. Removing the last selection resets the selection action bar on
	 * MainActivity.hub and leaves multi-select mode. The listener then learns whether any
	 * selection remains and whether this tap checked or unchecked the row.
	 */
	public void addItemToSelectionOrRemove(int position) {
		boolean isChecked = false;
		if (selectionMap.containsKey(position)) {
			selectionMap.remove(position);
			isChecked = false;
			if(selectionMap.isEmpty()){
				MainActivity.hub.setupSelectionActionBar(false,null);
			}
		} else {
			selectionMap.put(position, true);
			isChecked = true;
		}
		if (selectionMap.isEmpty()) {
			onAllUnselectedAction();
		}
		notifyItemChanged(position);
		if(itemClickListener!=null){
			itemClickListener.onMultiSelect(!selectionMap.isEmpty(), selectionMap,isChecked);
		}
	}
	
	public void clearAll(){
		isMultipleSelectionON=false;
		selectionMap.clear();
		notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Ids come from the entity's _id, and any item that is not a BucketEntity is cast to
	 * FileEntities.
	 */
	@Override
	public long getItemId(int position) {
		ListItem item=items.get(position);
		if(item instanceof BucketEntity){
			return ((BucketEntity)item)._id;
		}else {
			return ((FileEntities)item)._id;
		}
	}
	
	/**
	 * Collects items in the HashMap's key order, which need not follow list order; a key mapped to
	 * false would be skipped.
	 */
	public List<ListItem> getSelectedItems(){
		List<ListItem> selectedItems=new ArrayList();
		for(int position:selectionMap.keySet()){
			if(selectionMap.get(position)){
				selectedItems.add(items.get(position));
			}
		}
		return  selectedItems;
	}
	
	public void onAllUnselectedAction() {
		isMultipleSelectionON=false;
	}
	
	/**
	 * Puts every position from 0 to size-1, so with 3 items the keys are 0, 1 and 2.
	 */
	public void selectAll(){
		isMultipleSelectionON=true;
		for(int i=0; i<items.size(); i++){
			selectionMap.put(i, true);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		ListItem item=items.get(position);
		boolean isBucket=item instanceof BucketEntity;
		if (isBucket) {
			BucketEntity bucket= (BucketEntity) item;
			holder.nameView.setText(bucket.display_name);
			holder.countView.setText(bucket.count+"");

		} else {
			FileEntities entity = (FileEntities)item;
			// A file whose path contains "/" but whose name is blank takes the file's own name, so
			// "/sdcard/a.txt" becomes "a.txt". It becomes "Unknown" when the file does not exist.
			// The result is written back into the entity, so later binds skip this step.
			if(entity.path!=null && entity.path.contains("/") &&
					(entity.display_name==null || entity.display_name.trim().isEmpty())){
				File file = new File(entity.path);
				if(file.exists()){
					entity.display_name=file.getName();
				}else{
					entity.display_name="Unknown";
				}
			}
			// Storage roots are tagged with their path, everything else with its directory flag
			if(memoryUtils.getInternalSDPath()!=null && entity.path.equalsIgnoreCase(memoryUtils.getInternalSDPath())){
				holder.thumbView.setTag(entity.path);
			}else if(memoryUtils.getExternalSDPath()!=null && entity.path.equalsIgnoreCase(memoryUtils.getExternalSDPath())){
				holder.thumbView.setTag(entity.path);
			}else {
				holder.thumbView.setTag(Boolean.valueOf(entity.isDirectory));
			}
			holder.nameView.setText(entity.display_name);
			holder.countView.setVisibility(View.GONE);
		}
		// Every bind starts a new load on its own single-thread executor, whose thread ends with
		// that load. Loaders pile up in this list until add() cancels them. The load this holder
		// started for its earlier item is cancelled, so that thumbnail cannot land on the item
		// shown now.
		if (holder.thumbnailLoader != null) holder.thumbnailLoader.cancelLoad();
		holder.thumbnailLoader = new ThumbnailLoader(holder, item);
		thumbnailLoaders.add(holder.thumbnailLoader);
		// Selected rows get the selected border. Unselected directories get no background, and
		// other files and buckets get the plain border.
		if (selectionMap.containsKey(position)) {
			holder.backgroundView.setBackgroundResource(R.drawable.item_border_bg_selected);
		} else {
			if(!isBucket){
				if(((FileEntities)item).isDirectory){
					holder.backgroundView.setBackgroundResource(0);
				}else {
					holder.backgroundView.setBackgroundResource(R.drawable.item_border_bg);
				}
			}else {
				holder.backgroundView.setBackgroundResource(R.drawable.item_border_bg);
			}
		}
	}
	
	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutResId, parent, false);
		return new ItemHolder(view, viewType);
	}
	
	/**
	 * Clicks and long clicks are registered only on the thumbnail view, not on the whole row.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener{
		public TextView nameView;
		public TextView countView;
		public ImageView thumbView;
		public ViewGroup backgroundView;
		public ThumbnailLoader thumbnailLoader;
		
		public ItemHolder(View itemView, int viewType) {
			super(itemView);
			nameView =  itemView.findViewById(R.id.tv_name);
			countView =  itemView.findViewById(R.id.tv_count);
			backgroundView=itemView.findViewById(R.id.lv_bg);
			thumbView =  itemView.findViewById(R.id.imv_item);
			thumbView.setOnClickListener(this);
			thumbView.setOnLongClickListener(this);
		}

		
		@Override
		public void onClick(View v) {
			// getPosition gives the holder's position at click time, and that position is the key
			// used in selectionMap.
			int position = getPosition();
			if (!isMultipleSelectionON) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position, getItem(position));
				}
			} else {
				addItemToSelectionOrRemove(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// A tag equal to a storage-root path refuses the long click, so roots cannot start a
			// selection. A directory flag refuses it, with a toast, unless the user is activated
			// or has earned access. A null tag skips both checks.
			if(v.getTag()!=null){
				if(v.getTag() instanceof String){
					String path= (String) v.getTag();
					if(memoryUtils.getInternalSDPath()!=null && path.equalsIgnoreCase(memoryUtils.getInternalSDPath())){
						return false;
					}
					if(memoryUtils.getExternalSDPath()!=null && path.equalsIgnoreCase(memoryUtils.getExternalSDPath())){
						return false;
					}
				}
				boolean isDir= (Boolean) v.getTag();
				if((!new PrefUtils().isUserActivated() && !new PrefUtils().isUserEarned()) && isDir){
					Toast.makeText(context,"User must be activated to select folders",Toast.LENGTH_LONG).show();
					return false;
				}
			}
			// The first long click enters multi-select mode with this row selected and returns
			// true to consume the event. While already in multi-select mode it returns false and
			// selects nothing.
			if (!isMultipleSelectionON) {
				isMultipleSelectionON=true;
				int position = getPosition();
				selectionMap.put(position, true);
				notifyItemChanged(position);
				if (itemClickListener != null) {
					itemClickListener.onMultiSelect(true, selectionMap, true);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * onItemClick serves taps outside multi-select mode. onMultiSelect follows each selection
	 * change and receives selectionMap itself, not a copy.
	 */
	public interface OnItemClickListener{
		void onItemClick(View v, int position, Object item);
		void onMultiSelect(boolean isMultipleSelectionON, Map<Integer,Boolean> selectionMap, boolean clickedItemChecked);
	}
	
	/**
	 * One thumbnail fetch for one holder and item; the task is built as a field and started from
	 * the constructor.
	 */
	public class ThumbnailLoader {
		public ItemHolder holder;
		public ListItem item;
		public AsyncTask<Void, Void, Drawable> loadTask = new AsyncTask<Void, Void, Drawable>() {
			@Override
			public void onPreExecute() {
				// Runs on the calling thread before the background step, so the placeholder
				// immediately replaces the thumbnail of whatever the holder showed before.
				holder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.unknown_file));
			}
			
			@Override
			public Drawable doInBackground(Void... params) {
				// A cancel that arrives before this step starts skips the fetch. A later cancel
				// still keeps onPostExecute from running, because AsyncTask calls onCancelled
				// instead.
				if(isCancelled()){
					return null;
				}
				if(item instanceof BucketEntity){
					BucketEntity bucket= (BucketEntity) item;
					return memoryUtils.getThumbForBucket(bucket._id,bucket.type);
				}else{
					FileEntities entity= (FileEntities) item;
					return memoryUtils.getThumbnail(entity._id,entity.type);
				}
			}
			
			@Override
			public void onPostExecute(Drawable drawable) {
				// A null drawable leaves the placeholder in place.
				if(drawable!=null) {
					holder.thumbView.setImageDrawable(drawable);
				}
			}
		};
		
		
		public ThumbnailLoader(ItemHolder holder, ListItem item) {
			this.holder=holder;
			this.item=item;
			ExecutorService executor = Executors.newSingleThreadExecutor();
			loadTask.executeOnExecutor(executor);
			// Its thread ends once this one load has run.
			executor.shutdown();
		}
		
		/**
		 * Passing true allows the background thread to be interrupted in the middle of a fetch.
		 */
		public void cancelLoad(){
			loadTask.cancel(true);
		}
	}
}
