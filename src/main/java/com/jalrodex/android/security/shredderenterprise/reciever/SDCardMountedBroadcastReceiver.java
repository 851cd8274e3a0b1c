/*
 * Records in PrefUtils whether external media is mounted. ACTION_MEDIA_MOUNTED stores true, and
 * any other action delivered here stores false. A null intent or action leaves the stored value
 * unchanged.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;

public class SDCardMountedBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent==null){
            return;
        }
        if(intent.getAction()==null){
            return;
        }

        PrefUtils utils =new PrefUtils();
        boolean isMounted=intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED);
        utils.setIsExternalMediaMounted(isMounted);

    }
}
