/*
 * Integer request identifiers for pay and install-check, each offset from BASE_ID.
 */
package com.raltedex.alipay;

public final class AlixId {

	public static final int BASE_ID = 0;

	public static final int RQF_PAY = AlixId.BASE_ID + 1;

	public static final int RQF_INSTALL_CHECK = AlixId.BASE_ID + 2;

}
