/*
 * Tests the remote movie service end to end against the local database. It first deletes any
 * earlier test director and that director's movies, then registers the director afresh through the
 * user service. The remote service is pointed at a StandInServer through a system property, and
 * the test checks create, get, save and delete; the finally block clears the property and stops
 * the server.
 */
package uk.co.jalraren.msdb.services.movie.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.movie.MovieService;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.stubs.StandInServer;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class MovieServiceRemoteTest {

	@Test
	void createGetSaveDelete() throws Exception {
		try (Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession()) {
			session.beginTransaction();
			// Movies are deleted first, matched by joining to the director's row, which must still
			// exist for the join to find them.
			session.createNativeQuery("delete m from movies m join users u on u.id = m.director_id where u.name = 'f_director'").executeUpdate();
			session.createNativeQuery("delete from users where name = 'f_director'").executeUpdate();
			session.getTransaction().commit();
		}
		// register throws NameAlreadyRegisteredException while the name exists, so the cleanup
		// above must run first.
		User director = UserServiceFactory.getInstance().getService().register("f_director", "pw");
		StandInServer server = new StandInServer(0);
		System.setProperty("movie.service.remote.servletUrl", "http://localhost:" + server.getPort() + "/MSDB/MovieServiceRemoteServlet");
		try {
			MovieService movies = new MovieServiceRemote();
			DatabaseException noDirector = assertThrows(DatabaseException.class, () -> movies.create(new Movie()));
			assertEquals("Invalid Movie: director field is null", noDirector.getMessage());

			Movie movie = new Movie();
			movie.setDirector(director);
			Movie created = movies.create(movie);
			// A movie created without a title comes back titled "Untitled".
			assertEquals("Untitled", created.getTitle());
			Movie stored = movies.get(created.getId());
			assertEquals("f_director", stored.getDirector().getName());

			// The newline checks that a multi-line title survives the round trip through the
			// server.
			stored.setTitle("f_Film\nPart two");
			movies.save(stored);
			assertEquals("f_Film\nPart two", movies.get(created.getId()).getTitle());
			movies.delete(stored);
			assertNull(movies.get(created.getId()));
		} finally {
			System.clearProperty("movie.service.remote.servletUrl");
			server.stop();
		}
	}
}
