/*
 * Supplies one fixed date-time string in "year-month-day hour:minute:second" form.
 */
package com.lorrarel;

public class settime {
	public String getsettime(){
		String set_time="2016-11-02 17:00:00";
		return set_time;
	}
}
