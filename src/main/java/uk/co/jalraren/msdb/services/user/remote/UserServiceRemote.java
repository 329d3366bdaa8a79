/*
 * Client-side user service that forwards each operation to a remote servlet over HTTP instead of
 * touching a database. Each public method builds an Object array holding an operation name and its
 * arguments, and hands it to doRemoteCall. doRemoteCall serializes the array to XML with XStream,
 * POSTs it, and turns the reply back into an object. The caller then sorts that object: a received
 * or locally built DatabaseException is rethrown, an object of the expected type is cast and
 * returned, null gives null (or a plain return for void methods), and any other type becomes a new
 * DatabaseException naming the class. No state is kept between calls, because the XStream instance
 * and the connection are created per call.
 */
package uk.co.jalraren.msdb.services.user.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * 
 * @see uk.co.jalraren.msdb.services.user.UserService
 */
public class UserServiceRemote implements UserService {
	/**
	 * Fallback servlet address, used when the property user.service.remote.servletUrl is not set;
	 * doRemoteCall looks the property up on every call.
	 */
	private static final String DEFAULT_REMOTE_SERVLET_URL = "https://www.filmstudio.example/MSDB/UserServiceRemoteServlet";
	/**
	 * Connect timeout in milliseconds, so 5000 is five seconds; the property
	 * user.service.remote.connectTimeout overrides it.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
	/**
	 * Read timeout in milliseconds for waiting on the servlet's reply; the property
	 * user.service.remote.readTimeout overrides it.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 5000;

	@Override
	public int setActivePlan(Long userId, MembershipPlan membershipPlan)
			throws DatabaseException {
		// Nothing is sent over the network, and callers always receive -1.
		return -1; // not done by the remote service
	}
	
	/**
	 * Nothing is sent over the network, so the expiry date passed in is ignored.
	 */
	@Override
	public void setPlanExpires(Long userId, Date expires)
			throws DatabaseException {
		// not done by the remote service
	}
	
