/*
 * Only logs the calling method; it keeps no state.
 */
package com.lenovo.payplussdk.util;

import com.lenovo.payplussdk.core.Logger;

/**
 * Marks the start of a launched payment flow.
 */
public final class PayFlow {

	public static void prepare() {
		Logger.trace();
	}
}
