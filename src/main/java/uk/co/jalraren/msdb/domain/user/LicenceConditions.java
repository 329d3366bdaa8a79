/*
 * Models a licence window with an optional start date and an expiry date, built through static
 * factories that add a calendar duration to the current time. The constructor moves any expiry it
 * is given forward by one day, so every factory that returns a licence ends one day after the date
 * it computes. hasExpired, both isActive variants and toString all compare against the current
 * clock at the moment they are called.
 */
package uk.co.jalraren.msdb.domain.user;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenceConditions
{
	private Date expiryDate;
	private Date startDate;

	/**
	 * Pairs a Calendar field constant with an amount; create hands both straight to Calendar.add,
	 * so the field must be one that Calendar accepts.
	 */
	public static class Duration
	{
		int field;
		int amount;
		
		public Duration(int field, int amount)
		{
			this.field = field;
			this.amount = amount;
		}
	}
	
	public enum Condition
	{
		SUBSCRIBER_ONLY
	}

	
	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	private Condition condition = null;

	/**
	 * Stores the given date plus one day; for example, createDay(7) computes now plus 7 days, and
	 * this constructor turns that into 8.
	 */
	public LicenceConditions(Date expiryDate)
	{
		super();
		Calendar toAdd = Calendar.getInstance();
		toAdd.setTime(expiryDate);
		toAdd.add(Calendar.DAY_OF_YEAR, 1); //add a day
		this.expiryDate = toAdd.getTime();
	}

	public Date getExpiryDate()
	{
		return expiryDate;
	}

	public boolean hasExpired()
	{
		// A null expiry means the licence never expires, so this returns false.
		return expiryDate != null ? new Date().after(expiryDate) : false;
	}

	public boolean isActive()
	{
		return !hasExpired();
	}

	public boolean isActive(boolean incCreated)
	{
		Calendar today = Calendar.getInstance();
		if (incCreated)
		{
			// With incCreated, a null start date counts as inactive, and the start must lie
			// strictly before now.
			return !hasExpired() && startDate != null && today.getTime().after(startDate);
		}
		else
		{
			return !hasExpired();
		}
	}


	public Condition getCondition()
	{
		return condition;
	}

	@Override
	public String toString()
	{
		if (expiryDate == null)
		{
			return "Never";
		}
		
		// Each unit is rounded to the nearest whole number: 5400 seconds left falls under a day
		// and gives round(1.5) = "2 hrs", while 150 seconds gives "3 mins".
		long remaining = expiryDate.getTime() - System.currentTimeMillis();
		
		if (remaining <= 0)
		{
			return "Expired";
		}
		else
		{
			long secs = remaining / 1000l;
			if (secs < 60)
			{
				return "<1 min";
			}
			
			if (secs < 3600)
			{
				return (int) Math.round(secs/60d) + " mins";
			}
			
			if (secs < 24*3600)
			{
				return (int) Math.round(secs/3600d) + " hrs";
			}
			
			// Days are rounded as well, so 36 hours left shows as "2+ days".
			return (int) Math.round(secs/(24d * 3600d)) + "+ days";
		}
	}

	
	public static LicenceConditions create(Duration duration)
	{
		// A null duration yields null rather than a licence.
		if (duration == null)
		{
			return null;
		}
		
		Calendar cal = new GregorianCalendar();
		
		cal.add(duration.field, duration.amount);
		return new LicenceConditions(cal.getTime());
	}
	

	public static LicenceConditions createDay(int num)
	{
		return LicenceConditions.create(new Duration(Calendar.DAY_OF_YEAR, num));
	}

	public static LicenceConditions createMonth(int num)
	{
		return LicenceConditions.create(new Duration(Calendar.MONTH, num));
	}
	
	public static LicenceConditions createQuarter(int num)
	{
		return LicenceConditions.create(new Duration(Calendar.MONTH, num * 3));
	}

	/**
	 * Years and quarters are added as 12 and 3 calendar months.
	 */
	public static LicenceConditions createYear(int num)
	{
		return LicenceConditions.create(new Duration(Calendar.MONTH, num * 12));
	}
	
	public static LicenceConditions combine(LicenceConditions a, LicenceConditions b)
	{
		if (a == null || b == null)
		{
			return null;
		}
		
		Date combinedExpiry = null;
		if (a.getExpiryDate() != null && b.getExpiryDate() != null)
		{
			// Adds up the time left on each licence, and an already expired one counts as zero; 3
			// days left plus an expired licence gives now plus 3 days, which the constructor then
			// makes 4.
			long now = System.currentTimeMillis();
			long remainingA = Math.max(0, a.getExpiryDate().getTime() - now);
			long remainingB = Math.max(0, b.getExpiryDate().getTime() - now);
			combinedExpiry = new Date(now + remainingA + remainingB);
		}
		
		return new LicenceConditions(combinedExpiry);
	}

}
