/*
 * Holds shared constants and a factory for the shred algorithms: broadcast action strings with
 * their extra keys and values, integer codes for actions, requests, views and fragments, a
 * free-tier file limit and a reminder interval. Most members are static, but getAlgorithmsMap is
 * an instance method, so callers need a StaticValues object to reach it.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_British_HMG_IS5_Baseline;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_Bruce_Schneier;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_Canadian_OPS_II;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_German_VSITR;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_Gutmann;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_NSA_130_2;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_Russian_GOST_p50739_95;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_Air_Force_5020;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_Army_AR380_9;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoD_5220_22_M;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoE_M205_1_2;
import com.jalrodex.android.security.shredderenterprise.algorithms.ShredAlgorithm;

import java.util.Map;
import java.util.TreeMap;

public class StaticValues {
	/**
	 * The two local broadcast actions separate result messages from UI messages; KEY_LOCAL_RESULT
	 * and RESULT_ACTION name extras that travel with the result broadcast.
	 */
	public static final String INTENT_LOCAL_RESULT_BROADCAST = "com.jalrodex.android.security.shredderenterprise.local.RESULT";
	public static final String INTENT_LOCAL_UI_BROADCAST = "com.jalrodex.android.security.shredderenterprise.local.UI_MESSAGE";
	public static final String KEY_LOCAL_RESULT = "local_result";
	public static final String RESULT_ACTION = "action";	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * The action codes, request codes, view codes and fragment ids use separate ranges: 0, 2011 to
	 * 2018, 3001 and 3003 for actions; 123 to 125 for requests; 111 to 115 for views; 1010 to 1017
	 * for fragments. No value repeats, so one int can be matched against more than one group
	 * without ambiguity.
	 */
	public static final int ACTION_PASSWORD_PROTECTION = 0;
	public static final int ACTION_ENTER_KEY = 2012;
	public static final int ACTION_SET_PASSWORD = 2011;
	public static final int ACTION_BUY_KEY = 2013;
	public static final int ACTION_ACTIVATE = 2014;
	public static final int ACTION_EXIT = 2015;
	public static final int ACTION_SUPPORT = 2016;
	public static final int ACTION_CHAT = 2017;
	public static final int ACTION_PLAN_DETAILS = 3001;
	public static final int ACTION_APPLY_PROMO = 3003;
	
	public static final int Recover = 2018;
		
	public static final int REQUEST_PASSWORD = 123;
	public static final int REQUEST_SD_ACCESS = 124;
	public static final int REQUEST_PAYMENT = 125;
	
	public static final int VIEW_IMAGE = 111;
	public static final int VIEW_VIDEO = 112;
	public static final int VIEW_AUDIO = 113;
	public static final int VIEW_DOCS = 114;
	public static final int VIEW_FILE_SYSTEM = 115;
	
	public static final String DEVICE_ID_TYPE_IMEI = "imei_no";
	public static final String DEVICE_ID_TYPE_SN = "series_no";
	
	public static final int FRAGMENT_HOME = 1010;
	public static final int FRAGMENT_SELECTOR = 1011;
	public static final int FRAGMENT_SHRED_NOW = 1012;
	public static final int FRAGMENT_VIEW_REPORT = 1013;
	public static final int FRAGMENT_REPORT_LOG = 1014;
	public static final int FRAGMENT_ABOUT = 1015;
	public static final int FRAGMENT_SUPPORT = 1016;
	public static final int FRAGMENT_HELP = 1017;
	public static final String KEY_LOCAL_CALLBACK_TYPE = "callback_type";
	/**
	 * The value paired with this key is one of the two strings that follow, show or hide.
	 */
	public static final String KEY_LOCAL_UI_SHOW_BD_PROGRESS = "show_state";
	public static final String VALUE_LOCAL_UI_SHOW_BD_PROGRESS_SHOW = "show";
	public static final String VALUE_LOCAL_UI_SHOW_BD_PROGRESS_HIDE = "hide";
	/**
	 * Limit on the number of files in the free tier, set to 7.
	 */
	public static final int MAX_FILE_NO_IN_FREE = 7;
	
	/**
	 * Computed in int as 48 * 60 * 60 * 1000 = 172,800,000 milliseconds. This stays below
	 * Integer.MAX_VALUE, so no overflow happens before the value widens to long.
	 */
	public static long RECOVER_FILES_REMINDER_TIME = 48 * 60 * 60 * 1000;//time in mili seconds; 48 hrs
	
	/**
	 * Builds a new map on each call, with a new instance of each algorithm, so maps returned by
	 * separate calls share no algorithm objects. The keys run without gaps from 0 to 10, and
	 * TreeMap sorts them, so iteration returns the eleven algorithms in key order. A lookup with
	 * any other key returns null.
	 */
	public Map<Integer, ShredAlgorithm> getAlgorithmsMap(){
		Map<Integer, ShredAlgorithm> map = new TreeMap<Integer, ShredAlgorithm>();
						
		ALG_British_HMG_IS5_Baseline British_HMG_IS5_Baseline = new ALG_British_HMG_IS5_Baseline();		
		ALG_Bruce_Schneier Bruce_Schneier = new ALG_Bruce_Schneier();
		ALG_Canadian_OPS_II Canadian_OPS_II = new ALG_Canadian_OPS_II();
		ALG_German_VSITR German_VSITR = new ALG_German_VSITR();		
		ALG_Gutmann Gutmann = new ALG_Gutmann();
		ALG_NSA_130_2 NSA_130_2 = new ALG_NSA_130_2();
		ALG_Russian_GOST_p50739_95 Russian_GOST_p50739_95 = new ALG_Russian_GOST_p50739_95();
		ALG_US_Air_Force_5020 US_Air_Force_5020 = new ALG_US_Air_Force_5020();
		ALG_US_Army_AR380_9 US_Army_AR380_9 = new ALG_US_Army_AR380_9();
		ALG_US_DoD_5220_22_M US_DoD_5220_22_M = new ALG_US_DoD_5220_22_M();
		ALG_US_DoE_M205_1_2 US_DoE_M205_1_2 = new ALG_US_DoE_M205_1_2();

		// The order of the keys is set here, not by the order of construction above. Key 0 is DoD
		// 5220.22-M and key 10 is Gutmann.
		map.put(0, US_DoD_5220_22_M);
		map.put(1, British_HMG_IS5_Baseline);
		map.put(2, NSA_130_2);
		map.put(3, Russian_GOST_p50739_95);
		map.put(4, US_Army_AR380_9);
		map.put(5, US_Air_Force_5020);
		map.put(6, US_DoE_M205_1_2);
		map.put(7, Canadian_OPS_II);
		map.put(8, German_VSITR);
		map.put(9, Bruce_Schneier);
		map.put(10, Gutmann);
				
		return map;
	}
	
}
