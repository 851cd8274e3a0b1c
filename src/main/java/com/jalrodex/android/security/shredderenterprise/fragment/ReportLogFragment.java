/*
 * Shows the saved shred reports whose isDeletedRequested flag is 0, ordered by entryTime, in a
 * RecyclerView. When the list is empty it shows a message instead. The hub's action button ("Clear
 * Reports") marks every listed report as deleted and reloads the list. Tapping a report puts its
 * id and an Origin of 1 into the hub's intent and opens the report view screen, which reads those
 * extras back.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.ReportLogAdapter;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.List;

public class ReportLogFragment extends Fragment implements ReportLogAdapter.OnItemClickListener,
        OnBackPressedListner, MainActivity.OnActionPressedListner {

    public RecyclerView reportRecycler;
    public TextView emptyMessageView;
    public ReportLogAdapter reportAdapter;

    /**
     * Builds a new adapter on every call, so a reload fully replaces the list. A null or empty
     * result shows the message and hides the list. The action listener and the "Clear Reports"
     * label are registered only when there is at least one report.
     */
    public final void loadReports(){
        List<UStaticEntity> reports = Entity.query(UStaticEntity.class).where("isDeletedRequested=0").orderBy(true, new String[]{"entryTime"}).executeMulti();
        reportAdapter = new ReportLogAdapter(reports, this);

        reportRecycler.setAdapter(reportAdapter);
        if(reports==null || reports.size()<=0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            reportRecycler.setVisibility(View.GONE);

        } else {
            emptyMessageView.setVisibility(View.GONE);
            reportRecycler.setVisibility(View.VISIBLE);
            MainActivity.hub.setOnActionPressedListner(this);
            MainActivity.hub.setTextAction("Clear Reports");
        }
    }

    @Override
    public boolean onActionPressed() {
        List<UStaticEntity> reports = Entity.query(UStaticEntity.class).where("isDeletedRequested=0").orderBy(true, new String[]{"entryTime"}).executeMulti();
        for (UStaticEntity report : reports) {
            report.isDeletedRequested = 1;
            report.save();
        }
        loadReports();
        return false;
    }

    @Override
    public boolean onBackPressed() {
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_history, container, false);
        reportRecycler = view.findViewById(R.id.rv_report_cards);
        emptyMessageView = view.findViewById(R.id.tv_msg);
        // The layout manager is built with the application context from DFSshredderEnterprise
        // rather than the fragment's activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DFSshredderEnterprise.appContext);
        reportRecycler.setLayoutManager(linearLayoutManager);

        loadReports();

        MainActivity.hub.cancelProgress(true);
        MainActivity.hub.setOnBackPressedListner(this);
        MainActivity.hub.setTitle("Reports");
        return view;
    }

    @Override
    public void onItemClick(View view, int position, Object clickedItem) {
        UStaticEntity reportEntity = (UStaticEntity) clickedItem;
        // The extras go onto the hub's own intent because ShowReportFragment reads "Report" and
        // "Origin" from that intent. Origin 1 makes its back press return here instead of going
        // home.
        MainActivity.hub.getIntent().putExtra("Report", reportEntity.local_id);
        MainActivity.hub.getIntent().putExtra("Origin", 1);
        MainActivity.hub.displayView(StaticValues.FRAGMENT_VIEW_REPORT);
    }

}
