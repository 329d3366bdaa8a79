/*
 * Links a voucher id to a user id, with optional dates for when it was loaded and used to
 * purchase; ShoppingBasket.addVoucher builds one with both ids and saves it through the shopping
 * service. Equality looks only at userId and voucherId, not at id or the dates.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.Date;

public class VoucherUser implements Serializable {
	private Long id;

	private long userId;
	private String voucherId;
	private Date usedToPurchase;
	private Date loadedDate;

	public Long getId() {
		return id;
	}

	public Date getLoadedDate() {
		return loadedDate;
	}

	public void setLoadedDate(Date loadedDate) {
		this.loadedDate = loadedDate;
	}

	public Date getUsedToPurchase() {
		return usedToPurchase;
	}

	public void setUsedToPurchase(Date usedToPurchase) {
		this.usedToPurchase = usedToPurchase;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getVoucherId() {
		return voucherId;
	}

	/**
	 * Requires the exact same class, equal userId and voucherIds that are both null or equal; e.g.
	 * two records for user 4 and voucher "A" with different ids and dates are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		final VoucherUser other = (VoucherUser) obj;

		if (this.userId != other.userId) {
			return false;
		}
		if ((this.voucherId == null) ? (other.voucherId != null)
				: !this.voucherId.equals(other.voucherId))
			return false;

		return true;
	}

	/**
	 * A constant hash keeps any two equal objects on the same hash, whatever their fields hold.
	 */
	@Override
	public int hashCode() {
		return 7;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}
}
