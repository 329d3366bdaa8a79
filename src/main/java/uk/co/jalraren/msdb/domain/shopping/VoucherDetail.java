package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * A voucher; its type says what it gives, such as DISCOUNT_...
 */
public class VoucherDetail implements Serializable {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
