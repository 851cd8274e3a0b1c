/*
 * Backs the drawer menu list, in which a row is a top-level item that may hold its own nested sub
 * items, inflated straight into the row. Clicks on rows and on sub rows all go through the one
 * onClick, which reads the fragment id stored as a string tag and locates it with findPosition. It
 * then toggles a group open or shut, moves the selection, or forwards the ids to the listener.
 * Selection and expansion state live on the LeftSliderItem objects in the list passed in, and each
 * change ends in notifyDataSetChanged so getView redraws from them. A row may also carry a switch
 * that shows and flips the app lock preference.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.adapter.model.LeftSliderItem;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.ArrayList;
import java.util.List;

/**
 * LeftSliderListAdapter.java
 * display left slider menu contains categories and subcategories
 */
@SuppressWarnings("unused")
public class LeftSliderListAdapter extends BaseAdapter implements OnClickListener {

    public Context context;
    public ArrayList<LeftSliderItem> items;
    public OnItemClickListner listener;

    public LeftSliderListAdapter(Context context, ArrayList<LeftSliderItem> items, OnItemClickListner listener) {
        this.context=context;
        this.items=items;
        this.listener=listener;
    }


    /**
     * Location of a fragment id in the menu; fragmentId stays -1 when the id belongs to a
     * top-level item, and index and subIndex start at 0.
     */
    public class ItemPosition{
        public int parentFragmentId, fragmentId, index, subIndex;

        public ItemPosition() {
            parentFragmentId = -1;
            this.fragmentId = -1;
        }
    }


    /**
     * Walks the top-level items in order, checking each item's own id before its sub items, and
     * returns the first match. For a top-level match only parentFragmentId and index are filled.
     * For example, with items A (id 1, sub ids 5 and 6) and B (id 2), findPosition(6) gives
     * parentFragmentId 1, fragmentId 6, index 0, subIndex 1. An id found nowhere returns null.
     */
    public final ItemPosition findPosition(int fragment_id){
        ItemPosition position=new ItemPosition();

        int outerIndex=0, innerIndex;

        for (LeftSliderItem item : items) {
            if(item.getFragment_id()==fragment_id){
                position.parentFragmentId =fragment_id;
                position.index=outerIndex;

                return position;
            }else{
                List<LeftSliderItem> sub_items=item.getSubItems();
                innerIndex=0;
                if(sub_items!=null){
                    for (LeftSliderItem sub_item : sub_items) {
                        if(sub_item.getFragment_id()==fragment_id){
                            position.parentFragmentId =item.getFragment_id();
                            position.fragmentId =fragment_id;
                            position.index=outerIndex;
                            position.subIndex=innerIndex;
                            return position;
                        }
                        innerIndex++;
                    }
                }
            }
            outerIndex++;
        }

        return null;
    }


    /**
     * Collapses every group; selections are left as they are.
     */
    public void closeSubItems(){
        for (LeftSliderItem item : items) {
            item.isShowingSubItems = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_left_item, null);
        }

        RelativeLayout lv_inn=view.findViewById(R.id.lv_inn);
        LeftSliderItem item = items.get(position);

        // Only rows with a positive fragment id get a tag. onClick ignores a view without a tag, so
        // a reused view loses the tag of the row it showed before.
        if(item.getFragment_id()>0)
            lv_inn.setTag(item.getFragment_id()+"");
        else
            lv_inn.setTag(null);
        // One adapter-wide listener handles every row; the tag set above tells onClick which item
        // was hit.
        lv_inn.setOnClickListener(this);

