/*
 * Mutable holder for one purchase record, exposed through public fields.
 */
package com.melnetor.antibiotic.billing;

public class PurchaseRecord2 {
	public PurchaseState state;
	public String token;
	public String sku;
	public String receiptData;
	public long time;
	public String extra;

	/**
	 * The parameter named extra is stored in receiptData, and payload is stored in the field named
	 * extra.
	 */
	public PurchaseRecord2(PurchaseState state, String token, String sku,
			String extra, long time, String payload) {
		this.state = state;
		this.token = token;
		this.sku = sku;
		this.receiptData = extra;
		this.time = time;
		this.extra = payload;
	}
}
