package uk.co.jalraren.msdb.services.user;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

/**
 * Contract for user accounts, licences, loyalty points, publisher licences, referrals and
 * membership plans. Every operation can throw DatabaseException, so callers must handle storage
 * errors on reads as well as writes.
 */
public interface UserService
{
	/**
	 * Only this method declares NameAlreadyRegisteredException, so a taken username is reported as
	 * a separate checked exception rather than as a DatabaseException.
	 */
	public User register(String username,String password)
		throws NameAlreadyRegisteredException,DatabaseException;

	/**
	 * This overloads get(Long), so a bare null argument does not compile. Cast it or pass a typed
	 * variable to choose lookup by name or by id.
	 */
	public User get(String username) throws DatabaseException;

	public User get(Long id) throws DatabaseException;

	public User getByEmail(String email) throws DatabaseException;

	public User checkLoginCredentials(String username,String password)
		throws DatabaseException;

	public void save(User user) throws DatabaseException;

	public void delete(User user) throws DatabaseException;

	public void changePassword(User user,String newPassword)
		throws DatabaseException;

	/*
	 * Get the number of messages that the user has - private and public
	 */
	public String getMessages(User user) throws DatabaseException;
	
	/*
	 * Returns the number of unread messages for the user
	 */
	public int getUnreadMessageCount(User user) throws DatabaseException;	

	/**
	 * Returns an untyped List. searchCount takes the same criteria, so a caller can page through
	 * the results and show a total.
	 */
	public List search(UserSearchCriteria criteria) throws DatabaseException;

	public Integer searchCount(UserSearchCriteria criteria) throws DatabaseException;

	/**
	 * firstResult and maxResults page the results. simpleSearchCount with the same text gives the
	 * total needed to work out the number of pages.
	 */
	public List simpleSearch(String text,Integer firstResult,Integer maxResults) throws DatabaseException;

	public Integer simpleSearchCount(String text) throws DatabaseException;
	
	/**
	 * Get the list of licences for the specified user
	 * @param user
	 * @return List containing Licence objects. List may be empty if user has no
	 * licences. Return null if the supplied user is null
	 * @throws DatabaseException
	 */
	public List getLicences(User user) throws DatabaseException;
	
	/**
	 * Add a "free" licence to someone's list of licences. This will have no impact for the MovieDB and 
	 * Studio so should only be used for eg. achievements.
	 * @param licence
	 * @throws DatabaseException
	 */
	public void addLicence(Licence licence) throws DatabaseException;

	public void buyLicence(User user, String licenceName, int cost) throws DatabaseException;
	
	/**
	 * Add a list of new licences. Duplicate licences will be ignored, as stated by the
	 * constraint set on the database table.
	 * @param licences The list of licences to add
	 * @throws DatabaseException
	 */
	public void addLicences(List licences) throws DatabaseException;
	
	/**
	 * Returns the list of licences created between the two dates, inclusively.
	 * @param on The date from which to start
	 * @param until The end date
	 * @return The list of licences created whilst on this site during this period
	 * @throws DatabaseException
	 */
	public List getLicences(Date on,Date until) throws DatabaseException;
	
	/**
	 * Delete the specified licence. This is permanent - the licence will be removed
	 * from our records as well as being discarded by eg. Jalraren and future studios
	 * @param licence The licence to be deleted
	 * @throws DatabaseException
	 */
	public void deleteLicence(Licence licence) throws DatabaseException;

	/**
	 * Loyalty point operations take a user id rather than a User, so the caller need not load the
	 * user first.
	 */
	public int getPoints(Long userId) throws DatabaseException;
	
	public LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId, int points, String reason, Long reference) throws DatabaseException;
	
	public String moveLoyaltyPoints(Long userId, int points, String reason, Long reference) throws DatabaseException;
	
	public List getLoyaltyPointAwardHistory(Long userId) throws DatabaseException;
	
	public PublisherLicence getPublisherLicence(User user) throws DatabaseException;
	
	public void addPublisherLicence(PublisherLicence publisherLicence) throws DatabaseException;
	
	public void createPublisherLicence(User user, String name, String descrip, byte[] logo) throws DatabaseException;
	
	public void deletePublisherLicence(User user) throws DatabaseException;
	
	public void addFriendReferral(FriendReferral referral) throws DatabaseException;
	
	/**
	 * As with get, a literal null is ambiguous between the code and User overloads.
	 */
	public FriendReferral getFriendReferral(String code) throws DatabaseException;
	
	public FriendReferral getFriendReferral(User user) throws DatabaseException;
	
	public void saveFriendReferral(FriendReferral friendReferral) throws DatabaseException;

	public void addUserLoginRecord(UserLoginRecord userLoginRecord) throws DatabaseException;

	public void submitHardwareReport(User user, String processor, String graphicsCard, String operatingSystem, String memory) throws DatabaseException;
	
	public List getHardwareReports(Date on, Date until) throws DatabaseException;

	public void addLicenceGrantRevokeRecord(LicenceGrantRevokeRecord record) throws DatabaseException;

	public void saveLicence(Licence licence) throws DatabaseException;
	
	public int setActivePlan(Long userId,MembershipPlan plan) throws DatabaseException;
	
	public void setPlanExpires(Long userId,Date expires) throws DatabaseException;
	
	public boolean hasExpired(Long userId) throws DatabaseException;
	
	public boolean hadFreeContentPack(User user,ContentPack pack) throws DatabaseException;
		
}
