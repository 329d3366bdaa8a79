package uk.co.jalraren.msdb.services.movie.cliphouse;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.movie.LandingPage;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.stubs.StandInServer;
import uk.co.jalraren.msdb.utility.CliphouseUtils;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class MovieServiceCliphouseTest {
	private static StandInServer server;
	private final MovieServiceCliphouse service = new MovieServiceCliphouse();

	@BeforeAll
	static void startEncoder() throws Exception {
		// Port 0 lets the server take any free port, which is then read back to build the URL.
		server = new StandInServer(0);
		System.setProperty("cliphouse.encode.url", "http://localhost:" + server.getPort() + "/cliphouse/encode");
	}

	@AfterAll
	static void stopEncoder() {
		System.clearProperty("cliphouse.encode.url");
		server.stop();
	}

	/** Runs one native statement in msdb (a SELECT gives its one value), or with a null statement saves args[0]. */
	private static Object sql(String sql, Object... args) {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").getCurrentSession();
		session.beginTransaction();
		Object result;
		if (sql == null) {
			result = session.save(args[0]);
		} else {
			NativeQuery query = session.createNativeQuery(sql);
			// Native query parameters are numbered from 1, so args[0] binds to the first question
			// mark.
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i + 1, args[i]);
			}
			result = sql.startsWith("SELECT") ? query.uniqueResult() : query.executeUpdate();
		}
		session.getTransaction().commit();
		return result;
	}

	@Test
	void createGetSaveDelete() throws Exception {
		// Rows that point at the director's movies are removed before the movies, and the movies
		// before the director. In the LIKE patterns, the escaped underscore matches a literal
		// underscore rather than any single character.
		sql("DELETE FROM movie_video_map WHERE movie_id IN (SELECT m.id FROM movies m JOIN users u ON u.id = m.director_id WHERE u.name = 'd_director')");
		sql("DELETE f FROM movie_files f JOIN movies m ON m.id = f.movie_id JOIN users u ON u.id = m.director_id WHERE u.name = 'd_director'");
		sql("DELETE m FROM movies m JOIN users u ON u.id = m.director_id WHERE u.name = 'd_director'");
		sql("DELETE FROM users WHERE name = 'd_director'");
		sql("DELETE FROM file_data WHERE file_store_reference LIKE 'd\\_%'");
		sql("DELETE FROM cliphouse.videos WHERE title LIKE 'd\\_%'");
		// The Cliphouse member is recreated so the director exists there as well as in msdb.
		CliphouseUtils.getInstance().deleteMember("d_director");
		CliphouseUtils.getInstance().createMember("d_director", "pw", "d_director@example.test", "D", "Irector");
		sql("INSERT INTO file_data (file_store_reference, original_file_name) VALUES ('d_video', 'film.mp4'), ('d_poster', 'poster.jpg')");
		User director = new User();
		director.setName("d_director");
		sql(null, director);

		// A movie with no director is refused.
		assertThrows(DatabaseException.class, () -> service.create(new Movie()));
		Movie movie = new Movie();
		movie.setDirector(director);
		// create fills in the default title and the creation date on the passed object itself.
		service.create(movie);
		assertEquals("Untitled", movie.getTitle());
		assertNotNull(movie.getCreationDate());
		assertEquals("d_director", service.get(movie.getId()).getDirector().getName());
		assertNull(service.get(-1L));

		movie.setTitle("d_Film");
		movie.setPosterFileReference("d_poster");
		MovieFile file = new MovieFile();
		file.setVideoFileReference("d_video");
		movie.getMovieFiles().add(file);
		service.save(movie);
		assertNotNull(file.getUploadDate());
		MovieFile stored = (MovieFile) service.get(movie.getId()).getMovieFiles().iterator().next();
		assertNotNull(stored.getUploadDate());
		// The service is expected to add a Cliphouse video whose hashes join the msdb prefix, the
		// store reference and the original file name taken from file_data.
		int videoId = ((Number) sql("SELECT id FROM cliphouse.videos WHERE title = 'd_Film' AND vhash = 'msdb/d_video/film.mp4' AND shash = 'msdb/d_poster/poster.jpg'")).intValue();
		assertEquals(videoId, ((Number) sql("SELECT vid_id FROM movie_video_map WHERE movie_id = ?", movie.getId())).intValue());
		for (int i = 0; i < 50 && !server.getEncodedVideoIds().contains(videoId); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.getEncodedVideoIds().contains(videoId));

		service.delete(movie);
		assertNull(service.get(movie.getId()));
		// Deleting a movie that is already gone throws.
		assertThrows(DatabaseException.class, () -> service.delete(movie));
	}

	@Test
	void landingPages() throws Exception {
		sql("DELETE FROM landing_pages WHERE title LIKE 'd\\_%'");
		LandingPage active = new LandingPage();
		active.setTitle("d_active");
		active.setActive(true);
		LandingPage inactive = new LandingPage();
		inactive.setTitle("d_inactive");
		sql(null, active);
		sql(null, inactive);
		// Fetching by id returns a page even when it is not active.
		assertEquals("d_inactive", service.getLandingPage(inactive.getId()).getTitle());
		List pages = service.getAllLandingPages();
		assertTrue(pages.contains(active));
		// The HashSet lookup passes only if the page's hashCode agrees with its equals.
		assertTrue(new HashSet<Object>(pages).contains(active));
		// The full list holds only active pages.
		assertFalse(pages.contains(inactive));
	}
}
