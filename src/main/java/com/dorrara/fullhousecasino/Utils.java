/*
 * An Application subclass that holds only mutable static strings and one flag, with initial
 * values, as process-wide state. It defines no methods.
 */
package com.dorrara.fullhousecasino;

import android.app.Application;

public class Utils extends Application {
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static boolean notificationReceived = false;
	
	public static String registrationId = "";
}
