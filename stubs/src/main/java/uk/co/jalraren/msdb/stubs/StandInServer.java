package uk.co.jalraren.msdb.stubs;

/*
 * Stand-in, for tests and examples on this machine, for the outside HTTP servers msdb calls. It
 * is not the real server:
 * - the Cliphouse video encoder (path /cliphouse/encode?vid_id=N): it only records the video ids
 *   it was asked to encode and answers 200;
 * - the MSDB web application's remote servlets (paths /MSDB/UserServiceRemoteServlet and
 *   /MSDB/MovieServiceRemoteServlet): each reads the XStream call array (method name, then
 *   arguments) that UserServiceRemote or MovieServiceRemote posts, calls the project's own
 *   UserServiceHibernate (through UserServiceFactory) or MovieServiceCliphouse, and answers the
 *   result or the thrown exception as XStream XML (null for a void method), with Hibernate's
 *   proxies and collections written as the plain objects. A User arrives without its transient
 *   fields, so save and changePassword keep the stored email where the arriving user has none.
 *   Hibernate's session factory is built at start, as the web application has it before its
 *   first call. checkLoginCredentials is answered
 *   signed: the signature's length (int), the SHA256withRSA signature of the XML's UTF-8 bytes
 *   made with a key pair generated at start (see getPublicKey()), then the XML (writeUTF).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernateProxyConverter;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.services.movie.cliphouse.MovieServiceCliphouse;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class StandInServer {
	private final HttpServer server;
	private final List<Integer> encodedVideoIds = new ArrayList<Integer>();
	private final KeyPair keyPair;
	private final XStream xstream = new XStream() {
		@Override
		protected MapperWrapper wrapMapper(MapperWrapper next) {
			return new HibernateMapper(next);
		}
	};

	/**
	 * Starts the server on localhost at the given port (0: any free port, see getPort()).
	 */
	public StandInServer(int port) throws IOException, GeneralSecurityException {
		keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		HibernateSessionFactoryManager.getSessionFactory(ApplicationProperties.getProperty("service.hibernate.sessionFactory", "hibernate.cfg.xml.LOCAL"));
		xstream.registerConverter(new HibernateProxyConverter());
		xstream.registerConverter(new HibernatePersistentCollectionConverter(xstream.getMapper()));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/cliphouse/encode", this::encode);
		server.createContext("/MSDB/UserServiceRemoteServlet", exchange -> serve(exchange, true));
		server.createContext("/MSDB/MovieServiceRemoteServlet", exchange -> serve(exchange, false));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The key that verifies the signed checkLoginCredentials replies.
	 */
	public PublicKey getPublicKey() {
		return keyPair.getPublic();
	}

	/**
	 * The video ids the encoder was asked for, oldest first.
	 */
	public synchronized List<Integer> getEncodedVideoIds() {
		return new ArrayList<Integer>(encodedVideoIds);
	}

	public void stop() {
		server.stop(0);
	}

	private void encode(HttpExchange exchange) throws IOException {
		int status = 400;
		for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (parameter.matches("vid_id=\\d+")) {
				synchronized (this) {
					encodedVideoIds.add(Integer.valueOf(parameter.substring(7)));
				}
				status = 200;
			}
		}
		reply(exchange, status, status == 200 ? "queued" : "vid_id missing");
	}

	/**
	 * Answers one remote call; the clients write and read the platform's default charset.
	 */
	private void serve(HttpExchange exchange, boolean userService) throws IOException {
		Object[] call = (Object[]) xstream.fromXML(new String(exchange.getRequestBody().readAllBytes(), Charset.defaultCharset()));
		Object result;
		try {
			result = userService ? callUserService(call) : callMovieService(call);
		} catch (Exception e) {
			result = e;
		}
		String xml = xstream.toXML(result);
		if (!"checkLoginCredentials".equals(call[0])) {
			reply(exchange, 200, xml);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(body)) {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(xml.getBytes(StandardCharsets.UTF_8));
			byte[] signed = signature.sign();
			out.writeInt(signed.length);
			out.write(signed);
			out.writeUTF(xml);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		reply(exchange, 200, body.toByteArray());
	}

	/**
	 * Calls the user service as UserServiceRemote names its calls.
	 */
	private static Object callUserService(Object[] call) throws Exception {
		UserService users = UserServiceFactory.getInstance().getService();
		switch ((String) call[0]) {
		case "register": return users.register((String) call[1], (String) call[2]);
		case "getByName": return users.get((String) call[1]);
		case "getById": return users.get((Long) call[1]);
		case "getByEmail": return users.getByEmail((String) call[1]);
		case "checkLoginCredentials": return users.checkLoginCredentials((String) call[1], (String) call[2]);
		case "save":
			if (call[1] instanceof Licence) {
				users.saveLicence((Licence) call[1]);
			} else {
				users.save(withStoredEmail(users, (User) call[1]));
			}
			return null;
		case "delete": users.delete((User) call[1]); return null;
		case "changePassword": users.changePassword(withStoredEmail(users, (User) call[1]), (String) call[2]); return null;
		case "getMessages": return users.getMessages((User) call[1]);
		case "getUnreadMessageCount": return users.getUnreadMessageCount((User) call[1]);
		case "search": return users.search((UserSearchCriteria) call[1]);
		case "searchCount": return users.searchCount((UserSearchCriteria) call[1]);
		case "simpleSearch": return users.simpleSearch((String) call[1], (Integer) call[2], (Integer) call[3]);
		case "simpleSearchCount": return users.simpleSearchCount((String) call[1]);
		case "getLicences": return users.getLicences((User) call[1]);
		case "buyLicence": users.buyLicence((User) call[1], (String) call[2], (Integer) call[3]); return null;
		case "addLicence": users.addLicence((Licence) call[1]); return null;
		case "addLicences": users.addLicences((List) call[1]); return null;
		case "getLicencesByDateRange": return users.getLicences((Date) call[1], (Date) call[2]);
		case "deleteLicence": users.deleteLicence((Licence) call[1]); return null;
		case "getPoints": return users.getPoints((Long) call[1]);
		case "awardLoyaltyPoints": return users.awardLoyaltyPoints((Long) call[1], (Integer) call[2], (String) call[3], (Long) call[4]);
		case "moveLoyaltyPoints": return users.moveLoyaltyPoints((Long) call[1], (Integer) call[2], (String) call[3], (Long) call[4]);
		case "getLoyaltyPointAwardHistory": return users.getLoyaltyPointAwardHistory((Long) call[1]);
		case "getPublisherLicence": return users.getPublisherLicence((User) call[1]);
		case "addPublisherLicence": users.addPublisherLicence((PublisherLicence) call[1]); return null;
		case "createPublisherLicence": users.createPublisherLicence((User) call[1], (String) call[2], (String) call[3], (byte[]) call[4]); return null;
		case "deletePublisherLicence": users.deletePublisherLicence((User) call[1]); return null;
		case "addFriendReferral": users.addFriendReferral((FriendReferral) call[1]); return null;
		case "getFriendReferral":
			return call[1] instanceof User ? users.getFriendReferral((User) call[1]) : users.getFriendReferral((String) call[1]);
		case "saveFriendReferral": users.saveFriendReferral((FriendReferral) call[1]); return null;
		case "addUserLoginRecord": users.addUserLoginRecord((UserLoginRecord) call[1]); return null;
		case "submitHardwareReport": users.submitHardwareReport((User) call[1], (String) call[2], (String) call[3], (String) call[4], (String) call[5]); return null;
		case "getHardwareReports": return users.getHardwareReports((Date) call[1], (Date) call[2]);
		case "addLicenceGrantRevokeRecord": users.addLicenceGrantRevokeRecord((LicenceGrantRevokeRecord) call[1]); return null;
		case "hasExpired": return users.hasExpired((Long) call[1]);
		case "hadFreeContentPack":
			ContentPack pack = new ContentPack();
			pack.setProductId((String) call[2]);
			return users.hadFreeContentPack(users.get((Long) call[1]), pack);
		default: throw new IllegalArgumentException("No user service call " + call[0]);
		}
	}

	/**
	 * Gives the arriving user the stored user's email where it has none.
	 */
	private static User withStoredEmail(UserService users, User user) throws Exception {
		User stored = user.getEmail() == null && user.getId() != null ? users.get(user.getId()) : null;
		if (stored != null) {
			user.setEmail(stored.getEmail());
		}
		return user;
	}

	/**
	 * Calls the movie service as MovieServiceRemote names its calls.
	 */
	private static Object callMovieService(Object[] call) throws Exception {
		MovieServiceCliphouse movies = new MovieServiceCliphouse();
		switch ((String) call[0]) {
		case "get": return movies.get((Long) call[1]);
		case "create": return movies.create((Movie) call[1]);
		case "save": movies.save((Movie) call[1]); return null;
		case "delete": movies.delete((Movie) call[1]); return null;
		default: throw new IllegalArgumentException("No movie service call " + call[0]);
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(Charset.defaultCharset()));
	}

	private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
