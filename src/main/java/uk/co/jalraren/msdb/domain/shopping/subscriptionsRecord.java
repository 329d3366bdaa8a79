/*
 * Records a user's subscription to a bundle with payment, reminder, reference and active-state
 * fields, and derives day counts from its created and canceled dates. created defaults to the time
 * the object is built, and cancel() stamps canceled with the current time and sets active to 2.
 * Both day counts divide the millisecond gap by 86,400,000 and truncate, so partial days are
 * dropped.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class subscriptionsRecord implements Serializable  {
	private Long id;

	public String getPayerId() {
		return payerId;
	}

	public void setPayerId(String payerId) {
		this.payerId = payerId;
	}

	public Long getBundleId() {
		return bundleId;
	}

	public void setBundleId(Long bundleId) {
		this.bundleId = bundleId;
	}

	public Date getLastPaid() {
		return lastPaid;
	}

	public void setLastPaid(Date lastPaid) {
		this.lastPaid = lastPaid;
	}

	public String getReminderSent() {
		return reminderSent;
	}

	public void setReminderSent(String reminderSent) {
		this.reminderSent = reminderSent;
	}

	public Date getCanceled() {
		return canceled;
	}

	/**
	 * Returns -1 unless cancelled; created on day 1 at 10:00 and cancelled on day 3 at 09:00 is 47
	 * hours apart, giving 1.
	 */
	public int getDaysBeforeCancelled() {
		if (!this.isCancelled()) {return -1;}
		Calendar started=Calendar.getInstance();
		started.setTime(getCreated());
		
		Calendar finished=Calendar.getInstance();
		finished.setTime(getCanceled());
		
		long diff=finished.getTimeInMillis()-started.getTimeInMillis();
		long diffDays=diff/(24*60*60*1000);
		
		return (int)diffDays;
	}
/**
 * Counts whole days from created to now, or to the cancel date once cancelled, so it stops growing
 * after cancellation.
 */
public int getAge() {
		
		Calendar started=Calendar.getInstance();
		started.setTime(getCreated());
		
		Calendar finished=Calendar.getInstance();
		if (this.isCancelled()) {
		finished.setTime(getCanceled());
		}
		long diff=finished.getTimeInMillis()-started.getTimeInMillis();
		long diffDays=diff/(24*60*60*1000);
		
		return (int)diffDays;
	}
	public void setCanceled(Date canceled) {
		this.canceled = canceled;
	}

	/**
	 * A canceled date that is null or not strictly before now counts as not cancelled.
	 */
	public boolean isCancelled() {
		return(canceled!=null && canceled.before(new Date()));
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	private Long userID;
	private int subType;
	private Long bundleId;
	/**
	 * Set when the object is built, so a record has a start date even if setCreated is never
	 * called.
	 */
	private Date created=new Date();
	private Date lastPaid;
	private Date canceled;
	public void cancel() {
		canceled=new Date();
		this.active=2;
		
	}

	private String payerId;
	private String reminderSent;
	private String zRef;
	private int active;

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}


	public String getzRef() {
		return zRef;
	}

	public void setzRef(String zRef) {
		this.zRef = zRef;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}


	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}
}
