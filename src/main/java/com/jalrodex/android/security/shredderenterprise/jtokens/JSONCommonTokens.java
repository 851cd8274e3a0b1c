/*
 * Gathers shared JSON key names as string constants; because the class is abstract, the class
 * itself cannot be instantiated.
 */
package com.jalrodex.android.security.shredderenterprise.jtokens;

public abstract class JSONCommonTokens {

	public static final String STATUS = "status";
	public static final String MSG = "msg";
	public static final String DATA = "data";
	public static final String RESPONSE_TIME = "responseTime";

	// activation info
	public static final String ACTIVATION = "activation";		
}
