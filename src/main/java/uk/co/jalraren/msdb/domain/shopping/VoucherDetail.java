package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * A voucher; its code is what a user loads (VoucherUser.voucherId), its type says what it gives,
 * such as DISCOUNT_...
 */
public class VoucherDetail implements Serializable {
	private Long id;
	private String code;
	private String type;
	private boolean active;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
