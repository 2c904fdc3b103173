/*
 * Enum of the platform's product codes, each sent as the constant's own name.
 */
package com.lenovo.payplussdk.api;

/**
 * Product codes of the payment platform: Alipay and WeChat by mobile web page (MB), by scanned
 * code or client (SC), their key-account (DK) variants, and prepaid phone cards (SZF).
 */
public enum ProductCode {
	ALI_MB, ALI_SC, ALI_DK_MB, ALI_DK_SC, WX_MB, WX_SC, WX_DK_MB, WX_DK_SC, SZF;

	/**
	 * The product code as sent to the platform.
	 */
	public String getType() {
		// name() ties the wire value to the identifier, so renaming ALI_SC would change what is
		// sent.
		return name();
	}
}
