/*
 * Converts between absolute times in epoch seconds and offsets from now.
 */
package com.raltedex.utils;

import java.util.Date;

public class DateTimeUtil {

	// 获取结束时间与现在时间的时间差(结束时间 - 现在时间)，单位秒
	public static Integer getEndTimeSpan(int endTime) {
		int nowTime = (int) (new Date().getTime() / 1000); // 除以1000以int取值
		endTime -= nowTime;
		return endTime;
	}


	public static Integer getEndTime(int timeSpan) {
		int nowTime = (int) (new Date().getTime() / 1000); // 除以1000以int取值
		nowTime += timeSpan;
		return nowTime;
	}

}
