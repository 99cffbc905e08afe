/*
 * Builds a Date from 100-nanosecond ticks counted since 1601, truncated to milliseconds.
 */
package com.dalrevel.thirdParty;

import java.util.Date;

public class WindowsDate extends Date {

	// 01/01/1970 - 01/01/1601
	private static final long EPOCH_DIFF = 11644473600000L;
	public WindowsDate(long windowsDate) {
		super((windowsDate / 10000L) - EPOCH_DIFF);	
	}
}
