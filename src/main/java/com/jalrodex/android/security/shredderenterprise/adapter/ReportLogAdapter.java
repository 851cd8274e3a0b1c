/*
 * Shows report entries as rows with date, method, total size, elapsed time and a status icon. A
 * click on a row's layout reaches the holder's onClick, which looks up the entry at the holder's
 * position and passes the view, position and entry to the registered listener. Item ids come from
 * each entry's local_id rather than from its position.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;

import java.util.List;

/**
 * ReportLogAdapter.java
 * adapter to display U-LOG reports
 */
public class ReportLogAdapter extends RecyclerView.Adapter<ReportLogAdapter.ReportViewHolder> {

    public List<UStaticEntity> entries;
    public OnItemClickListener itemClickListener;

    public ReportLogAdapter(List<UStaticEntity> entries, OnItemClickListener listener) {
        this.entries =  entries;
        // Registered through the setter; a null listener is allowed and clicks are then ignored.
        SetOnItemClickListener(listener);
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        public TextView methodText, sizeText, dateText, timeText;
        public LinearLayout rowLayout;
        public ImageView statusIcon;

        public ReportViewHolder(View itemView, final int viewType) {
            super(itemView);

            methodText = itemView.findViewById(R.id.tv_method);
            sizeText = itemView.findViewById(R.id.tv_file_size);
            rowLayout = itemView.findViewById(R.id.lv_bg);
            statusIcon = itemView.findViewById(R.id.iv_status);
            dateText = itemView.findViewById(R.id.tv_date);
            timeText = itemView.findViewById(R.id.tv_time);

            // Setup the click listener
            rowLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder's position is used to fetch the matching entry through getItem.
            int position  = getPosition();

            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position, getItem(position));
            }
        }
    }

    // Allows clicks events to be caught
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Convenience method for getting data at click position
    public Object getItem(final int position) {
        return entries.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's own local_id, so an entry keeps its id when the list shifts.
        return entries.get(position).local_id;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {

        UStaticEntity uResult = entries.get(position);
        holder.dateText.setText(uResult.date);
        holder.methodText.setText(uResult.method);
        holder.sizeText.setText(uResult.totalSize);
        holder.timeText.setText(uResult.time_elapsed);
        // The status is compared ignoring case; any value other than "Completed" shows the stop
        // icon.
        if (uResult.operationStatus.equalsIgnoreCase("Completed")) {
            // Set check mark
            holder.statusIcon.setBackgroundResource(R.drawable.check_mark);
        }
        else {
            // Set stop icon mark for failed
            holder.statusIcon.setBackgroundResource(R.drawable.stop_icn);
        }
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item_view, parent, false);
        return new ReportViewHolder(view, viewType);
    }

    // Interface in order to register "clicks" on list items
    public interface OnItemClickListener {
        /**
         * Receives the clicked view, its adapter position and the entry at that position.
         */
        void onItemClick(View view, int position, Object object);
    }
}
