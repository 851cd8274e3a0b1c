/*
 * Shows the details of one shred report chosen through the "Report" extra on the hub's intent. A
 * missing or zero id sends the user home and returns no view. The "Origin" extra decides where
 * back goes: 0 returns home, and any other value returns to the report log. populateReport fills
 * the text views from the stored entity, clamping negative counts to zero. For reports with no
 * file count, it shows the erased size in place of file totals.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

public class ShowReportFragment extends Fragment implements OnBackPressedListner {

    public TextView methodText, cyclesText, dateText, timeText, totalFilesText, sizeText, erasedText, failedText, statusText, failedLabel,
            firstDotView, totalLabel, secondDotView;
    public ImageView statusImage;
    /**
     * Read from the "Origin" extra in onCreateView. It is 0 when the extra is absent, and 1 when
     * the report was opened from ReportLogFragment.
     */
    public int originType;
    @Override
    public boolean onBackPressed() {
        if (originType == 0)
            MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        else
            MainActivity.hub.displayView(StaticValues.FRAGMENT_REPORT_LOG);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_report, container, false);
        // getIntExtra falls back to 0, so an absent extra and an explicit id of 0 are both treated
        // as "no report".
        int reportId = MainActivity.hub.getIntent().getIntExtra("Report", 0);
        originType = MainActivity.hub.getIntent().getIntExtra("Origin", 0);
        if (reportId == 0) {
            MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
            return null;
        }

        // Looks up the single report whose local_id matches the requested id.
        UStaticEntity report = Entity.query(UStaticEntity.class).where("local_id=" + reportId).execute();
        statusImage = view.findViewById(R.id.image_status);
        methodText = view.findViewById(R.id.tv_erase_method);
        cyclesText = view.findViewById(R.id.tv_no_cycles);
        dateText = view.findViewById(R.id.tv_date);
        timeText = view.findViewById(R.id.tv_time);
        totalFilesText = view.findViewById(R.id.tv_total_files);
        sizeText = view.findViewById(R.id.tv_size);
        erasedText = view.findViewById(R.id.tv_successfully_erased);
        failedText = view.findViewById(R.id.tv_failed);
        statusText = view.findViewById(R.id.tv_completion_status);

        failedLabel = view.findViewById(R.id.failed1);
        firstDotView = view.findViewById(R.id.dot);
        totalLabel = view.findViewById(R.id.total_text);
        secondDotView = view.findViewById(R.id.dot1);

        populateReport(report);

        MainActivity.hub.setOnBackPressedListner(this);
        MainActivity.hub.cancelProgress(true);
        MainActivity.hub.setTitle("Show Report");
        return view;
    }

    /**
     * failed is computed as total minus success before any clamping. For example, total 10 and
     * success 7 give failed 3, while total 5 and success 8 give -3, which is then shown as 0.
     */
    public void populateReport(UStaticEntity report){
        int totalRecords = report.totalFile;
        int success = report.successfullyErased;
        int failed = totalRecords - success;

        failed = failed >= 0 ? failed : 0;
        success = success >= 0 ? success : 0;
        totalRecords = totalRecords >= 0 ? totalRecords : 0;
        // The check-mark icon is used only when the status equals "Completed", ignoring case.
        // Every other status gets the stop icon.
        if(report.operationStatus.equalsIgnoreCase("Completed"))
            statusImage.setBackgroundResource(R.drawable.check_mark);

        else
            statusImage.setBackgroundResource(R.drawable.stop_icn);

        statusText.setText(report.operationStatus);
        dateText.setText(report.date);
        methodText.setText(report.method);
        cyclesText.setText(String.valueOf(report.times));
        sizeText.setText(report.totalSize);
        timeText.setText(report.time_elapsed);
        totalFilesText.setText(String.valueOf(totalRecords));
        failedText.setText(String.valueOf(failed));

        // This test uses the raw totalFile, not the clamped copy, so only an exact 0 takes this
        // branch. In that case the erased field shows the total size instead of a count, and the
        // total, failed, label and dot views are hidden with INVISIBLE, which keeps their space in
        // the layout.
        if (report.totalFile == 0) {
            erasedText.setText(report.totalSize);
            totalFilesText.setVisibility(View.INVISIBLE);
            failedText.setVisibility(View.INVISIBLE);
            firstDotView.setVisibility(View.INVISIBLE);
            failedLabel.setVisibility(View.INVISIBLE);
            totalLabel.setVisibility(View.INVISIBLE);
            secondDotView.setVisibility(View.INVISIBLE);

        } else
            erasedText.setText(String.valueOf(success));
    }
}