        ImageView img = (ImageView) view.findViewById(R.id.img_slide_icon);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_slide_item);
        TextView tv = (TextView) view.findViewById(R.id.tv_counter);
        ImageButton ib = view.findViewById(R.id.bt_toggle);

        // The switch background mirrors the app lock state read at bind time. Its click reads the
        // state again, shows the opposite drawable and stores the inverse, so the button and the
        // stored value stay in step without a redraw.
        if(item.showSwitch){
            ib.setVisibility(View.VISIBLE);

            PrefUtils prefUtils = new PrefUtils();

            if (prefUtils.getApplockState()) {
                ib.setBackgroundResource(R.drawable.on_btn);
            }
            else {
                ib.setBackgroundResource(R.drawable.off_btn);
            }

            ib.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PrefUtils prefUtils = new PrefUtils();

                    boolean isAppLocked=prefUtils.getApplockState();

                    if (isAppLocked) {
                        v.setBackgroundResource(R.drawable.off_btn);
                    }
                    else {
                        v.setBackgroundResource(R.drawable.on_btn);
                    }

                    prefUtils.setApplocked(!isAppLocked);
                }
            });
        }
        else
            ib.setVisibility(View.GONE);

        tv_title.setText(item.getTitle());
        // A count of zero or less hides the counter.
        if(item.getCount()>0) {
            tv.setText(item.getCount()+"");
            tv.setVisibility(View.VISIBLE);
        }
        else
            tv.setVisibility(View.GONE);

        View colorView=view.findViewById(R.id.view1);

        // A selected row turns its counter, title and side bar blue and uses the selected icon;
        // otherwise they go white with a transparent bar.
        if(item.isSelected()){
            tv.setTextColor(context.getResources().getColor(R.color.blue));
            tv_title.setTextColor(context.getResources().getColor(R.color.blue));
            colorView.setBackgroundResource(R.color.blue);

            img.setImageResource(item.getSelected_icon());
        }
        else{
            img.setImageResource(item.getIcon());
            colorView.setBackgroundResource(android.R.color.transparent);
            tv.setTextColor(context.getResources().getColor(R.color.white_color));
            tv_title.setTextColor(context.getResources().getColor(R.color.white_color));
        }


        List<LeftSliderItem> sub_items=item.getSubItems();

        if(sub_items!=null && sub_items.size()>0){
            LinearLayout lv_sub_items=view.findViewById(R.id.lv_subItems);

            // The sub rows are rebuilt on every bind, so the old ones are removed first, or a
            // reused view would pile up sub rows.
            if(lv_sub_items.getChildCount()>0)
                lv_sub_items.removeAllViews();

            //for sub items
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for(int i=0; i<sub_items.size(); i++){
                LeftSliderItem sub_item=sub_items.get(i);

                // Each sub row is newly inflated, so a counter hidden below never carries over to
                // another sub item.
                View sub_view=inflater.inflate(R.layout.drawer_left_sub_item, null);
                ImageView img_sub=(ImageView)sub_view.findViewById(R.id.img_slide_sub_icon);
                TextView title_sub=(TextView)sub_view.findViewById(R.id.tv_slide_sub_item);
                TextView count_sub=(TextView)sub_view.findViewById(R.id.tv_sub_counter);

                title_sub.setText(sub_item.getTitle());
                if(sub_item.getCount()>0)
                    count_sub.setText(sub_item.getCount()+"");
                else
                    count_sub.setVisibility(View.GONE);

                if(sub_item.isSelected()){
                    count_sub.setTextColor(context.getResources().getColor(R.color.blue));
                    title_sub.setTextColor(context.getResources().getColor(R.color.blue));
                    img_sub.setImageResource(sub_item.getSelected_icon());
                }
                else {
                    img_sub.setImageResource(sub_item.getIcon());
                    count_sub.setTextColor(context.getResources().getColor(R.color.white_color));
                    title_sub.setTextColor(context.getResources().getColor(R.color.white_color));
                }

                //tag with the fragment id so a click can be resolved to its item
                sub_view.setTag(sub_item.getFragment_id()+"");
                // Unlike top-level rows, every sub row gets a tag, whatever its id.
                sub_view.setOnClickListener(this);

                lv_sub_items.addView(sub_view);
            }

            //add indicator icon
            ImageView im_indicator=view.findViewById(R.id.im_indicator);
            im_indicator.setVisibility(View.VISIBLE);
            // The group's isShowingSubItems flag decides both the arrow and whether the sub rows
            // are shown.
            if(item.isShowingSubItems){
                im_indicator.setBackgroundResource(R.drawable.arrow_up);
                lv_sub_items.setVisibility(View.VISIBLE);
            }
            else{
                im_indicator.setBackgroundResource(R.drawable.arrow_down);
                lv_sub_items.setVisibility(View.GONE);
            }
        }
        else{
            // A reused view may still show another group's sub items and arrow.
            view.findViewById(R.id.lv_subItems).setVisibility(View.GONE);
            view.findViewById(R.id.im_indicator).setVisibility(View.GONE);
        }

        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {

        if(v.getTag()==null)
            return;

        // The tag holds the fragment id as text and is parsed back to an int for the lookup.
        ItemPosition position=findPosition(Integer.parseInt(v.getTag().toString()));

        // A fragmentId above zero means a sub item was clicked, since a top-level match leaves it
        // at -1.
        if(position.fragmentId >0){

            // A sub item whose id is ACTION_ENTER_KEY still reaches the listener but does not move
            // the selection.
            if (position.fragmentId !=StaticValues.ACTION_ENTER_KEY) {
                setSubSelection(position.index, position.subIndex);
            }
            if(listener!=null){
                listener.onItemClick(position.parentFragmentId, position.fragmentId);
            }
        }
        else{
            LeftSliderItem clickedItem=items.get(position.index);
            List<LeftSliderItem> sub_items=clickedItem.getSubItems();

            // A group with sub items only opens or shuts on click; the listener is not told.
            if(sub_items!=null && !sub_items.isEmpty()){
                clickedItem.isShowingSubItems = !clickedItem.isShowingSubItems;
                notifyDataSetChanged();
            }
            else{
                // A plain top-level item is selected and reported as (its own id, -1).
                setSelected(position.index);

                if(listener!=null){
                    listener.onItemClick(position.parentFragmentId, position.fragmentId);
                }

                clickedItem.isShowingSubItems = !clickedItem.isShowingSubItems;
            }

        }
    }


    /**
     * Clears the selection on every item and every sub item, then redraws.
     */
    public void resetSelections(){
        for (LeftSliderItem item : items) {
            item.setSelected(false);

            List<LeftSliderItem> sub_items=item.getSubItems();
            if(sub_items!=null){
                for (LeftSliderItem sub_item : sub_items) {
                    sub_item.setSelected(false);
                }
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Clears all selections first, so an index past the end leaves nothing selected.
     */
    public void setSelected(int index){
        resetSelections();

        if(items!=null && items.size()>index){
            items.get(index).setSelected(true);
            notifyDataSetChanged();
        }
    }


    /**
     * Marks both the group and its sub item as selected, so the group row is highlighted too; an
     * out-of-range subIndex selects the group alone.
     */
    public void setSubSelection(int index, int subIndex){
        resetSelections();

        if(items!=null && items.size()>index){
            items.get(index).setSelected(true);

            if(items.get(index).getSubItems()!=null && items.get(index).getSubItems().size()>subIndex)
                items.get(index).getSubItems().get(subIndex).setSelected(true);

            notifyDataSetChanged();
        }
    }


    /**
     * Receives the parent fragment id and the clicked fragment id, the second one being -1 for a
     * top-level item.
     */
    public interface OnItemClickListner{
        void onItemClick(int parent_id, int position);
    }

}
