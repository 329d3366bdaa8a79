/*
 * Carries one mail record: sender and recipient ids, a subject, a sent date, a read flag held as a
 * String, and an optional linked User, all exposed through plain getters and setters.
 */
package uk.co.jalraren.msdb.domain.user;

import java.util.Date;

public class MailMessage
{
	private Long id;
	private User user;
	/**
	 * The sender and recipient are stored as bare ids, separate from the linked user object.
	 */
	private Long	fromUserId;
	private Long	toUserId;
	private String	mailSubject;
	private String	hasBeenRead;
	private Date	sentDate;
	
	public MailMessage()
	{
	}

	public Long getFromUserId()
	{
		return fromUserId;
	}

	public void setFromUserId( Long fromUserId )
	{
		this.fromUserId = fromUserId;
	}

	public String getHasBeenRead()
	{
		return hasBeenRead;
	}

	public void setHasBeenRead( String hasBeenRead )
	{
		this.hasBeenRead = hasBeenRead;
	}

	public String getMailSubject()
	{
		return mailSubject;
	}

	public void setMailSubject( String mailSubject )
	{
		this.mailSubject = mailSubject;
	}

	public Date getSentDate()
	{
		return sentDate;
	}

	public void setSentDate( Date sentDate )
	{
		this.sentDate = sentDate;
	}

	public Long getToUserId()
	{
		return toUserId;
	}

	public void setToUserId( Long toUserId )
	{
		this.toUserId = toUserId;
	}
	
	public User getUser()
	{
		return user;
	}
	
	public void setUser(User user)
	{
		this.user = user;
	}
	
	public Long getId()
	{
		return id;
	}
	
	/**
	 * Private, so callers outside this class cannot assign the id.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

}
