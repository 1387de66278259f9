/*
 * Integer constants; AlarmReceiver compares the "AlarmType" extra against values 4 to 10 to filter
 * alarms and choose their notification text.
 */
package com.dorrara.fullhousecasino;

public interface IEventType {
	int EVENT_INAPP_RES = 1;
	
	int EVENT_INAPP_REQ = 2;
	
	int EVENT_APK_UPDATE = 3;
	
	int ALARM_TYPE_TIME = 4;
	
	int ALARM_TYPE_DAILY = 5;
		
	int ALARM_TYPE_WELCOMEBACK = 6;	
	
	int ALARM_TYPE_PREMIUMMEMBERSHIP = 7;
	
	int ALARM_TYPE_SUPERIORMEMBERSHIP = 8;	
	
	int ALARM_TYPE_TOURNAMENT_RESERVATION = 9;
		
	int ALARM_TYPE_PAYBACK = 10;
}
