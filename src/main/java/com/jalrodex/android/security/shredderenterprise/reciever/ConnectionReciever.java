/*
 * Syncs install data with the backend each time a connectivity broadcast arrives while the device
 * is online. onReceive reads the single IDetailsEntity row. While that row is missing or its
 * userid is still 0, it uploads install details, but only with READ_PHONE_STATE granted. Once a
 * userid exists, it registers the push token instead. Email and stored token come from PrefUtils,
 * and all network work goes through UserService.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.util.Date;

public class ConnectionReciever extends BroadcastReceiver {





	public boolean hasPermission(String permission, Context context) {
		// checkCallingOrSelfPermission grants if either the calling process or this app holds the
		// permission.
		final int res = PermissionChecker.checkCallingOrSelfPermission(context, permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	public final void registerGcmToken(){

		// The token arrives asynchronously, so this method returns before any upload. A failed
		// task is dropped with no retry until the next broadcast.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							return;
						}

						// Get new Instance ID token
						String gcm_token = task.getResult().getToken();


						// Uploads only when no token is stored or the new one differs ignoring
						// case, so an unchanged token sends nothing. The callback ignores every
						// result.
						if(new PrefUtils().getGCMID()==null||(!new PrefUtils().getGCMID().equalsIgnoreCase(gcm_token)) ){
							new UserService(new LoadTask.Callback() {
								@Override
								public void onStart(ResultObject result) {

								}

								@Override
								public void onComplete(ResultObject result) {

								}

								@Override
								public void onStopped(ResultObject result) {

								}
							}).updateGcmId( gcm_token, false);

						}

					}
				});
	}

	public final void uploadInstallDetailsIfNeeded() {

		String email = new PrefUtils().getUserEmail();
		if(email==null){
			return;
		}

		// A null result marks first run. It creates the row with is_uploaded 0 and saves a device
		// info record alongside it.
		IDetailsEntity installed =Entity.query(IDetailsEntity.class).execute();

		if(installed==null){
			installed = new IDetailsEntity();

			installed.emailId = new PrefUtils().getUserEmail();
			installed.installTime = new Date();
			installed.is_uploaded=0;
			installed.save();
			new DeviceUtils().getDeviceInfo().save();
		}

		// Backfills the row's email when it is null or only whitespace, using the email checked
		// above.
		if(installed.emailId==null||installed.emailId.trim().length()==0) {

			installed.emailId = email;
			installed.save();
		}

		// The upload repeats on every call while is_uploaded stays 0.
		if(installed.is_uploaded==0) {
			new UserService().uploadInstallDetails(installed, false);
		}
	}



	/**
	 * Reads the static application context rather than a broadcast context.
	 */
	public boolean checkPlayServices() {
		return GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(DFSshredderEnterprise.appContext)== ConnectionResult.SUCCESS;

	}
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (new ConnectivityUtils().isOnline(context)) {

			IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
			if(details==null||details.userid==0){
			if(hasPermission(android.Manifest.permission.READ_PHONE_STATE, context)) {
				uploadInstallDetailsIfNeeded();
			}
			}else{
				registerGcmToken();
			}


		}

	}

}
