/*
 * Gives the rest of the application one shared gateway to two SQL databases through c3p0
 * connection pools. dataSource, built from the cliphouse.database.* properties, serves almost
 * every method, and ipDataSource, built from the ipboard.database.* properties, serves only
 * deleteForumMember. Each public method borrows a pooled connection, runs one or two JDBC
 * statements, and maps the rows into Country or Friend objects, strings or numbers; a finally
 * block then releases the result set, statement and connection, logging any close failure, while
 * most other failures are logged and wrapped in DatabaseException. The username lookups
 * getMemberId, getMemberEmail and getMemberCountry are reused by insertVideo and by the three
 * message senders, which add a mailbox row and then send an email through EmailService.
 * createMembersSettings, createMembersProfiles, createMembersNetwork and createChannels each take
 * a mem_id, such as the key createMember returns, and add one row under it.
 */
package uk.co.jalraren.msdb.utility;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.domain.user.Friend;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.email.EmailService;
import uk.co.jalraren.msdb.services.email.EmailServiceFactory;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.FileStorageService;
import uk.co.jalraren.msdb.services.filestorage.FileStorageServiceFactory;

/**
 * Only one instance exists per class loader, and it owns both pools for its whole life;
 * implementing Haltable lets the registry close those pools through halt().
 */
public class CliphouseUtils implements Haltable {
	/**
	 * An instance field, not a static one, but since the constructor is private and only
	 * getInstance calls it, there is one logger per instance in practice.
	 */
	private final Logger LOGGER = Logger.getLogger(CliphouseUtils.class.getName());
	/**
	 * Created lazily on the first getInstance call and never replaced or cleared afterwards, so
	 * halt() closes pools that this same object keeps holding.
	 */
	private static CliphouseUtils instance;
	/**
	 * Main pool used by nearly every method; the constructor's catch sets it to null when setup
	 * fails, and each later dataSource.getConnection() call inside a try then raises
	 * NullPointerException, which that method's catch turns into DatabaseException.
	 */
	private ComboPooledDataSource dataSource;
	/**
	 * Pool for the forum database; deleteForumMember is its only user in this class.
	 */
	private ComboPooledDataSource ipDataSource;

	/**
	 * Synchronizing the static method means two threads making the first call cannot each run the
	 * constructor, which would build two pairs of pools and register two instances.
	 */
	public synchronized static CliphouseUtils getInstance() {
		if (instance == null)
			instance = new CliphouseUtils();
		return instance;
	}

	/**
	 * Reads eight properties, four for each pool, and gives both pools the same sizing; the pools
	 * are configured here, and each method's getConnection call draws from them.
	 */
	private CliphouseUtils() {
		try {
			dataSource = new ComboPooledDataSource();
			dataSource.setDriverClass(ApplicationProperties.getProperty("cliphouse.database.driver"));
			dataSource.setJdbcUrl(ApplicationProperties.getProperty("cliphouse.database.url"));
			dataSource.setUser(ApplicationProperties.getProperty("cliphouse.database.user"));
			dataSource.setPassword(ApplicationProperties.getProperty("cliphouse.database.password"));
			// The pool keeps at least one connection, grows one connection at a time and caps at
			// 20, so a twenty-first concurrent borrower has to wait for a return.
			dataSource.setMinPoolSize(1);
			dataSource.setAcquireIncrement(1);
			dataSource.setMaxPoolSize(20);
			// TODO: do we really want to have this made smaller?
			dataSource.setAcquireRetryAttempts(1);
			// checkoutTimeout is in milliseconds: a getConnection call that finds all 20
			// connections busy waits up to one second and then fails with an SQLException, which
			// the calling method wraps in DatabaseException.
			dataSource.setCheckoutTimeout(1000);
			
			// Configured exactly like the main pool, with the same minimum of 1, increment of 1,
			// maximum of 20, single retry and one-second checkout timeout.
			ipDataSource = new ComboPooledDataSource();
			ipDataSource.setDriverClass(ApplicationProperties.getProperty("ipboard.database.driver"));
			ipDataSource.setJdbcUrl(ApplicationProperties.getProperty("ipboard.database.url"));
			ipDataSource.setUser(ApplicationProperties.getProperty("ipboard.database.user"));
			ipDataSource.setPassword(ApplicationProperties.getProperty("ipboard.database.password"));
			ipDataSource.setMinPoolSize(1);
			ipDataSource.setAcquireIncrement(1);
			ipDataSource.setMaxPoolSize(20);
			// TODO: do we really want to have this made smaller?
			ipDataSource.setAcquireRetryAttempts(1);
			ipDataSource.setCheckoutTimeout(1000);
		} catch (Exception e) {
			// setDriverClass can fail, for example when the configured driver class cannot be
			// loaded; the failure is logged and construction carries on rather than propagating
			// out of getInstance.
			LOGGER.error("Unable to initialise connection pool for the Cliphouse database", e);
			// Only the main pool reference is cleared, so after a failure here getInstance still
			// returns an object whose methods fail at call time.
			dataSource = null;
		}
		
		// Registration runs whether or not pool setup succeeded, so halt() is reachable for every
		// instance that is constructed.
		HaltableRegistry.register(this);
	}

	@Override
	public void halt() {
		LOGGER.debug("Closing ComboPooledDataSource...");
		dataSource.close();
		ipDataSource.close();
	}	

