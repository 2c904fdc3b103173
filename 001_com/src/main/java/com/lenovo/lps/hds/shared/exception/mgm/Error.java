/*
 * Collects MgmErrorCode and LfsErrorCode constants, each reachable as Error.NAME.
 */
package com.lenovo.lps.hds.shared.exception.mgm;

import com.lenovo.lps.hds.shared.exception.lfs.LfsErrorCode;

public class Error implements MgmErrorCode, LfsErrorCode {

}
