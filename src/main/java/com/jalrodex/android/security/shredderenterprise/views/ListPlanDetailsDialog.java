/*
 * Full-screen dialog without a title that lays out a RecyclerView of subscription plans with a
 * LinearLayoutManager. It implements the LoadTask callback and the cancel and dismiss listener
 * interfaces.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

public class ListPlanDetailsDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, LoadTask.Callback {
	public Context context;
	public RecyclerView.Adapter adapter;
	public RecyclerView.LayoutManager layoutManager;
	public RecyclerView planList;
	
	public ListPlanDetailsDialog(@NonNull Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.dialog_subscription_plan);
		planList = (RecyclerView) findViewById(R.id.subscription_plan_list);
		// setHasFixedSize tells the RecyclerView that changes to its items do not alter its own
		// size, so it can skip laying itself out again.
		planList.setHasFixedSize(true);
		// LinearLayoutManager defaults to a vertical list.
		layoutManager = new LinearLayoutManager(context);
		planList.setLayoutManager(layoutManager);
		// Attaches whatever adapter is in the public field when onCreate runs, so that field has
		// to be set before the dialog is first shown.
		planList.setAdapter(adapter);
	}

	@Override
	public void onStart(ResultObject result) {

	}

	@Override
	public void onComplete(ResultObject result) {

	}

	@Override
	public void onStopped(ResultObject result) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}
}
