/*
 * Records one visitor with a primitive id, affiliate and referrer strings, and a boxed user id
 * that, unlike the visitor id, can be null.
 */
package uk.co.jalraren.msdb.domain.user;

public class Visitor
{
	private long id;
	private String affiliate;
	private String referrer;
	private Long userid;

	public long getId()
	{
		return id;
	}
	public void setId( long id )
	{
		this.id = id;
	}
	public String getAffiliate()
	{
		return affiliate;
	}
	public void setAffiliate( String affiliate )
	{
		this.affiliate = affiliate;
	}
	public String getReferrer()
	{
		return referrer;
	}
	public void setReferrer( String referrer )
	{
		this.referrer = referrer;
	}
	public Long getUserid()
	{
		return userid;
	}
	public void setUserid( Long userid )
	{
		this.userid = userid;
	}
}
