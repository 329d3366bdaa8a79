package uk.co.jalraren.msdb.services.user.hibernate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.CDDVDFulfillmentHolder;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.HardwareReport;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.MailMessage;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;

/**
 * UserService backed by Hibernate. Each method runs in its own transaction on the factory's
 * current session. A failure is rolled back, and a Hibernate one rethrown as DatabaseException.
 * Passwords are stored as a hex SHA-256 digest beside the name of its algorithm.
 */
public class UserServiceHibernate extends ServiceHibernate implements UserService {
	private static final String DIGEST_ALGORITHM = "SHA-256";

	/**
	 * Constructor
	 */
	public UserServiceHibernate() {
		super("service.hibernate.sessionFactory");
	}

	private void store(Object entity) throws DatabaseException {
		inTransaction(session -> session.save(entity));
	}

	private void update(Object entity) throws DatabaseException {
		inTransaction(session -> {
			session.update(entity);
			return null;
		});
	}

	private void remove(Object entity) throws DatabaseException {
		inTransaction(session -> {
			session.delete(entity);
			return null;
		});
	}

	private static String digest(String password, String algorithm) throws DatabaseException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new DatabaseException(e);
		}
	}

	private static void setPassword(User user, String password) throws DatabaseException {
		user.setPasswordDigest(digest(password, DIGEST_ALGORITHM));
		user.setPasswordDigestAlgorithm(DIGEST_ALGORITHM);
	}

	/**
	 * The first result of the criteria, or null.
	 */
	private static <T> T first(Criteria criteria) {
		return (T) criteria.setMaxResults(1).uniqueResult();
	}

	private static int count(Criteria criteria) {
		return ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue();
	}

	/**
	 * Orders the users by name and returns the page asked for; a null bound is not applied.
	 */
	private static List page(Criteria criteria, Integer firstResult, Integer maxResults) {
		criteria.addOrder(Order.asc("name"));
		if (firstResult != null) {
			criteria.setFirstResult(firstResult);
		}
		if (maxResults != null) {
			criteria.setMaxResults(maxResults);
		}
		return criteria.list();
	}

	private static Criteria byUser(Session session, Class type, User user) {
		return session.createCriteria(type).add(Restrictions.eq("user", user));
	}

	private static User byName(Session session, String username) {
		return first(session.createCriteria(User.class).add(Restrictions.eq("name", username)));
	}

	private static User loadUser(Session session, Long userId) throws DatabaseException {
		User user = session.get(User.class, userId);
		if (user == null) {
			throw new DatabaseException("No user with id " + userId);
		}
		return user;
	}

	@Override
	public User register(String username, String password) throws NameAlreadyRegisteredException, DatabaseException {
		User user = inTransaction(session -> {
			if (byName(session, username) != null) {
				return null;
			}
			User created = new User();
			created.setName(username);
			setPassword(created, password);
			session.save(created);
			return created;
		});
		if (user == null) {
			throw new NameAlreadyRegisteredException("The name " + username + " is already registered");
		}
		return user;
	}

	@Override
	public User get(String username) throws DatabaseException {
		return inTransaction(session -> byName(session, username));
	}

	@Override
	public User get(Long id) throws DatabaseException {
		return inTransaction(session -> session.get(User.class, id));
	}

	/**
	 * The first user with this email address, or null.
	 */
	@Override
	public User getByEmail(String email) throws DatabaseException {
		return inTransaction(session -> first(session.createCriteria(User.class).add(Restrictions.eq("email", email))));
	}

	/**
	 * The user with this name when the password's digest matches the stored one, else null.
	 */
	@Override
	public User checkLoginCredentials(String username, String password) throws DatabaseException {
		return inTransaction(session -> {
			User user = byName(session, username);
			return user != null && digest(password, user.getPasswordDigestAlgorithm()).equals(user.getPasswordDigest()) ? user : null;
		});
	}

	@Override
	public void save(User user) throws DatabaseException {
		update(user);
	}

	@Override
	public void delete(User user) throws DatabaseException {
		remove(user);
	}

	/**
	 * Stores the new password's digest on the user and saves the user.
	 */
	@Override
	public void changePassword(User user, String newPassword) throws DatabaseException {
		setPassword(user, newPassword);
		save(user);
	}

	/**
	 * The number of messages in the user's mailbox, as text.
	 */
	@Override
	public String getMessages(User user) throws DatabaseException {
		return inTransaction(session -> String.valueOf(count(byUser(session, MailMessage.class, user))));
	}

	/**
	 * Unread messages are those whose hasBeenRead is "0", as the community site's mailbox marks them.
	 */
	@Override
	public int getUnreadMessageCount(User user) throws DatabaseException {
		return inTransaction(session -> count(byUser(session, MailMessage.class, user).add(Restrictions.eq("hasBeenRead", "0"))));
	}

	private static Criteria matching(Session session, UserSearchCriteria criteria) {
		Criteria users = session.createCriteria(User.class);
		if (criteria.getName() != null) {
			users.add(Restrictions.like("name", criteria.getName(), MatchMode.ANYWHERE));
		}
		if (criteria.getEmail() != null) {
			users.add(Restrictions.like("email", criteria.getEmail(), MatchMode.ANYWHERE));
		}
		return users;
	}

	@Override
	public List search(UserSearchCriteria criteria) throws DatabaseException {
		return inTransaction(session -> page(matching(session, criteria), criteria.getFirstResult(), criteria.getMaxResults()));
	}

	@Override
	public Integer searchCount(UserSearchCriteria criteria) throws DatabaseException {
		return inTransaction(session -> count(matching(session, criteria)));
	}

	/**
	 * Users whose name or email contains the text.
	 */
	private static Criteria matching(Session session, String text) {
		return session.createCriteria(User.class).add(Restrictions.or(
				Restrictions.like("name", text, MatchMode.ANYWHERE), Restrictions.like("email", text, MatchMode.ANYWHERE)));
	}

	@Override
	public List simpleSearch(String text, Integer firstResult, Integer maxResults) throws DatabaseException {
		return inTransaction(session -> page(matching(session, text), firstResult, maxResults));
	}

	@Override
	public Integer simpleSearchCount(String text) throws DatabaseException {
		return inTransaction(session -> count(matching(session, text)));
	}

	@Override
	public List getLicences(User user) throws DatabaseException {
		if (user == null) {
			return null;
		}
		return inTransaction(session -> byUser(session, Licence.class, user).addOrder(Order.asc("created")).list());
	}

	/**
	 * Stamps the licence with the time it was created here and stores it.
	 */
	@Override
	public void addLicence(Licence licence) throws DatabaseException {
		inTransaction(session -> {
			licence.setCreated(new Date());
			session.save(licence);
			return null;
		});
	}

	/**
	 * The licence costs the user that many loyalty points; too few points give DatabaseException.
	 */
	@Override
	public void buyLicence(User user, String licenceName, int cost) throws DatabaseException {
		User buyer = inTransaction(session -> {
			User stored = loadUser(session, user.getId());
			if (stored.getLoyaltyPoints() < cost) {
				throw new DatabaseException(stored.getName() + " has too few loyalty points for " + licenceName);
			}
			stored.setLoyaltyPoints(stored.getLoyaltyPoints() - cost);
			Licence licence = new Licence();
			licence.setUser(stored);
			licence.setName(licenceName);
			licence.setCost(cost);
			licence.setCreated(new Date());
			session.save(licence);
			return stored;
		});
		user.setLoyaltyPoints(buyer.getLoyaltyPoints());
	}

	/**
	 * A licence whose user already has one of the same name is skipped.
	 */
	@Override
	public void addLicences(List licences) throws DatabaseException {
		inTransaction(session -> {
			for (Iterator iterator = licences.iterator(); iterator.hasNext();) {
				Licence licence = (Licence) iterator.next();
				if (count(byUser(session, Licence.class, licence.getUser()).add(Restrictions.eq("name", licence.getName()))) == 0) {
					licence.setCreated(new Date());
					session.save(licence);
				}
			}
			return null;
		});
	}

	@Override
	public List getLicences(Date on, Date until) throws DatabaseException {
		return inTransaction(session -> session.createCriteria(Licence.class).add(Restrictions.between("created", on, until)).addOrder(Order.asc("created")).list());
	}

	@Override
	public void deleteLicence(Licence licence) throws DatabaseException {
		remove(licence);
	}

	@Override
	public void saveLicence(Licence licence) throws DatabaseException {
		update(licence);
	}

	/**
	 * A licence that starts after now is pending: the first of them to start, or null.
	 */
	private static Licence firstPending(Session session, User user) {
		return first(byUser(session, Licence.class, user).add(Restrictions.gt("startDate", new Date())).addOrder(Order.asc("startDate")));
	}

	public boolean hasPendingLicences(User user) throws DatabaseException {
		return inTransaction(session -> firstPending(session, user) != null);
	}

	/**
	 * The name of the user's first pending licence, or "" when none is pending.
	 */
	public String getPendingLicenceFlavour(User user) throws DatabaseException {
		return inTransaction(session -> {
			Licence pending = firstPending(session, user);
			return pending == null ? "" : pending.getName();
		});
	}

	/**
	 * The start date (yyyy-MM-dd) of the user's first pending licence, or "" when none is pending.
	 */
	public String getPendingLicenceDate(User user) throws DatabaseException {
		return inTransaction(session -> {
			Licence pending = firstPending(session, user);
			return pending == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(pending.getStartDate());
		});
	}

	/**
	 * The name of the user's newest licence that is not pending, or "" when there is none. A
	 * storage failure is thrown unchecked.
	 */
	public String getCurrentBundleFlavour(User user) {
		try {
			return inTransaction(session -> {
				Licence current = first(byUser(session, Licence.class, user)
						.add(Restrictions.or(Restrictions.isNull("startDate"), Restrictions.le("startDate", new Date())))
						.addOrder(Order.desc("created")));
				return current == null ? "" : current.getName();
			});
		} catch (DatabaseException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int getPoints(Long userId) throws DatabaseException {
		return inTransaction(session -> loadUser(session, userId).getLoyaltyPoints());
	}

	private static LoyaltyPointAwardRecord award(Session session, Long userId, int points, String reason, Long reference) throws DatabaseException {
		User user = loadUser(session, userId);
		user.setLoyaltyPoints(user.getLoyaltyPoints() + points);
		LoyaltyPointAwardRecord record = new LoyaltyPointAwardRecord(userId, points, reason, reference);
		session.save(record);
		return record;
	}

	/**
	 * Adds the points to the user's and records the award; reference is the awarding user's id.
	 */
	@Override
	public LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId, int points, String reason, Long reference) throws DatabaseException {
		return inTransaction(session -> award(session, userId, points, reason, reference));
	}

	/**
	 * Moves the points from the user with id reference to the user, recording both; returns null
	 * when moved, or why not when reference has too few points.
	 */
	@Override
	public String moveLoyaltyPoints(Long userId, int points, String reason, Long reference) throws DatabaseException {
		return inTransaction(session -> {
			if (loadUser(session, reference).getLoyaltyPoints() < points) {
				return "Too few loyalty points to move " + points;
			}
			award(session, reference, -points, reason, userId);
			award(session, userId, points, reason, reference);
			return null;
		});
	}

	/**
	 * The user's award records, oldest first.
	 */
	@Override
	public List getLoyaltyPointAwardHistory(Long userId) throws DatabaseException {
		return inTransaction(session -> session.createCriteria(LoyaltyPointAwardRecord.class).add(Restrictions.eq("userId", userId))
				.addOrder(Order.asc("awardDate")).addOrder(Order.asc("id")).list());
	}

	@Override
	public PublisherLicence getPublisherLicence(User user) throws DatabaseException {
		return inTransaction(session -> first(byUser(session, PublisherLicence.class, user)));
	}

	@Override
	public void addPublisherLicence(PublisherLicence publisherLicence) throws DatabaseException {
		store(publisherLicence);
	}

	@Override
	public void createPublisherLicence(User user, String name, String descrip, byte[] logo) throws DatabaseException {
		addPublisherLicence(new PublisherLicence(user, name, descrip, logo));
	}

	@Override
	public void deletePublisherLicence(User user) throws DatabaseException {
		inTransaction(session -> session.createQuery("delete from PublisherLicence where user = :user").setParameter("user", user).executeUpdate());
	}

	@Override
	public void addFriendReferral(FriendReferral referral) throws DatabaseException {
		store(referral);
	}

	@Override
	public FriendReferral getFriendReferral(String code) throws DatabaseException {
		return inTransaction(session -> first(session.createCriteria(FriendReferral.class).add(Restrictions.eq("code", code))));
	}

	/**
	 * The referral the user joined with, or null.
	 */
	@Override
	public FriendReferral getFriendReferral(User user) throws DatabaseException {
		return inTransaction(session -> first(session.createCriteria(FriendReferral.class).add(Restrictions.eq("referee", user))));
	}

	@Override
	public void saveFriendReferral(FriendReferral friendReferral) throws DatabaseException {
		update(friendReferral);
	}

	@Override
	public void addUserLoginRecord(UserLoginRecord userLoginRecord) throws DatabaseException {
		store(userLoginRecord);
	}

	@Override
	public void submitHardwareReport(User user, String processor, String graphicsCard, String operatingSystem, String memory) throws DatabaseException {
		store(new HardwareReport(user, processor, graphicsCard, operatingSystem, memory));
	}

	@Override
	public List getHardwareReports(Date on, Date until) throws DatabaseException {
		return inTransaction(session -> session.createCriteria(HardwareReport.class).add(Restrictions.between("reportDate", on, until)).addOrder(Order.asc("reportDate")).list());
	}

	@Override
	public void addLicenceGrantRevokeRecord(LicenceGrantRevokeRecord record) throws DatabaseException {
		store(record);
	}

	/**
	 * Returns the number of users updated: 1, or 0 for an unknown id.
	 */
	@Override
	public int setActivePlan(Long userId, MembershipPlan plan) throws DatabaseException {
		return inTransaction(session -> session.createQuery("update User set activePlan = :plan where id = :id")
				.setParameter("plan", plan.getId().intValue()).setParameter("id", userId).executeUpdate());
	}

	@Override
	public void setPlanExpires(Long userId, Date expires) throws DatabaseException {
		inTransaction(session -> session.createQuery("update User set expiresDate = :expiresDate, expiresTime = :expiresTime where id = :id")
				.setParameter("expiresDate", expires).setParameter("expiresTime", expires).setParameter("id", userId).executeUpdate());
	}

	/**
	 * True once the user's plan expiry time has passed; a plan with no expiry never expires.
	 */
	@Override
	public boolean hasExpired(Long userId) throws DatabaseException {
		return inTransaction(session -> {
			Date expires = loadUser(session, userId).getExpiresTime();
			return expires != null && expires.before(new Date());
		});
	}

	/**
	 * Whether the user has a licence to the pack's product id that cost nothing.
	 */
	@Override
	public boolean hadFreeContentPack(User user, ContentPack pack) throws DatabaseException {
		return inTransaction(session -> count(byUser(session, Licence.class, user)
				.add(Restrictions.eq("name", pack.getProductId())).add(Restrictions.eq("cost", 0))) > 0);
	}

	/**
	 * The user's CD/DVD box; a user with none gives DatabaseException.
	 */
	public CDDVDFulfillmentHolder getCDBox(User user) throws DatabaseException {
		CDDVDFulfillmentHolder box = inTransaction(session -> first(byUser(session, CDDVDFulfillmentHolder.class, user)));
		if (box == null) {
			throw new DatabaseException("No CD/DVD box for " + user.getName());
		}
		return box;
	}
}
