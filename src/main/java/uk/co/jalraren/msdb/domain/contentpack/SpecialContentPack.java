/*
 * Plain data holder for a special pack entry: an id, a numeric pack id, a type string, an active
 * flag, and launch and close dates. All values are read and written through getters and setters
 * with no checks.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.util.Date;
import java.util.logging.Logger;

public class SpecialContentPack {
	
	private final Logger LOGGER = Logger.getLogger(SpecialContentPack.class.getName());
	private Long id;
	
	private int packId;
	
	private String type;
	
	private boolean active;
	
	private Date launchedDate;
	
	private Date closedDate;
	
	public boolean isActive() {
		return active;
	}

	public Date getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(Date closedDate) {
		this.closedDate = closedDate;
	}

	public Date getLaunchedDate() {
		return launchedDate;
	}

	public void setLaunchedDate(Date launchedDate) {
		this.launchedDate = launchedDate;
	}

	/**
	 * getPackid/setPackid and getPackId/setPackId read and write the same packId field, so either
	 * spelling sees changes made through the other.
	 */
	public int getPackid() {
		return packId;
	}

	public void setPackid(int packid) {
		this.packId = packid;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getPackId() {
		return packId;
	}

	public void setPackId(int packid) {
		this.packId = packid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
}
