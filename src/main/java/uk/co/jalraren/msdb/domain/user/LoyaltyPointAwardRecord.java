package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * Loyalty points given to (or, when negative, taken from) a user, why, and by whom.
 */
public class LoyaltyPointAwardRecord implements Serializable {
	private Long id;
	private Long userId;
	private int points;
	private String reason;
	private Long reference;
	private Date awardDate;

	public LoyaltyPointAwardRecord() {
	}

	public LoyaltyPointAwardRecord(Long userId, int points, String reason, Long reference) {
		this.userId = userId;
		this.points = points;
		this.reason = reason;
		this.reference = reference;
		this.awardDate = new Date();
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public int getPoints() {
		return points;
	}
}
