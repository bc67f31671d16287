package com.cytavel.allpay.web.permission;

/**
 * Permission request fail reason
 */
public class ReasonCode {
	/**
	 * denied permissions
	 */
	public static final int FAILED_REASON_PERMISSION_DENIED = 1;

	/**
	 * other reason
	 */
	public static final int FAILED_REASON_OTHER = -1;
}
