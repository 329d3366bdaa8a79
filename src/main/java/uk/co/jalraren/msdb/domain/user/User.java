/*
 * Holds an account's persisted name, password digest, plan and expiry data, plus transient
 * profile, session and signed-object state that Java serialization skips. System tags live in one
 * comma-separated string, which the tag methods split and rebuild. Subscription status is worked
 * out from activePlan and expiresDate at call time. initForClient masks the digest and derives the
 * trial and keep-login flags from the plan. Equality and hashing use the name alone.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;

public class User
	implements
		Serializable
{
	// persisted fields
	private Long id;
	private String name;
	
	/**
	 * Kept alongside the name of the algorithm that produced it; initForClient overwrites it with
	 * a fixed string.
	 */
	private String passwordDigest;
	private String passwordDigestAlgorithm;
	private String systemTags;
	private int loyaltyPoints;
	private int activePlan;
	/**
	 * expiresDate drives isSubscriber, while expiresTime is only stored and returned here.
	 */
	private Date expiresDate;
	private Date expiresTime;
	/**
	 * trial and keepLogin are set by initForClient from activePlan and have no setters.
	 */
	private boolean trial;
	private boolean keepLogin;

	
	// signed object data
	private transient String xml;
	/**
	 * xml and sig are set together by setSignedObject and, being transient, are not serialized.
	 */
	private transient byte[] sig;


	public User()
	{
	}

	// transient fields
	private transient String nickname;
	private transient boolean blocked;
	private transient String email;
	private transient boolean emailConfirmed;
	private transient Date registrationDate;
	private transient int pageViewCount;
	private transient UserStatus status;
	private transient Date lastActiveDate;
	private transient UserProfile profile;
	private transient boolean autoLogin;
	@SuppressWarnings("unused")
	private transient Long acceptedEulaId;
	@SuppressWarnings("unused")
	private transient Date acceptedEulaDate;
	@SuppressWarnings("unused")
	private transient boolean subscribedToNewsletter;
	@SuppressWarnings("unused")
	private transient boolean subscribedToMarketing;
	@SuppressWarnings("unused")
	private transient boolean registeredAsDirector;
	private transient byte[] publisherKey;
	@SuppressWarnings("unused")
	private transient boolean confirmedOver14;
	@SuppressWarnings("unused")
	private transient String registrationPromoCode;
	

	public Date getRegistrationDate()
	{
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate)
	{
		this.registrationDate = registrationDate;
	}

	public Date getLastActiveDate()
	{
		return lastActiveDate;
	}

	public void setLastActiveDate(Date lastActiveDate)
	{
		this.lastActiveDate = lastActiveDate;
	}


	public Long getId()
	{
		return id;
	}

	private void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return getName();
	}


	/**
	 * @return the passwordDigest
	 */
	public String getPasswordDigest()
	{
		return passwordDigest;
	}

	/**
	 * @param passwordDigest the passwordDigest to set
	 */
	public void setPasswordDigest(String passwordDigest)
	{
		this.passwordDigest = passwordDigest;
	}

	/**
	 * @return the passwordDigestAlgorithm
	 */
	public String getPasswordDigestAlgorithm()
	{
		return passwordDigestAlgorithm;
	}

	/**
	 * @param passwordDigestAlgorithm the passwordDigestAlgorithm to set
	 */
	public void setPasswordDigestAlgorithm(String passwordDigestAlgorithm)
	{
		this.passwordDigestAlgorithm = passwordDigestAlgorithm;
	}

	public String getSystemTags()
	{
		return systemTags;
	}

	public void setSystemTags(String systemTags)
	{
		this.systemTags = systemTags;
	}

	/**
	 * Appends without checking for duplicates, so adding "a" twice gives "a,a"; a null or empty
	 * list becomes just the new tag.
	 */
	public void addSystemTag(String systemTag)
	{
		if (systemTags == null)
		{
			systemTags = "";
		}

		if (systemTags.length() == 0)
		{
			systemTags = systemTag;
		}
		else
		{
			systemTags += "," + systemTag;
		}
	}

	public void removeSystemTag(String systemTag)
	{
		// Blanks every entry equal to the tag, then rebuilds the string from the remaining entries
		// through addSystemTag; removing "b" from "a,b,b" leaves "a".
		String[] array = getSystemTagArray();
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].equals(systemTag))
			{
				array[i] = null;
			}
		}

		systemTags = "";
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] != null)
			{
				addSystemTag(array[i]);
			}
		}
	}

	public boolean isSystemTagged(String systemTag)
	{
		String[] array = getSystemTagArray();
		for (int i = 0; i < array.length; i++)
		{
			// Matches whole entries only, so "ad" is not found in "admin,user".
			if (array[i].equals(systemTag))
			{
				return true;
			}
		}
		return false;
	}


	public String[] getSystemTagArray()
	{
		// A null tag string gives an empty array; a non-null string is split into its
		// comma-separated entries.
		String[] array = new String[0];
		if (systemTags != null)
		{
			array = systemTags.split(",");
		}
		return array;
	}


	public int getLoyaltyPoints()
	{
		return loyaltyPoints;
	}

	public int getActivePlan()
	{
		return activePlan;
	}

	public void setActivePlan(int activePlan)
	{
		this.activePlan = activePlan;
	}


	public void setExpiresTime(Date expires)
	{
		this.expiresTime = expires;
	}

	public void setExpiresDate(Date expires)
	{
		this.expiresDate = expires;
	}

	public Date getExpiresDate()
	{
		return expiresDate;
	}

	public Date getExpiresTime()
	{
		return expiresTime;
	}


	public String getEmail()
	{
		return email;
	}


	public boolean isSubscriber()
	{
		Calendar yesterday = Calendar.getInstance();
		// An expiry later than this same moment one day ago still counts, so a plan whose
		// expiresDate passed 12 hours ago is still subscribed, while plan 0 never is.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return getActivePlan() != 0
				&& (
						this.expiresDate == null
						|| expiresDate.after(yesterday.getTime())
					);
	}

	public void setLoyaltyPoints(int loyaltyPoints)
	{
		// Negative values are clamped, so -5 stores 0.
		if (loyaltyPoints >= 0)
		{
			this.loyaltyPoints = loyaltyPoints;
		}
		else
		{
			this.loyaltyPoints = 0;
		}
	}


	public String getSignedObjectXML()
	{
		return this.xml;
	}

	public byte[] getSignedObjectSig()
	{
		return this.sig;
	}

	public void setSignedObject(String xml, byte[] sig)
	{
		this.xml = xml;
		this.sig = sig;
	}


	public boolean isTrial()
	{
		return trial;
	}


	public boolean isKeepLogin()
	{
		return keepLogin;
	}

	// Masks the password digest and derives the plan flags for the client
	public void initForClient()
	{
		// Replaces the digest with a fixed string so the real digest is no longer carried in this
		// object.
		this.passwordDigest = "dummy";
		this.trial = MembershipPlan.isTrial(this.activePlan);
		this.keepLogin = MembershipPlan.keepLogin(this.activePlan);
	}

	@Override
	public boolean equals(Object compare)
	{
		if (this == compare)
		{
			return true;
		}
		else
		{
			// Requires an exact class match, so a subclass instance never equals a User; the other
			// user's name is the receiver of equals and so must be non-null.
			if (compare != null && compare.getClass() == this.getClass())
			{
				User compareUser = (User)compare;
				return compareUser.name.equals(this.name);

			}
			else
			{
				return false;
			}
		}

	}

	@Override
	public int hashCode()
	{
		// Hashes the name only, which keeps it consistent with equals.
		return this.getName().hashCode();
	}


	public void setEmail(String email)
	{
		this.email = email;
	}

}
