/*
 * Keeps a single reminder alarm for the first upcoming task expiry. It cancels any pending alarm,
 * then takes the first TaskDao expiry, in list order, whose 10:00 anchor is still ahead. For that
 * expiry it arms an RTC broadcast to MobTaskReceiver, with a time_type saying how early the alarm
 * fires. If no anchor is ahead, nothing is armed.
 */
package com.drateno.mobtask.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.receiver.MobTaskReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public final class AlarmScheduler extends BaseScheduler {
    private static PendingIntent createExpiryIntent(Context context, int timeType) {
        Intent i = new Intent(context, MobTaskReceiver.class);
        i.setAction("action_task_exptime");
        i.putExtra("time_type", timeType);
        // The fixed action and request code 0 give every call the same PendingIntent identity;
        // extras do not count in that match, so the cancel with type 0 clears an alarm armed with
        // any type.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public static void scheduleExpiryAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");
        am.cancel(createExpiryIntent(context, 0));
        Iterator it;
        ArrayList<String> expiryTimeList = new TaskDao(context).getExpiryTimes(context);
        long startTime = 0;
        int timeType = 0;
        long currentTime = System.currentTimeMillis();
        it = expiryTimeList.iterator();
	while(true){
	    if(!it.hasNext()){
		startTime = 0;
		timeType = 0;
	    	break;
	    }
	    long time = Long.valueOf((String) it.next()).longValue();
		Date expiryDate = new Date(time);
	    Calendar calendar = Calendar.getInstance();
		calendar.set(expiryDate.getYear() + 1900, expiryDate.getMonth(), expiryDate.getDate(), 10, 0, 0);
		startTime = calendar.getTime().getTime();
		// first future expiry: remind at 10:00 two days before, one day before, or on the day
		if(currentTime<startTime){
		    // Example: with expiry day D, now D-3 09:00 gives type 1 at D-2 10:00; now D-2 12:00
		    // gives type 2 at D-1 10:00; now D 08:00 gives type 3 at D 10:00.
		    if(currentTime < startTime - 86400000*2){
			timeType = 1;
			startTime -= 86400000*2;
		    }else{
			if(currentTime<startTime-86400000){
			    timeType = 2;
			    startTime -= 86400000;
			}else{
			    timeType = 3;
			}
		    }
		    break;
		}
	}
	if(startTime>0){
	    am.set(AlarmManager.RTC,startTime, createExpiryIntent(context, timeType));
	}
    }
}