	/**
	 * The servlet reports a taken name by returning the exception object itself as the reply. That
	 * reply is tested first so it reaches the caller as NameAlreadyRegisteredException and not
	 * through the general DatabaseException branch.
	 */
	public User register(String name, String passwordPlain)
			throws NameAlreadyRegisteredException, DatabaseException {
		User user = null;
		// The operation name is always element 0, followed by the arguments in the order the
		// servlet reads them.
		Object[] args = { "register", name, passwordPlain };
		// doRemoteCall returns URL and I/O failures as a DatabaseException value rather than
		// throwing, so the instanceof chain below handles transport errors and server errors
		// alike.
		Object response = doRemoteCall(args);
		if (response == null) {
			user = null;
		} else if (response instanceof NameAlreadyRegisteredException) {
			throw (NameAlreadyRegisteredException) response;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof User) {
			user = (User) response;
		} else {
			// Reached when the client and servlet disagree about the reply type; the class name in
			// the message shows what actually came back.
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return user;
	}

	/**
	 * The overloads get(String) and get(Long) send different operation names, getByName and
	 * getById, so the servlet can tell them apart from the name alone.
	 */
	public User get(String name) throws DatabaseException {
		User user = null;
		Object[] args = { "getByName", name };
		Object response = doRemoteCall(args);
		if (response == null) {
			user = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof User) {
			user = (User) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return user;
	}

	/**
	 * Same reply handling as get(String), but the operation name getById marks the argument as a
	 * numeric id.
	 */
	public User get(Long id) throws DatabaseException {
		User user = null;
		Object[] args = { "getById", id };
		Object response = doRemoteCall(args);
		if (response == null) {
			user = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof User) {
			user = (User) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return user;
	}

	/**
	 * A null reply means no user matched the address and is returned as null, not treated as an
	 * error.
	 */
	public User getByEmail(String email) throws DatabaseException {
		User user = null;
		Object[] args = { "getByEmail", email };
		Object response = doRemoteCall(args);
		if (response == null) {
			user = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof User) {
			user = (User) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return user;
	}

	/**
	 * Note : the returned user object carries the signed XML and its
	 * signature
	 * 
	 * @see uk.co.jalraren.msdb.services.user.UserService#checkLoginCredentials(java.lang.String,
	 *      java.lang.String)
	 */
	public User checkLoginCredentials(String name, String passwordPlain)
			throws DatabaseException {
		User user = null;
		Object[] args = { "checkLoginCredentials", name, passwordPlain };
		// Uses the signed reply format. The reply is read as a length-prefixed signature followed
		// by XML, and a returned User gets both attached through setSignedObject.
		Object response = doRemoteCall(args,true,true); 
		if (response == null) {
			user = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof User) {
			user = (User) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return user;
	}

	/**
	 * Void operations expect a null reply on success; any non-exception object is an unexpected
	 * reply and becomes an error.
	 */
	public void save(User user) throws DatabaseException {
		Object[] args = { "save", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		// Reached only when the reply is neither null nor a DatabaseException.
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void saveLicence(Licence licence) throws DatabaseException {
		Object[] args = { "save", licence };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void delete(User user) throws DatabaseException {
		Object[] args = { "delete", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void changePassword(User user, String newPassword)
			throws DatabaseException {
		Object[] args = { "changePassword", user, newPassword };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * A null reply and a String reply both pass the first test; casting null to String yields
	 * null, so the caller can get null messages.
	 */
	public String getMessages(User user) throws DatabaseException {
		Object[] args = { "getMessages", user };
		Object response = doRemoteCall(args);
		if (response == null || response instanceof String) {
			return (String) response;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * Unlike searchCount, a null reply becomes 0 here, because the primitive int return type
	 * cannot carry null.
	 */
	public int getUnreadMessageCount(User user) throws DatabaseException {
		Object[] args = { "getUnreadMessageCount", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			return 0;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Integer) {
			return ((Integer) response).intValue();
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The List is returned exactly as XStream rebuilt it; it is raw, and its element types are
	 * whatever the servlet serialized.
	 */
	public List search(UserSearchCriteria userSearchCriteria)
			throws DatabaseException {
		List results = null;
		Object[] args = { "search", userSearchCriteria };
		Object response = doRemoteCall(args);
		if (response == null) {
			results = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			results = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return results;
	}

	/**
	 * A null reply stays null here, so callers must handle a missing count themselves.
	 */
	public Integer searchCount(UserSearchCriteria userSearchCriteria)
			throws DatabaseException {
		Integer count = null;
		Object[] args = { "searchCount", userSearchCriteria };
		Object response = doRemoteCall(args);
		if (response == null) {
			count = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Integer) {
			count = (Integer) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return count;
	}

	/**
	 * firstResult and maximumCount are sent unchanged as elements 2 and 3; being Integer objects,
	 * either may be null.
	 */
	public List simpleSearch(String searchCriteria, Integer firstResult,
			Integer maximumCount) throws DatabaseException {
		List searchResultsList = null;
		Object[] args = { "simpleSearch", searchCriteria, firstResult,
				maximumCount };
		Object response = doRemoteCall(args);
		if (response == null) {
			searchResultsList = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			searchResultsList = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return searchResultsList;
	}

	public Integer simpleSearchCount(String searchCriteria)
			throws DatabaseException {
		Integer count = null;
		Object[] args = { "simpleSearchCount", searchCriteria };
		Object response = doRemoteCall(args);
		if (response == null) {
			count = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Integer) {
			count = (Integer) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return count;
	}

	/**
	 * Licences for a single user; the date-range overload uses a different operation name.
	 */
	public List getLicences(User user) throws DatabaseException {
		List licenceList = null;
		Object[] args = { "getLicences", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			licenceList = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			licenceList = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return licenceList;
	}

	public void buyLicence(User user, String productID, int type)
			throws DatabaseException {
		// The int type is boxed so it fits in the Object array; XStream writes it as an integer
		// element.
		Object[] args = { "buyLicence", user, productID, new Integer(type) };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void addLicence(Licence licence) throws DatabaseException {
		Object[] args = { "addLicence", licence };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The whole list is serialized as one argument, so the servlet receives every licence in a
	 * single request.
	 */
	public void addLicences(List licenceList) throws DatabaseException {
		Object[] args = { "addLicences", licenceList };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The operation name getLicencesByDateRange separates this overload from getLicences(User),
	 * which sends getLicences.
	 */
	public List getLicences(Date fromDate, Date toDate)
			throws DatabaseException {
		List licenceList = null;
		Object[] args = { "getLicencesByDateRange", fromDate, toDate };
		Object response = doRemoteCall(args);
		if (response == null) {
			licenceList = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			licenceList = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return licenceList;
	}

	public void deleteLicence(Licence licence) throws DatabaseException {
		Object[] args = { "deleteLicence", licence };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The only accepted values are an Integer, which is unboxed and returned, and a
	 * DatabaseException, which is rethrown.
	 */
	public int getPoints(Long userId) throws DatabaseException {
		Object[] args = { "getPoints", userId };
		Object response = doRemoteCall(args);
		if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Integer) {
			int points = ((Integer) response).intValue();
			return points;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * points is boxed to Integer for the array. The servlet's reply is the award record, or null
	 * if it returns none.
	 */
	public LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId, int points,
			String reason, Long awardedByUserId) throws DatabaseException {
		LoyaltyPointAwardRecord loyaltyPointAwardRecord = null;
		Object[] args = { "awardLoyaltyPoints", userId, new Integer(points),
				reason, awardedByUserId };
		Object response = doRemoteCall(args);
		if (response == null) {
			loyaltyPointAwardRecord = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof LoyaltyPointAwardRecord) {
			loyaltyPointAwardRecord = (LoyaltyPointAwardRecord) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return loyaltyPointAwardRecord;
	}

	/**
	 * Returns the servlet's list of award records as a raw List, or null.
	 */
	public List getLoyaltyPointAwardHistory(Long userId)
			throws DatabaseException {
		List loyaltyPointAwardRecordList = null;
		Object[] args = { "getLoyaltyPointAwardHistory", userId };
		Object response = doRemoteCall(args);
		if (response == null) {
			loyaltyPointAwardRecordList = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			loyaltyPointAwardRecordList = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return loyaltyPointAwardRecordList;
	}

	/**
	 * A null reply means the user has no publisher licence, and null is returned.
	 */
	public PublisherLicence getPublisherLicence(User user)
			throws DatabaseException {
		PublisherLicence publisherLicence = null;
		Object[] args = { "getPublisherLicence", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			publisherLicence = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof PublisherLicence) {
			publisherLicence = (PublisherLicence) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return publisherLicence;
	}

	public void addPublisherLicence(PublisherLicence publisherLicence)
			throws DatabaseException {
		Object[] args = { "addPublisherLicence", publisherLicence };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The secure licence byte array travels inside the XML as one argument alongside the plain
	 * password and publisher name.
	 */
	public void createPublisherLicence(User user, String publisherName,
			String passwordPlain, byte[] secureLicenceObject)
			throws DatabaseException {
		Object[] args = { "createPublisherLicence", user, publisherName,
				passwordPlain, secureLicenceObject };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void deletePublisherLicence(User user) throws DatabaseException {
		Object[] args = { "deletePublisherLicence", user };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	public void addFriendReferral(FriendReferral friendReferral)
			throws DatabaseException {
		Object[] args = { "addFriendReferral", friendReferral };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * Both getFriendReferral overloads send the same operation name; only the argument's type
	 * differs, a String token here.
	 */
	public FriendReferral getFriendReferral(String token)
			throws DatabaseException {
		FriendReferral friendReferral = null;
		Object[] args = { "getFriendReferral", token };
		Object response = doRemoteCall(args);
		if (response == null) {
			friendReferral = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof FriendReferral) {
			friendReferral = (FriendReferral) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return friendReferral;
	}

	/**
	 * Same operation name as the token overload, but the argument sent is the referee User object.
	 */
	public FriendReferral getFriendReferral(User referee)
			throws DatabaseException {
		FriendReferral friendReferral = null;
		Object[] args = { "getFriendReferral", referee };
		Object response = doRemoteCall(args);
		if (response == null) {
			friendReferral = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof FriendReferral) {
			friendReferral = (FriendReferral) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return friendReferral;
	}

	public void saveFriendReferral(FriendReferral friendReferral)
			throws DatabaseException {
		Object[] args = { "saveFriendReferral", friendReferral };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * Sends the login record as the only argument; success is a null reply.
	 */
	public void addUserLoginRecord(UserLoginRecord userLoginRecord)
			throws DatabaseException {
		Object[] args = { "addUserLoginRecord", userLoginRecord };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The four hardware strings are sent in the fixed order os, cpu, gpu, other after the user.
	 */
	public void submitHardwareReport(User user, String os, String cpu,
			String gpu, String other) throws DatabaseException {
		Object[] args = { "submitHardwareReport", user, os, cpu, gpu, other };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * The date range bounds are sent as two Date arguments; the reply is a raw List, or null.
	 */
	public List getHardwareReports(Date fromDate, Date toDate)
			throws DatabaseException {
		List hardwareReportList = null;
		Object[] args = { "getHardwareReports", fromDate, toDate };
		Object response = doRemoteCall(args);
		if (response == null) {
			hardwareReportList = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof List) {
			hardwareReportList = (List) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return hardwareReportList;
	}

	/**
	 * Sends the grant or revoke record as the only argument; success is a null reply.
	 */
	public void addLicenceGrantRevokeRecord(
			LicenceGrantRevokeRecord licenceGrantRevokeRecord)
			throws DatabaseException {
		Object[] args = { "addLicenceGrantRevokeRecord",
				licenceGrantRevokeRecord };
		Object response = doRemoteCall(args);
		if (response == null) {
			return;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		}
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	/**
	 * Perform the remote call, given an array of remote call arguments
	 * 
	 * @param args
	 *            The arguments
	 * @return The object returned as the result of the call
	 */
	protected Object doRemoteCall(Object[] args) {
		// The unsigned path reads the reply as plain text XML and attaches nothing to the returned
		// object.
		return doRemoteCall(args,false,false);
	}


	/**
	 * Perform the remote call, given an array of remote call arguments. If
	 * 'signed' is true then the response is read as a signature followed by
	 * the signed XML
	 * 
	 * @param args
	 *            The arguments
	 * @param signed
	 *            whether the response data has been signed
	 * @return The object returned as the result of the call. Note : if this
	 *         is a signed User object, then it will contain the original
	 *         signed XML, and signature.
	 */
	protected Object doRemoteCall(Object[] args, boolean signed, boolean returnSigned) {
		// Ends as either the deserialized reply or a locally built DatabaseException;
		// MalformedURLException and IOException are converted instead of thrown.
		Object response = null;
		// A fresh XStream per call serializes the request and deserializes the reply, so no
		// converter state carries over between calls.
		XStream xstream = new XStream();
		// Only standard value types and the application's own domain types are read back
		XStream.setupDefaultSecurity(xstream);
		// The double-star wildcard admits every class in the application's package tree, including
		// nested subpackages, alongside the defaults.
		xstream.allowTypesByWildcard(new String[] { "uk.co.jalraren.msdb.**" });
		// The whole args array is serialized, so the XML root is an object array whose first
		// element is the operation name.
		String xml = xstream.toXML(args);
		
		// The servlet address and both timeouts are looked up on each call, with the class
		// constants as defaults.
		String urlString = ApplicationProperties.getProperty("user.service.remote.servletUrl",DEFAULT_REMOTE_SERVLET_URL);
		int connectTimeout = ApplicationProperties.getIntProperty("user.service.remote.connectTimeout",DEFAULT_CONNECT_TIMEOUT);
		int readTimeout = ApplicationProperties.getIntProperty("user.service.remote.readTimeout",DEFAULT_READ_TIMEOUT);

		URL url;
		try {
			url = new URL(urlString);
			// openConnection does not connect yet, so the timeouts and request method below still
			// take effect before the first stream is opened.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// set some time out values 
			connection.setConnectTimeout(connectTimeout);
			// A reply slower than this raises SocketTimeoutException, an IOException, which is
			// caught below.
			connection.setReadTimeout(readTimeout);
			
			// The request body carries the XML, so the method is POST and output must be enabled
			// before getOutputStream is called.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// No charset is given, so the writer uses the platform default encoding for the XML
			// text.
			OutputStreamWriter out = new OutputStreamWriter(connection
					.getOutputStream());
			try {
				out.write(xml);
				out.flush();
			} finally {
				// The request body is closed before the reply is read; getInputStream then
				// completes the exchange.
				out.close();
			}
			// Signed layout: a 4-byte big-endian signature length, then that many signature bytes,
			// then the XML as a readUTF string. For example, a 128-byte signature means 4 + 128
			// bytes, followed by a 2-byte length and the modified UTF-8 text, which readUTF caps
			// at 65535 bytes.
			if (signed) {
				DataInputStream responseIn = new DataInputStream(connection.getInputStream());
				try {
					int sigLength = responseIn.readInt();
					byte[] sig = new byte[sigLength];
					responseIn.readFully(sig);
					String xmlResponse = responseIn.readUTF();
					response = xstream.fromXML(xmlResponse);
					// Exceptions and null replies skip the signature handling, so they carry no
					// signed data.
					if (response != null && !(response instanceof Exception)){
						response = xstream.fromXML(xmlResponse);
						// The exact XML text that was signed is kept with the signature bytes
						// rather than re-serialized, so the stored pair matches byte for byte.
						if (response instanceof User){
							((User)response).setSignedObject(xmlResponse, sig);
						}
					}
				} finally {
					responseIn.close();
				}
			} else {
				// The unsigned reply is read line by line, and each line gets '\n' appended. Line
				// endings become \n and one trailing newline is added, which the XML parser
				// tolerates.
				StringBuffer xmlResponseBuffer = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				try {
					String line = null;
					while ((line = in.readLine()) != null) {
						xmlResponseBuffer.append(line).append('\n');
					}
				} finally {
					in.close();
				}
				String xmlResponse = xmlResponseBuffer.toString();
				response = xstream.fromXML(xmlResponse);
			}
			
		} catch (MalformedURLException mue) {
			// The failure is returned, not thrown, with the URL in the message and the cause kept;
			// every caller then rethrows it through its instanceof chain.
			response = new DatabaseException("Unable to connect to remote servlet "
							+ urlString, mue);
		} catch (IOException ioe) {
			// Covers timeouts and also HTTP error statuses, since getInputStream throws an
			// IOException when the servlet answers with an error code.
			response = new DatabaseException("Communication error with remote servlet " + urlString, ioe);
		}

		return response;

	}

	@Override
	public String moveLoyaltyPoints(Long userId, int points, String reason,
			Long awardedByUserId) throws DatabaseException {
		// The servlet's reply for a points move is a String, returned as is, or null.
		String result = null;
		Object[] args = { "moveLoyaltyPoints", userId, new Integer(points),
				reason, awardedByUserId };
		Object response = doRemoteCall(args);
		if (response == null) {
			result = null;
		} else if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof String) {
			result = (String) response;
		} else {
			throw new DatabaseException("Invalid return value, type "
					+ response.getClass().getName());
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.jalraren.msdb.services.user.UserService#hasExpired(java.lang.Long
	 * )
	 */
	public boolean hasExpired(Long userId) throws DatabaseException {
		// The only accepted values are a Boolean, which is unboxed, and a DatabaseException, which
		// is rethrown.
		Object[] args = { "hasExpired", userId };
		Object response = doRemoteCall(args);
		if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Boolean) {
			boolean expiryCheck = ((Boolean) response).booleanValue();
			return expiryCheck;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}

	@Override
	public boolean hadFreeContentPack(User user, ContentPack contentPack) throws DatabaseException {
		// Only the user id and product id are sent, not the objects. Both arguments are
		// dereferenced here, so neither may be null.
		Object[] args = { "hadFreeContentPack", user.getId(), contentPack.getProductId() };
		Object response = doRemoteCall(args);
		if (response instanceof DatabaseException) {
			throw (DatabaseException) response;
		} else if (response instanceof Boolean) {
			boolean result = ((Boolean) response).booleanValue();
			return result;
		} 
		throw new DatabaseException("Invalid return value, type "
				+ response.getClass().getName());
	}
}
