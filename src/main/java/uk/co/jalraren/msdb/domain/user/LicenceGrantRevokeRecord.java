package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence granted to (granted true) or revoked from (false) a user, and when.
 */
public class LicenceGrantRevokeRecord implements Serializable {
	private Long id;
	private User user;
	private String licenceName;
	private boolean granted;
	private Date recordDate;

	public LicenceGrantRevokeRecord() {
	}

	public LicenceGrantRevokeRecord(User user, String licenceName, boolean granted, Date recordDate) {
		this.user = user;
		this.licenceName = licenceName;
		this.granted = granted;
		this.recordDate = recordDate;
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}
}