	// The rows are copied into memory, so the connection goes back to the pool before returning
	public ResultSet query(String sql) throws DatabaseException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = dataSource.getConnection();
			statement = connection.createStatement();
			// A new RowSetProvider factory is created on each call; populate copies every row of
			// the query result into the CachedRowSet before the finally block closes the
			// statement.
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(statement.executeQuery(sql));
			return rows;
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			// Closing the statement also closes the ResultSet that executeQuery returned, so that
			// result set needs no separate close here; each close sits in its own try so a failure
			// cannot skip the connection close.
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					// Closing a pooled connection hands it back to the pool rather than ending the
					// physical connection, which is why every method must reach this line even on
					// failure.
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
	}

	/**
	 * Returns null when no member row matches the user's name; a null user raises
	 * NullPointerException inside the try, which becomes DatabaseException.
	 */
	public Date getRegisteredDate(User user) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
				// profiles.joined holds Unix seconds, and dividing by 86400 gives days since
				// 1970-01-01; for example joined = 259200 gives 3 days, so the query returns
				// 1970-01-04.
				String sql = "SELECT date_add('1970-01-01',interval (p.joined/86400) day) FROM profiles p, members m where m.username=? and p.mem_id=m.mem_id";
				statement = connection.prepareStatement(sql);
				statement.setString(1, user.getName());
				resultSet = statement.executeQuery();
				if (resultSet.next()) {
					// The column is read as a java.sql.Date, which extends java.util.Date, so it
					// can be returned as the declared type.
					return resultSet.getDate(1);
				} else {
					return null;
				}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			// Closes in reverse order of opening: result set, then statement, then connection,
			// each guarded so one failed close still lets the next run.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
	}

	/**
	 * Follows the same day arithmetic as getRegisteredDate but selects the raw birthdate as well,
	 * so an unset value can be told apart from a real date.
	 */
	public Date getBirthDate(User user) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT p.birthdate, date_add('1970-01-01',interval (p.birthdate/86400) day) FROM profiles p, members m where m.username=? and p.mem_id=m.mem_id";
			statement = connection.prepareStatement(sql);
			statement.setString(1, user.getName());
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// getInt returns 0 for both a stored 0 and SQL NULL, so either case yields null
				// instead of a date at the epoch itself.
				if (resultSet.getInt(1) == 0) {
					return null;
				} else {
					return resultSet.getDate(2);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
	}
	
	
	/**
	 * Returns -1 when no member has this username; insertVideo, the message senders and
	 * getUnreadMailMessageCount all test for -1 before going on.
	 */
	public int getMemberId(String username) throws DatabaseException {
		int mem_id = -1;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT mem_id FROM members WHERE username = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, username);
			resultSet = statement.executeQuery();
			// With more than one matching row, only the first row the database returns is used.
			if (resultSet.next()) {
				mem_id = resultSet.getInt("mem_id");
			}	
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return mem_id;
	}
	
	
	/**
	 * Always returns a two-element array of first name then last name; the elements are null when
	 * the columns are null.
	 */
	public String[] getMemberName(String username) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT fname, lname FROM members WHERE username = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, username);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// Returning from inside the try still runs the finally block, so the resources are
				// released before the caller receives the array.
				return new String[] { resultSet.getString("fname"), resultSet.getString("lname") };
			}	
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		// Reached only when no member matched, giving two empty strings instead of null so callers
		// can index the array without a null check.
		return new String[] { "", "" };
	}
	
	
	/**
	 * Returns null when no member matches; the message senders pass this value straight on as the
	 * email recipient.
	 */
	public String getMemberEmail(String username) throws DatabaseException {
		String email = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT email FROM members WHERE username = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, username);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				email = resultSet.getString("email");
			}	
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return email;
	}
	
	
	/**
	 * Resolves the member's profile country id first and then loads that country, all on the one
	 * borrowed connection; returns null when the member, the profile or the country row is absent.
	 */
	public Country getMemberCountry(String username) throws DatabaseException {
		Country country = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT country FROM profiles WHERE mem_id = (SELECT mem_id FROM members WHERE username = ?)";
			statement = connection.prepareStatement(sql);
			statement.setString(1, username);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				int con_id = resultSet.getInt("country");
				// A profile country of 0, negative or SQL NULL (which getInt reads as 0) means no
				// country, so the second query is skipped and null is returned.
				if (con_id > 0) {
					// con_id is an int, so the concatenated value can only be digits and an
					// optional minus sign.
					sql = "SELECT name, code, vat_rate, currency FROM geo_countries WHERE con_id = " + con_id;
					// Closing the first statement also closes its result set before the variable
					// is reused for the country query.
					statement.close();
					statement = connection.prepareStatement(sql);
					resultSet = statement.executeQuery();
					if (resultSet.next()) {
						country = new Country();
						// The int id is boxed into a Long because Country stores ids as Long,
						// matching getCountries and the getCountryBy methods.
						country.setId(new Long(con_id));
						country.setName(resultSet.getString("name"));
						country.setCode(resultSet.getString("code"));
						country.setVatRate(resultSet.getDouble("vat_rate"));
						country.setCurrency(resultSet.getString("currency"));
					}
				}			
			}	
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return country;
	}

	
	/**
	 * One UPDATE resolves both the country code and the member inside the database; an unknown
	 * username matches no profile row and nothing changes, without any error.
	 */
	public void setMemberCountry(String username, String isoCountryCode) throws DatabaseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = dataSource.getConnection();
			// An unknown country code leaves the inner subquery empty, which SQL evaluates as NULL
			// for the assigned value.
			String sql = "UPDATE profiles SET country = (SELECT con_id FROM geo_countries WHERE code = ?) WHERE mem_id = (SELECT mem_id FROM members WHERE username = ?)";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, isoCountryCode);
			preparedStatement.setString(2, username);
			// The affected-row count is ignored, so callers get no sign of whether a profile was
			// actually updated.
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
	}
	
	
	/**
	 * Returns a raw List of Country objects for every row in geo_countries; an empty table gives
	 * an empty list, and with no ORDER BY the order is whatever the database returns.
	 */
	public List getCountries() throws DatabaseException {
		List countryList = new ArrayList();
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			statement = connection.createStatement();
			String sql = "SELECT con_id, name, code, vat_rate, currency FROM geo_countries";
			resultSet = statement.executeQuery(sql);
			Country country;
			while (resultSet.next()) {
				country = new Country();
				// Same column-to-field mapping as getCountryByID, getCountryByCode and
				// getCountryByName, with the int id boxed into a Long.
				country.setId(new Long(resultSet.getInt("con_id")));
				country.setName(resultSet.getString("name"));
				country.setCode(resultSet.getString("code"));
				country.setVatRate(resultSet.getDouble("vat_rate"));
				country.setCurrency(resultSet.getString("currency"));
				countryList.add(country);
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return countryList;
	}
	
	
	/**
	 * Reads the member's friends string from the network table and hands it to the private
	 * getFriends(StringBuffer), which parses it and loads the matching members; returns an empty
	 * list when the user has no network row.
	 */
	public List getFriends(String userName) throws DatabaseException
	{
		List friendList = new ArrayList();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "select friends from network n, members m where n.mem_id=m.mem_id and m.username=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, userName);
			resultSet = statement.executeQuery();
			// Logs the SQL template with its placeholder, not the username that was bound to it.
			LOGGER.debug(sql);
			while (resultSet.next()) {
				StringBuffer friendString = new StringBuffer(resultSet.getString(1));
                // The private overload borrows its own second connection while this method still
                // holds one, so each call briefly uses two connections from the pool of 20.
                friendList = getFriends(friendString);
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return friendList;
	}	
	
	
	/**
	 * Builds the query by concatenating the int id, whose text is only digits and an optional
	 * sign; returns null when no country has that id.
	 */
	public Country getCountryByID(int ID) throws DatabaseException {
		Country country = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			statement = connection.createStatement();
			String sql = "SELECT con_id, name, code, vat_rate, currency FROM geo_countries WHERE con_id = " + ID;
			resultSet = statement.executeQuery(sql);
			if (resultSet.next()) {
				country = new Country();
				country.setId(new Long(resultSet.getInt("con_id")));
				country.setName(resultSet.getString("name"));
				country.setCode(resultSet.getString("code"));
				country.setVatRate(resultSet.getDouble("vat_rate"));
				country.setCurrency(resultSet.getString("currency"));
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return country;
	}
	
	
	/**
	 * Exact match on the code column through a bound parameter; returns null when nothing matches.
	 */
	public Country getCountryByCode(String isoCountryCode) throws DatabaseException {
		Country country = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT con_id, name, code, vat_rate, currency FROM geo_countries WHERE code = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, isoCountryCode);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				country = new Country();
				country.setId(new Long(resultSet.getInt("con_id")));
				country.setName(resultSet.getString("name"));
				country.setCode(resultSet.getString("code"));
				country.setVatRate(resultSet.getDouble("vat_rate"));
				country.setCurrency(resultSet.getString("currency"));
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return country;
	}
	
	
	/**
	 * Matches the full name exactly as the database compares strings, so spelling and spacing must
	 * agree with the stored name; returns null when nothing matches.
	 */
	public Country getCountryByName(String fullnameCountry) throws DatabaseException {
		Country country = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			String sql = "SELECT con_id, name, code, vat_rate, currency FROM geo_countries WHERE name = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, fullnameCountry);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				country = new Country();
				country.setId(new Long(resultSet.getInt("con_id")));
				country.setName(resultSet.getString("name"));
				country.setCode(resultSet.getString("code"));
				country.setVatRate(resultSet.getDouble("vat_rate"));
				country.setCurrency(resultSet.getString("currency"));
			}
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return country;
	}

	
	/**
	 * Looks up the member id first; an unknown username returns 0 without running the count query.
	 */
	public int getUnreadMailMessageCount(String username) throws DatabaseException {
		int memberId = getMemberId(username);
		if (memberId != -1) {
			return getUnreadMailMessageCount(memberId);
		}
		return 0;
	}
	
	
	/**
	 * Counts mailbox rows for this member that are not in the sent box and have viewed = '0'.
	 */
	public int getUnreadMailMessageCount(int memberId) throws DatabaseException {
		int count = 0;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = dataSource.getConnection();
			statement = connection.createStatement();
			// COUNT(*) always yields exactly one row, so the result is 0 rather than missing when
			// there are no unread messages.
			String sql = "SELECT COUNT(*) FROM mailbox WHERE mailbox != 'sent' AND viewed = '0' AND mem_id = " + memberId;
			resultSet = statement.executeQuery(sql);
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}	
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close ResultSet", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		return count;
	}
	
	
	// TODO: validation of movie details
	public int insertVideo(Movie movie) throws DatabaseException {
		// Takes the member id from the director's name before borrowing any connection; if no
		// member matches, nothing is inserted and DatabaseException is thrown at the else branch.
		// Returns the new video id, or -1 if LAST_INSERT_ID yields no row.
		int videoId = -1;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		Statement statement1 = null;
		ResultSet resultSet = null;
		String username = movie.getDirector().getName();
		int memberId = getMemberId(username);
		if (memberId != -1) {
			try {
				LOGGER.debug("Getting data source");
				connection = dataSource.getConnection();
	
				String title = movie.getTitle();
				String outline = movie.getOutline();
				// Tags arrive as a comma-separated string but are stored as
				// |tag1|tag2|, so they need to be converted before being saved.
				String tags = "|";
				LOGGER.debug("Getting tags");
				if (movie.getTags() != null) {
					// Worked example: tags "drama,comedy" split into two parts, giving "|drama"
					// then "|drama|comedy", and the closing pipe makes "|drama|comedy|"; null tags
					// give "||", and parts are not trimmed, so "a, b" gives "|a| b|".
					String[] msdbTags = movie.getTags().split(",");
					for (int i = 0; i < msdbTags.length; i++) {
						if (i > 0) {
							tags += "|";
						}
						tags += msdbTags[i];
					}
				}
				tags += "|";
				LOGGER.debug("Formatting date");
				// Milliseconds are divided by 1000 to store Unix seconds, the same unit
				// getRegisteredDate reads from profiles.joined; the cast to int wraps for values
				// above Integer.MAX_VALUE seconds.
				int creationDate = (int) (movie.getCreationDate().getTime() / 1000);

				// getMemberCountry borrows its own connection while this method holds one, so the
				// insert briefly uses two pooled connections.
				Country memberCountry = getMemberCountry(username);
				// 0 stands for no country, matching the rule getMemberCountry applies when it
				// reads the profile's country back.
				int memberCountryId = 0;
				LOGGER.debug("Getting member country");
				if (memberCountry != null) {
					memberCountryId = memberCountry.getId().intValue();
				}
				LOGGER.debug("Getting movies");
				// An empty collection makes the index on the next line throw, which the catch
				// turns into DatabaseException; with several files, which one comes first depends
				// on the collection's iteration order.
				Object[] movieFiles = movie.getMovieFiles().toArray();
				// TODO: Just uses the first file which will not be correct for
				// multiple file uploads
				MovieFile movieFile = (MovieFile) movieFiles[0];
				// TODO: the following code may break if Cliphouse changes their
				// storage structure
				LOGGER.debug("Getting file storage");
				FileStorageService fileStorageService = FileStorageServiceFactory.getInstance().getService();
				LOGGER.debug("Getting video file");
				FileData videoFileData = fileStorageService.getFileDetails(movieFile.getVideoFileReference());
				// Stored path is "msdb/" + store reference + "/" + original name; for example
				// reference "abc" and name "clip.flv" give "msdb/abc/clip.flv".
				String vhash = "msdb/" + videoFileData.getFileStoreReference() + "/" + videoFileData.getOriginalFileName();
				// TODO: This doesn't conform to the Cliphouse structure
				LOGGER.debug("Getting screen shots");
				FileData screenshotFileData = fileStorageService.getFileDetails(movie.getPosterFileReference());
				// Built the same way as vhash, but from the poster file reference on the movie
				// itself rather than from the movie file.
				String shash = "msdb/" + screenshotFileData.getFileStoreReference() + "/" + screenshotFileData.getOriginalFileName();
	
				LOGGER.debug("Getting movie file length");
				int length = movieFile.getLength();
	
				// The Cliphouse table contains extra fields which don't appear
				// to be used, so these have been set to defaults.
				String sql = "INSERT INTO videos (mem_id,title,description,category,tags,date,country,location,broadcast,comments,comment_voting,responses,ratings,embedding,vhash,shash,length,rating,votes,posted,screenshot,converted,featured,approved,viewed)"
						+ " VALUES (?, ?, ?, 15, ?, ?, ?, '', 0, 1, 1, 1, 1, 1, ?, ?, ?, 0, 0, ?, 1, '0', '0', '1', 0)";
				// Ten placeholders are bound below; category is fixed at 15 and the remaining
				// columns take the literal defaults in the VALUES list.
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setInt(1, memberId);
				preparedStatement.setString(2, title);
				preparedStatement.setString(3, outline);
				preparedStatement.setString(4, tags);
				preparedStatement.setInt(5, creationDate);
				preparedStatement.setInt(6, memberCountryId);
				preparedStatement.setString(7, vhash);
				preparedStatement.setString(8, shash);
				preparedStatement.setInt(9, length);
				// The same Unix-seconds value fills both the date and the posted columns.
				preparedStatement.setInt(10, creationDate);
	
				// Execute the query
				LOGGER.debug("Execute the query");
				preparedStatement.executeUpdate();
	
				// Get the resulting video_id so it can be returned
				// TODO: Also populate creditslist field
				LOGGER.debug("Get the resulting video_id");
				// LAST_INSERT_ID() is kept per connection, so it must run on the same connection
				// as the INSERT above to return this video's id rather than another session's.
				sql = "SELECT LAST_INSERT_ID()";
				statement1 = connection.createStatement();
				resultSet = statement1.executeQuery(sql);
				if (resultSet.next()) {
	
					// Get the resulting video_id so it can be returned
					LOGGER.debug("Get the resulting video_id");
					videoId = resultSet.getInt(1);
	
				}
			} catch (Exception e) {
				 // Prints the stack trace to standard error in addition to logging; the thrown
				 // exception carries the cause only as text in its message, not as a chained
				 // cause.
				 e.printStackTrace();
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close ResultSet", e);
					}
				}
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				// This second statement is closed separately because the prepared statement's
				// close does not cover it.
				if (statement1 != null) {
					try {
						statement1.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close first Statement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		} else {
			throw new DatabaseException("Can't find Cliphouse member id for user "+movie.getDirector().getName());
		}
		return videoId;
	}
	
	
	/**
	 * Writes one mailbox message to the recipient and then emails them the same news; always
	 * returns -1, since messageId is never assigned.
	 */
	public int insertDonationMessage(String username, String donor, String reason) throws DatabaseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int messageId = -1;
		// The timestamp is taken in Unix seconds before the lookups, so it marks the call's start
		// rather than the moment of insertion.
		int creationDate = (int) (new Date().getTime() / 1000);

		int memberId = getMemberId(username);
		// The donor id is not checked; an unknown donor is stored as per_id -1 while the message
		// is still written.
		int perId = getMemberId(donor);
		// Each of the three lookups borrows and returns its own connection before the insert
		// borrows another.
		String email = getMemberEmail(username);

		if (memberId != -1) {
			try {
				connection = dataSource.getConnection();
				String sql = "INSERT INTO mailbox (mem_id, per_id, subject, message, mailbox, viewed, special, video, date) "
						+ " VALUES (?, ?, ?, ?, 'inbox', '0', '', 0, ?)";
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setInt(1, memberId);
				preparedStatement.setInt(2, perId);
				preparedStatement.setString(3, "You've been gifted some Jalraren points!");
				// donor and reason pass through escapeHtml, and the link's query value is
				// URL-encoded before being escaped; for example donor "Sam & Jo" becomes
				// "Sam+%26+Jo" in the link and "Sam &amp; Jo" in the text.
				String messageHtml = escapeHtml(donor)+" has made you a gift of some Jalraren points. You can use these to get more content to use in your movies, or you can donate them to another Jalraren user."+
									"<br><br>"+
									""+escapeHtml(donor)+" says: <br>"+
									"<i>"+escapeHtml(reason)+"</i>"+
									"<br><br>"+
									"<a href=\"http://www.studio.example/community/?u=" +
									escapeHtml(URLEncoder.encode(String.valueOf(donor), "UTF-8"))+
									"\">Click here</a> to go to their page and thank them."+
									"<br><br>"+
									"Please note: in order to use your points, you'll need to ensure that your billing information is complete "+
									"and up to date, even though you won't be charged."+
									"<br><br>"+
									"Have fun making movies!"+
									"<br><br>"+
									"The Jalraren team";
				// The plain-text body inserts donor and reason unescaped and uses newlines instead
				// of br tags, yet it still contains the anchor tag.
				String message = donor+" has made you a gift of some Jalraren points. You can use these to get more content to use in your movies, or you can donate them to another Jalraren user."+
							"\n\n"+
							""+donor+" says: \n"+
							""+reason+"\n\n\n"+
							"<a href=\"http://www.studio.example/community/?u=" +
							donor+
							"\">Click here</a> to go to their page and thank them."+
							"\n\n"+
							"Please note: in order to use your points, you'll need to ensure that your billing information is complete "+
							"and up to date, even though you won't be charged."+
							"\n\n"+
							"Have fun making movies!"+
							"\n\n"+
							"The Jalraren team";
				
				// Only the HTML version is stored in the mailbox; the plain version is used only
				// as the text part of the email.
				preparedStatement.setString(4, messageHtml);
				preparedStatement.setInt(5, creationDate);
				preparedStatement.executeUpdate();
				
				EmailService emailService = EmailServiceFactory.getInstance().getService();
				// The mailbox row has already been written when the email is sent, so a failed
				// send still raises DatabaseException while the stored message remains.
				emailService.sendTextAndHtml(email, "no-reply@studio.example", "You've been gifted some Jalraren points!", message, messageHtml);				
			} catch (Exception e) {
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		} else {
			throw new DatabaseException("Can't find Cliphouse member id for user "+username);
		}
		return messageId;
	}
	
	
	public int createMember(String username, String password, String email, String fName, String lName) throws DatabaseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int memberID = -1;
		
			
			try {
				connection = dataSource.getConnection();
				String sql = "INSERT INTO members (email, username, password, fname, lname, verified) "
						+ " VALUES (?, ?, ?, ?, ?,'1')";
				preparedStatement = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				// String.valueOf turns a null argument into the four-letter text "null", so null
				// inputs are stored as that text rather than as SQL NULL; the password is stored
				// exactly as given.
				preparedStatement.setString(1, String.valueOf(email));
				preparedStatement.setString(2, String.valueOf(username));
				preparedStatement.setString(3, String.valueOf(password));
				preparedStatement.setString(4, String.valueOf(fName));
				preparedStatement.setString(5, String.valueOf(lName));
				preparedStatement.executeUpdate();
				// The generated-keys result set belongs to the statement, so closing
				// preparedStatement in the finally block also closes it.
				ResultSet resultSet = preparedStatement.getGeneratedKeys(); 
				if(resultSet != null && resultSet.next()){
					memberID = resultSet.getInt(1);
				}
				
				
			} catch (Exception e) {
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		
		return memberID;
	}
	
	
	/**
	 * Always returns -1; only the members row is deleted, while rows added under the same mem_id
	 * by createMembersSettings, createMembersProfiles, createMembersNetwork and createChannels are
	 * left in place.
	 */
	public int deleteMember(String username) throws DatabaseException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int memberID = -1;
		
			
			try {
				connection = dataSource.getConnection();
				String sql = "DELETE FROM members "
						+ " WHERE username=?";
				// RETURN_GENERATED_KEYS is requested, though a DELETE creates no keys and none are
				// read.
				preparedStatement = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, username);
				preparedStatement.executeUpdate();
				
			} catch (Exception e) {
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		
		return memberID;
	}
	
	
	/**
	 * Works on the forum pool and matches the name column rather than username; always returns -1,
	 * and an unknown name deletes nothing without any error.
	 */
	public int deleteForumMember(String username) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int memberID = -1;
		
			
			try {
				connection = ipDataSource.getConnection();
				// The table name is qualified with its schema, so the statement names the schema
				// explicitly rather than relying on the connection's default database.
				String sql = "DELETE FROM ipboard.members "
						+ " WHERE name=?";
				preparedStatement = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, username);
				preparedStatement.executeUpdate();
				
			} catch (Exception e) {
				LOGGER.error("Error accessing IPBoard database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		
		return memberID;
	}
	
	/**
	 * Adds one channel row with type 1, the fixed list of boxes and an empty description; always
	 * returns -1, since messageId is never assigned.
	 */
	public int createChannels(int mem_id, String title, String colors) throws DatabaseException {
		String boxes = "box_featured,box_subscriptions,box_bulletins,box_videos,box_favorites,box_friends,box_comments";
		int type = 1;
		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int messageId = -1;
		try {
			connection = dataSource.getConnection();
			String sql = "INSERT INTO channels (mem_id,type,title,colors,boxes,description) "
					+ " VALUES ( "+mem_id+", '"+type+"', ?, ?,'"+boxes+"','')";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, String.valueOf(title));
			preparedStatement.setString(2, String.valueOf(colors));
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
		} finally {
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close PreparedStatement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		
		return messageId;
	};
	

	
	/**
	 * Adds a row carrying only mem_id, so every other column takes its table default; returns the
	 * mem_id passed in, not a generated key.
	 */
	public int createMembersSettings(int mem_id) throws DatabaseException {
		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		
		try {
			connection = dataSource.getConnection();
			String sql = "INSERT INTO members_settings (mem_id) "
					+ " VALUES (?)";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setInt(1, mem_id);
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
		} finally {
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close PreparedStatement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		
		return mem_id;
	};
	
	
	
	/**
	 * Writes joined, updated, last_visit and last_click as the same Unix-seconds value and marks
	 * the profile approved; returns the mem_id passed in.
	 */
	public  int createMembersProfiles(int mem_id) throws DatabaseException {
		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		
		try {
			connection = dataSource.getConnection();
			String sql = "INSERT INTO profiles(mem_id,joined,updated,last_visit,last_click,approved) VALUES (?,?,?,?,?,?)";
			Date today = new Date();
			// The java.sql.Date only carries the millisecond count; its getTime() is the same
			// value as today.getTime().
			java.sql.Date now = new java.sql.Date(today.getTime());
			
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setInt(1, mem_id);
			// Integer division truncates, so for example 1000000500 ms becomes 1000000 seconds;
			// getRegisteredDate later turns this joined value back into a date.
			preparedStatement.setLong(2, now.getTime()/1000);
			preparedStatement.setLong(3, now.getTime()/1000);
			preparedStatement.setLong(4, now.getTime()/1000);
			preparedStatement.setLong(5, now.getTime()/1000);
			preparedStatement.setInt(6, 1);
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
		} finally {
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close PreparedStatement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		
		return mem_id;
	};

	
	
	public int createMembersNetwork(int mem_id) throws DatabaseException {
		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		
		try {
			connection = dataSource.getConnection();
			// The friends string starts as a single comma with a count of '0'; getFriends splits
			// on commas and pipes, finds no tokens in it and returns an empty list without
			// querying.
			String sql = "INSERT INTO network(mem_id,friends,friends_count) VALUES (?,',','0')";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setInt(1, mem_id);
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.error("Error accessing Cliphouse database", e);
			throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
		} finally {
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close PreparedStatement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LOGGER.warn("Unable to close Connection", e);
				}
			}
		}
		
		return mem_id;
	};
	
	
	/**
	 * Send an email reminder about subscriptions
	 * 
	 * @param username The username 
	 * @param subType The subscription type
	 * 
	 * @return The message id, currently always -1
	 */
	public int sendSubsReminder(String username, String subType) throws DatabaseException {
		
		// The message id stays -1, as the Javadoc says; an unknown username throws
		// DatabaseException from the else branch before any connection is borrowed.
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int messageId = -1;
		// Unix seconds, the same unit the other mailbox writers use for the date column.
		int creationDate = (int) (new Date().getTime() / 1000);

		int memberId = getMemberId(username);
		String email = getMemberEmail(username);

				
		if (memberId != -1) {
			try {
				connection = dataSource.getConnection();
				String sql = "INSERT INTO mailbox (mem_id, per_id, subject, message, mailbox, viewed, special, video, date) "
						+ " VALUES (?, ?, ?, ?, 'inbox', '0', '', 0, ?)";
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setInt(1, memberId);
				// The sender id is the member's own id, so the mailbox entry appears to come from
				// the recipient.
				preparedStatement.setInt(2, memberId);
				preparedStatement.setString(3, "Your Jalraren free trial is about to end");
				// The HTML body passes the recipient's email through escapeHtml in the unsubscribe
				// line; the rest of the markup is fixed text.
				String messageHtml = 	"<html>\n"+
										"<head>\n"+
										"<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\">\n"+
										"\n"+
										"    \n"+
										"\n"+
										
										"<style type=\"text/css\">body,.backgroundTable{background-color:#FFFFCC;}"+
											"#contentTable{border:0px none #000000;margin-top:10px;}"+
											".headerTop{background-color:#FFFFCC;border-top:0px none #000000;border-bottom:0px none #FFFFFF;text-align:center;padding:0px;}"+
											".adminText{font-size:10px;color:#663300;line-height:200%;font-family:Verdana;text-decoration:none;}"+
											".headerBar{background-color:#FFFFFF;border-top:0px none #333333;border-bottom:0px none #FFFFFF;padding:10px;}"+
											".headerBarText{color:#333333;font-size:30px;font-family:Arial;font-weight:normal;text-align:left;}"+
											".title{font-size:24;font-weight:bold;color:#666666;font-family:Arial;line-height:150%;}"+
											".subTitle{font-size:14;font-weight:bold;color:#666666;font-style:normal;font-family:Arial;}"+
											".defaultText{font-size:12px;color:#333333;line-height:150%;font-family:Verdana;background-color:#FFFFFF;padding:20px;border:0px none #FFFFFF;}"+
											".footerRow{background-color:#cccccc;border-top:0px none #FFFFFF;padding:20px;}"+
											".footerText{font-size:9;color:#333333;line-height:100%;font-family:Verdana;}"+
											"a,a:link,a:visited{color:#800000;text-decoration:underline;font-weight:normal;}"+
											".headerTop a{color:#663300;text-decoration:none;font-weight:normal;}"+
											".footerRow a{color:#FFFFFF;text-decoration:underline;font-weight:normal;}"+
											".headerBarText a{color:#000000;text-decoration:none;}"+
											"a,a:link,a:visited{color:#FF6D22;}"+
											"body,.backgroundTable{background-color:#FFFFFF;}</style></head>\n"+
										"<body leftmargin=\"0\" marginwidth=\"0\" topmargin=\"0\" marginheight=\"0\" offset=\"0\" style=\"background-color: #FFFFFF;\">\n"+
										"\n"+
										"<table width=\"100%\" cellspacing=\"0\" class=\"backgroundTable\" style=\"background-color: #FFFFFF;\">\n"+
										"<tr>\n"+
										"<td valign=\"top\" align=\"center\">\n"+
										"\n"+
										
										

										"<table id=\"contentTable\" cellspacing=\"0\" cellpadding=\"0\" width=\"600\" style=\"border: 0px none #000000;margin-top: 10px;\"><tr><td>\n"+
										"<table width=\"600\" cellpadding=\"0\" cellspacing=\"0\">\n"+
										"\n"+
										"<tr>\n"+
										"<td class=\"headerBar\" style=\"background-color: #FFFFFF;border-top: 0px none #333333;border-bottom: 0px none #FFFFFF;padding: 10px;\">"+
										"  <div class=\"headerBarText\" style=\"color: #333333;font-size: 30px;font-family: Arial;font-weight: normal;text-align: left;\">    "+
										"<div style=\"text-align: left;\">"+
										"      <a href=\"https://www.studio.example/MSDB/SubscriptionsServlet?src=reminder\" style=\"color: #000000;text-decoration: none;font-weight: normal;\" > "+
										"       <img src=\"http://www.studio.example/images/Registration1_Banner4.1.jpg\" alt=\"Subscribe today and get fantastic value!\" border=\"0\" style=\"margin: 0; padding: 0;\">"+
										"      </a>"+
										"    </div>"+
										"  </div>"+
										"</td>\n"+
										"</tr>\n"+
										"\n"+
										"\n"+
										
										"</table>\n"+
										"\n"+
										"\n"+
										"<table width=\"600\" cellpadding=\"20\" cellspacing=\"0\" class=\"bodyTable\">\n"+
										"<tr>\n"+
										"<td valign=\"top\" align=\"left\" class=\"defaultText\" style=\"font-size: 12px;color: #333333;line-height: 150%;font-family: Verdana;background-color: #FFFFFF;padding: 20px;border: 0px none #FFFFFF;\">"+
										"<p><b>"+ 
										"Your 30 day free trial of Jalraren will shortly end. To continue using it, you will need to purchase a membership."+
										"</b><br> <br> "+
										"Jalraren members get:</p> <ul> "+
										"    <li>Full Jalraren virtual movie studio, plus all upgrades</li> "+
										"    <li>Access to thousands of additional official costumes, sets, props, and animations</li> "+
										"    <li>Access to hundreds of user-created mods</li> "+
										"    <li>Modder's workshop to create your own content</li> "+
										"</ul> There are many different membership plans available to suit any budget, starting at just $7.99/&pound;4.99/&euro;6.49 a month. &nbsp;"+
										"With a monthly, three-monthly, or annual membership, you'll also get free Jalraren points which you can use to rent or buy official content packs.&nbsp;"+
										"("+
										"<b><a style=\"color: rgb(255, 109, 34); text-decoration: underline; font-weight: normal; \" href=\"http://lists.studio.example/track/click?u=MAILCHIMP_ACCOUNT_ID&id=CLICK_LINK_ID&e=SUBSCRIBER_ID\">More about membership plans</a></b>"+
									    ")<br>"+
										"<div style=\"text-align: center; \"><a style=\"color: rgb(255, 109, 34); text-decoration: underline; font-weight: normal; \" href=\"https://www.studio.example/MSDB/SubscriptionsServlet?src=reminder\">"+
										"<img width=\"197\" height=\"197\" border=\"0\" alt=\"\" src=\"http://www.studio.example/images/BuyMembershipNow_button.jpg\"></a></div> "+
										"<br type=\"_moz\"></td>\n"+
										"</tr>\n"+
										"\n"+
										"<tr>\n"+
										"<td class=\"footerRow\" align=\"left\" valign=\"top\" style=\"background-color: #cccccc;border-top: 0px none #FFFFFF;padding: 20px;\">\n"+
										"<div class=\"footerText\" style=\"font-size: 9;color: #333333;line-height: 100%;font-family: Verdana;\">\n"+
										"\n"+
										"    You have received this email because you are a registered Jalraren user.<br>\n"+
										"    <br>\n"+
										"    <a href=\"http://www.studio.example/community/index.php?page=account\" style=\"color: #FFFFFF;text-decoration: underline;font-weight: normal;\">Unsubscribe</a> " +
										escapeHtml(email)+
										" from this list \n"+
										"    <br>\n"+
										"    <strong>Our mailing address is:</strong><br>\n"+
										"    <div class=\"vcard\"><span class=\"fn org\">Jalraren</span><div class=\"adr\"><div class=\"street-address\">1 Example Street</div><span class=\"locality\">Exampletown</span>, <span class=\"region\">Exampleshire</span>  <span class=\"postal-code\">EX1 1AA</span></div><br><a href=\"http://lists.studio.example/vcard?u=MAILCHIMP_ACCOUNT_ID&id=VCARD_ID\" class=\"hcard-download\">Add us to your address book</a></div><br>\n"+
										"    <em>Copyright (C) 2009 Jalraren All rights reserved.</em><br>\n"+
										"\n"+
										"\n"+
										"</div>\n"+
										"\n"+
										"</td>\n"+
										"</tr>\n"+
										"\n"+
										"</table>\n"+
										"\n"+
										"</td></tr></table>\n"+
										"\n"+
										"</td>\n"+
										"</tr>\n"+
										"</table>\n"+
										"\n"+
										"<img src=\"http://lists.studio.example/track/open.php?u=MAILCHIMP_ACCOUNT_ID&id=OPEN_TRACKING_ID&e=SUBSCRIBER_ID\" height=\"1\" width=\"1\"></body>\n"+
										"</html>";
				
				// Used as the text part of the email, although it is HTML markup too; it differs
				// from messageHtml mainly in inserting the email address unescaped.
				String message = 	"<html>\n"+
									"<head>\n"+
									"<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\">\n"+
									"\n"+
									"    \n"+
									"<style type=\"text/css\">body,.backgroundTable{background-color:#FFFFCC;}"+
									"#contentTable{border:0px none #000000;margin-top:10px;}"+
									".headerTop{background-color:#FFFFCC;border-top:0px none #000000;border-bottom:0px none #FFFFFF;text-align:center;padding:0px;}"+
									".adminText{font-size:10px;color:#663300;line-height:200%;font-family:Verdana;text-decoration:none;}"+
									".headerBar{background-color:#FFFFFF;border-top:0px none #333333;border-bottom:0px none #FFFFFF;padding:10px;}"+
									".headerBarText{color:#333333;font-size:30px;font-family:Arial;font-weight:normal;text-align:left;}"+
									".title{font-size:24;font-weight:bold;color:#666666;font-family:Arial;line-height:150%;}"+
									".subTitle{font-size:14;font-weight:bold;color:#666666;font-style:normal;font-family:Arial;}"+
									".defaultText{font-size:12px;color:#333333;line-height:150%;font-family:Verdana;background-color:#FFFFFF;padding:20px;border:0px none #FFFFFF;}"+
									".footerRow{background-color:#cccccc;border-top:0px none #FFFFFF;padding:20px;}"+
									".footerText{font-size:9;color:#333333;line-height:100%;font-family:Verdana;}"+
									"a,a:link,a:visited{color:#800000;text-decoration:underline;font-weight:normal;}"+
									".headerTop a{color:#663300;text-decoration:none;font-weight:normal;}"+
									".footerRow a{color:#FFFFFF;text-decoration:underline;font-weight:normal;}"+
									".headerBarText a{color:#000000;text-decoration:none;}"+
									"a,a:link,a:visited{color:#FF6D22;}"+
									"body,.backgroundTable{background-color:#FFFFFF;}</style></head>\n"+
									"<body leftmargin=\"0\" marginwidth=\"0\" topmargin=\"0\" marginheight=\"0\" offset=\"0\" style=\"background-color: #FFFFFF;\">\n"+
									"\n"+
									"<table width=\"100%\" cellspacing=\"0\" class=\"backgroundTable\" style=\"background-color: #FFFFFF;\">\n"+
									"<tr>\n"+
									"<td valign=\"top\" align=\"center\">\n"+
									"\n"+
									
	
	
									"<table id=\"contentTable\" cellspacing=\"0\" cellpadding=\"0\" width=\"600\" style=\"border: 0px none #000000;margin-top: 10px;\"><tr><td>\n"+
									"<table width=\"600\" cellpadding=\"0\" cellspacing=\"0\">\n"+
									"\n"+
									"<tr>\n"+
									"<td class=\"headerBar\" style=\"background-color: #FFFFFF;border-top: 0px none #333333;border-bottom: 0px none #FFFFFF;padding: 10px;\">"+
									"  <div class=\"headerBarText\" style=\"color: #333333;font-size: 30px;font-family: Arial;font-weight: normal;text-align: left;\">    "+
									"<div style=\"text-align: left;\">"+
									"      <a href=\"https://www.studio.example/MSDB/SubscriptionsServlet?src=reminder\" style=\"color: #000000;text-decoration: none;font-weight: normal;\" > "+
									"       <img src=\"http://www.studio.example/images/Registration1_Banner4.1.jpg\" alt=\"Subscribe today and get fantastic value!\" border=\"0\" style=\"margin: 0; padding: 0;\">"+
									"      </a>"+
									"    </div>"+
									"  </div>"+
									"</td>\n"+
									"</tr>\n"+
									"\n"+
									"\n"+
									
									"</table>\n"+
									"\n"+
									"\n"+
									"<table width=\"600\" cellpadding=\"20\" cellspacing=\"0\" class=\"bodyTable\">\n"+
									"<tr>\n"+
									"<td valign=\"top\" align=\"left\" class=\"defaultText\" style=\"font-size: 12px;color: #333333;line-height: 150%;font-family: Verdana;background-color: #FFFFFF;padding: 20px;border: 0px none #FFFFFF;\">"+
									"<p> <b>"+ 
									"Your 30 day free trial of Jalraren will shortly end. To continue using it, you will need to purchase a membership."+
									"</b><br> <br> "+
									"  Jalraren members get:</p> <ul> "+
									"    <li>Full Jalraren virtual movie studio, plus all upgrades</li> "+
									"    <li>Access to thousands of additional official costumes, sets, props, and animations</li> "+
									"    <li>Access to hundreds of user-created mods</li> "+
									"    <li>Modder's workshop to create your own content</li> "+
									"</ul> There are many different membership plans available to suit any budget, starting at just $7.99/&pound;4.99/&euro;6.49 a month. &nbsp;"+
									"With a monthly, three-monthly, or annual membership, you'll also get free Jalraren points which you can use to rent or buy official content packs.&nbsp;"+
									"("+
									"<b><a style=\"color: rgb(255, 109, 34); text-decoration: underline; font-weight: normal; \" href=\"http://lists.studio.example/track/click?u=MAILCHIMP_ACCOUNT_ID&id=CLICK_LINK_ID&e=SUBSCRIBER_ID\">More about membership plans</a></b>"+
								    ")<br>"+
									"<div style=\"text-align: center; \"><a style=\"color: rgb(255, 109, 34); text-decoration: underline; font-weight: normal; \" href=\"https://www.studio.example/MSDB/SubscriptionsServlet?src=reminder\">"+
									"<img width=\"197\" height=\"197\" border=\"0\" alt=\"\" src=\"http://www.studio.example/images/BuyMembershipNow_button.jpg\"></a></div> "+
									"<br type=\"_moz\"></td>\n"+
									"</tr>\n"+
									"\n"+
									"<tr>\n"+
									"<td class=\"footerRow\" align=\"left\" valign=\"top\" style=\"background-color: #cccccc;border-top: 0px none #FFFFFF;padding: 20px;\">\n"+
									"<div class=\"footerText\" style=\"font-size: 9;color: #333333;line-height: 100%;font-family: Verdana;\">\n"+
									"\n"+
									"    You have received this email because you are a registered Jalraren user.<br>\n"+
									"    <br>\n"+
									"    <a href=\"http://www.studio.example/community/index.php?page=account\" style=\"color: #FFFFFF;text-decoration: underline;font-weight: normal;\">Unsubscribe</a> " +
									email+
									" from this list \n"+
									"    <br>\n"+
									"    <strong>Our mailing address is:</strong><br>\n"+
									"    <div class=\"vcard\"><span class=\"fn org\">Jalraren</span><div class=\"adr\"><div class=\"street-address\">1 Example Street</div><span class=\"locality\">Exampletown</span>, <span class=\"region\">Exampleshire</span>  <span class=\"postal-code\">EX1 1AA</span></div><br><a href=\"http://lists.studio.example/vcard?u=MAILCHIMP_ACCOUNT_ID&id=VCARD_ID\" class=\"hcard-download\">Add us to your address book</a></div><br>\n"+
									"    <em>Copyright (C) 2009 Jalraren All rights reserved.</em><br>\n"+
									"\n"+
									"\n"+
									"</div>\n"+
									"\n"+
									"</td>\n"+
									"</tr>\n"+
									"\n"+
									"</table>\n"+
									"\n"+
									"</td></tr></table>\n"+
									"\n"+
									"</td>\n"+
									"</tr>\n"+
									"</table>\n"+
									"\n"+
									"<img src=\"http://lists.studio.example/track/open.php?u=MAILCHIMP_ACCOUNT_ID&id=OPEN_TRACKING_ID&e=SUBSCRIBER_ID\" height=\"1\" width=\"1\"></body>\n"+
									"</html>";

				// The escaped HTML version is the one stored in the mailbox.
				preparedStatement.setString(4, messageHtml);
				preparedStatement.setInt(5, creationDate);
				preparedStatement.executeUpdate();
				EmailService emailService = EmailServiceFactory.getInstance().getService();
				// Sent only after the mailbox row is written, so a failed send raises
				// DatabaseException while the stored row remains.
				emailService.sendTextAndHtml(email, "info@studio.example", "Your Jalraren free trial is about to end", message, messageHtml);
			} catch (Exception e) {
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		} else {
			throw new DatabaseException("Can't find Cliphouse member id for user "+username);
		}
		
		return messageId;
	}
	
	
	/**
	 * Send a welcome message with the account details
	 * 
	 * @param username The username 
	 * @param password The password, which is neither stored in the mailbox nor sent
	 * 
	 * @return The message id, currently always -1
	 */
	public int sendWelcomeMessage(String username, String password) throws DatabaseException {
		
		// Same shape as sendSubsReminder: look up the member, write a self-addressed mailbox row,
		// then send the email.
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int messageId = -1;
		int creationDate = (int) (new Date().getTime() / 1000);

		int memberId = getMemberId(username);
		String email = getMemberEmail(username);

				
		if (memberId != -1) {
			try {
				connection = dataSource.getConnection();
				String sql = "INSERT INTO mailbox (mem_id, per_id, subject, message, mailbox, viewed, special, video, date) "
						+ " VALUES (?, ?, ?, ?, 'inbox', '0', '', 0, ?)";
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setInt(1, memberId);
				// The sender id is the member's own id, as in sendSubsReminder.
				preparedStatement.setInt(2, memberId);
				preparedStatement.setString(3, "Registration confirmation email");
				// The username is escaped before it is placed in the HTML; the password parameter
				// never appears in either body.
				String messageHtml = 	"Hi ,<br />\n"+
										"<br />\n"+
										"Thanks for registering with Jalraren!<br />\n"+
										"<br />\n"+
										"Here's the boring admin bit.<br />\n"+
										"<br />\n"+
										"Your login details are:<br />\n"+
										"Username: " +escapeHtml(username)+"<br />\n"+
										"Password: the one you chose when registering<br />\n"+
										"<br />\n"+								
										"Visit <a href=\"http://www.studio.example/jalraren/download/download_jalraren\">http://www.studio.example/jalraren/download/download</a> to download Jalraren."+
										"<br />\n"+
										"It's also worth watching some of the tutorials as these will help you get going with Jalraren.<br />\n"+
										"<a href=\"http://www.studio.example/jalraren/tutorials\">http://www.studio.example/jalraren/tutorials</a><br />\n"+										
										"<br />\n";
	
				// Despite being the text part, this body keeps the br and anchor tags and inserts
				// the username unescaped.
				String message = 	"Hi ,<br />\n"+
									"<br />\n"+
									"Thanks for registering with Jalraren!<br />\n"+
									"<br />\n"+
									"Here's the boring admin bit.<br />\n"+
									"<br />\n"+
									"Your login details are:<br />\n"+
									"Username: " +username+"<br />\n"+
									"Password: the one you chose when registering<br />\n"+
									"<br />\n"+								
									"Visit <a href=\"http://www.studio.example/jalraren/download/download_jalraren\">http://www.studio.example/jalraren/download/download</a> to download Jalraren."+
									"<br />\n"+
									"It's also worth watching some of the tutorials as these will help you get going with Jalraren.<br />\n"+
									"<a href=\"http://www.studio.example/jalraren/tutorials\">http://www.studio.example/jalraren/tutorials</a><br />\n"+										
									"<br />\n";

				// The escaped HTML body is what the mailbox stores.
				preparedStatement.setString(4, messageHtml);
				preparedStatement.setInt(5, creationDate);
				preparedStatement.executeUpdate();
				EmailService emailService = EmailServiceFactory.getInstance().getService();
				// Emails the address from getMemberEmail, which is null when the member row has no
				// email.
				emailService.sendTextAndHtml(email, "info@studio.example", "Registration confirmation email", message, messageHtml);
			} catch (Exception e) {
				LOGGER.error("Error accessing Cliphouse database", e);
				throw new DatabaseException("Error accessing Cliphouse database: " + e.toString());
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close PreparedStatement", e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						LOGGER.warn("Unable to close Connection", e);
					}
				}
			}
		} else {
			throw new DatabaseException("Can't find Cliphouse member id for user "+username);
		}
		
		return messageId;
	}
		
	
	
	/**
	 * Replaces the five characters &, <, >, double quote and single quote with entities and copies
	 * every other character; for example "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;", and null
	 * gives null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Sized to the input length as a starting capacity; the builder grows whenever entities
		// make the output longer.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Turns a stored friends string into Friend objects in two phases: expand it into member-id
	 * strings, then load those members with one IN query. An empty expansion returns the empty
	 * list before any connection is borrowed.
	 */
	private List getFriends(StringBuffer friendString) throws DatabaseException
	{
		
		 Connection                  connection = null;
	     Statement                   statement = null;
	     ResultSet                   resultSet = null;
	     List friendList = new ArrayList();
		// Commas and pipes both act as separators, so for example "|3|5-7,9|" yields the tokens
		// "3", "5-7" and "9", and empty pieces between separators are skipped.
		StringTokenizer st = new StringTokenizer(friendString.toString(),",|");
		while(st.hasMoreTokens())
		{
			String token=st.nextToken();
			
			// Tokens like "3-7" stand for a range of member ids
			if (token.indexOf("-")>-1)
			{
				try
				{
						// Example: "5-7" splits into "5" and "7" and adds "5", "6" and "7"; a
						// reversed range such as "7-5" adds nothing because start exceeds end.
						StringTokenizer st2 = new StringTokenizer(token,"|-");
						while(st2.hasMoreTokens())
						{
							String token2=st2.nextToken();
							long start = Long.parseLong(token2);
							// A range without an end, such as "5-", throws here, and the empty
							// catch drops that token; for "5-7-9" the first pair adds 5 to 7
							// before the leftover "9" throws.
							token2=st2.nextToken();
							long end = Long.parseLong(token2);
							for (long i=start; i<=end; i++)
							{
								friendList.add(String.valueOf(i));
							}
						}
					
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// Plain tokens are added as they are, without being parsed as numbers.
				friendList.add(token);
			}
		}
		StringBuffer friendsFound=new StringBuffer();
		
		// Nothing to look up, so no connection is borrowed and the empty list is returned.
		if (friendList.isEmpty()) return friendList;
		boolean first=true;
		// Joins the ids with commas and no spaces; for example ["3", "5", "6"] becomes "3,5,6".
		for (Iterator it=friendList.iterator(); it.hasNext(); )
		{
			Object object = it.next();
			if (first)
			{
				first=false;
				friendsFound.append((String)object);
			}
			else
			{
				friendsFound.append(","+object);
			}

		}

		try
	        {
	            connection = dataSource.getConnection();
	            statement = connection.createStatement();
	            
	            // The variable now switches from holding id strings to holding Friend objects.
	            friendList = new ArrayList();
	
			// Example: the ids "3,5,6,7,9" give "... and m.mem_id in (3,5,6,7,9)"; repeated ids
			// return a single row each, and members without a profiles row are left out by the
			// join.
			String sql = "select m.mem_id,m.username,p.avatar from members m, profiles p where m.mem_id=p.mem_id and m.mem_id in ("+friendsFound+")";
			resultSet = statement.executeQuery(sql);
			
			// Rows come back in whatever order the database returns them, not in the order of the
			// friends string.
			while (resultSet.next())
			{
				
				Friend friend = new Friend();
				friend.setId(resultSet.getInt("mem_id"));
				friend.setName(resultSet.getString("username"));
				friend.setAvatarSrc(resultSet.getString("avatar"));
				
				friendList.add(friend);
			}
	
	            
	        }
	        catch (Exception e)
	        {
	            LOGGER.error("Error accessing Cliphouse database", e);
	            throw new DatabaseException("Error accessing Cliphouse database", e);
	        }
	        finally
	        {
	            if (resultSet != null)
	            {
	                try
	                {
	                    resultSet.close();
	                }
	                catch (Exception e)
	                {
	                    LOGGER.warn("Unable to close ResultSet", e);
	                }
	            }
	            if (statement != null)
	            {
	                try
	                {
	                    statement.close();
	                }
	                catch (Exception e)
	                {
	                    LOGGER.warn("Unable to close Statement", e);
	                }
	            }
	            if (connection != null)
	            {
	                try
	                {
	                    connection.close();
	                }
	                catch (Exception e)
	                {
	                    LOGGER.warn("Unable to close Connection", e);
	                }
	            }
	        }
	        return friendList;	
	}	
	

}
