/*
 * Hibernate-backed movie service that reads landing pages and reads, creates, updates and deletes
 * movies, each call in its own transaction on the current session of the factory looked up by the
 * inherited hibernateConfigFile. Every method follows the same order: get the session, begin, run
 * one query or write, commit. On a HibernateException it logs, attempts a rollback and rethrows as
 * DatabaseException. save also stamps upload dates on new movie files. When the movie then has
 * exactly one file, save registers it through CliphouseUtils, records the movie-to-video mapping
 * through a second session factory, and starts a background encoding thread.
 */
package uk.co.jalraren.msdb.services.movie.cliphouse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.movie.LandingPage;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.movie.MovieService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.CliphouseUtils;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class MovieServiceCliphouse extends ServiceHibernate implements MovieService  {
	private final Logger LOGGER = Logger.getLogger(MovieServiceCliphouse.class.getName());

	/**
	 * Constructor
	 */
	public MovieServiceCliphouse() {
		super("movie.service.hibernate.sessionFactory");	
	}

	@Override
	public Movie get(Long id) throws DatabaseException {
		Movie result = null;
		Session session = null;
		
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();
			
			// search for movie with specified id
			Criteria criteria = session.createCriteria(Movie.class);
			criteria.add(Restrictions.eq("id", id));
			List results = criteria.list();
			// Only a single match is returned. Zero rows, for example an id with no movie, leave
			// result null, so callers cannot tell a missing id from a duplicate one.
			if(results.size() == 1) {
				result = (Movie)results.get(0);
			}
			
			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			// A failed rollback is only logged, so the original HibernateException is the one that
			// reaches the caller inside DatabaseException.
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
				
		return result;
	}

	public LandingPage getLandingPage(Long id) throws DatabaseException {
		LandingPage result = null;
		Session session = null;
		
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();
			
			// search for Landing page with specified id
			Criteria criteria = session.createCriteria(LandingPage.class);
			criteria.add(Restrictions.eq("id", id));
			List results = criteria.list();
			// Same rule as get: any count other than one yields null.
			if(results.size() == 1) {
				result = (LandingPage)results.get(0);
			}
			
			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
				
		return result;
	}

	/**
	 * Returns only pages whose active flag is true. The initial empty list is replaced by the
	 * query result, so no matching pages gives an empty list rather than null.
	 */
	public List getAllLandingPages() throws DatabaseException {
		List result = new ArrayList();
		Session session = null;
		
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();
			
			// search for Landing pages that are marked as active
			Criteria criteria = session.createCriteria(LandingPage.class);
			criteria.add(Restrictions.eq("active", true));
			result = criteria.list();
			
			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
				
		return result;
	}
	
	@Override
	public Movie create(Movie movie) throws ValidationException, DatabaseException {
		Session session = null;
		
		// Director is required and is checked before any session is opened. Its absence is
		// reported as DatabaseException, not ValidationException.
		if(movie.getDirector() == null) 
			throw new DatabaseException("Invalid Movie: director field is null");

		// A null title or creation date is filled in on the caller's own object. The same instance
		// is returned, carrying the identifier Hibernate's save assigns to it.
		if(movie.getTitle() == null) {
			movie.setTitle("Untitled");
		}
		
		if(movie.getCreationDate() == null) {
			movie.setCreationDate(new Date());
		}
		
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();

			// create movie 
			session.save(movie);

			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
		
		return movie;
	}

	@Override
	public void save(Movie movie) throws DatabaseException {
		Session session = null;
		
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();

			// look for new movie files in the movie
			Set movieFileSet = movie.getMovieFiles();
			// Only files without an upload date are stamped, so earlier uploads keep their
			// original date. The stamping happens before update, so the new dates are written in
			// the same transaction.
			Iterator iterator = movieFileSet.iterator();
			while(iterator.hasNext()) {
				MovieFile movieFile = (MovieFile)iterator.next();
				if(movieFile.getUploadDate() == null) {
					movieFile.setUploadDate(new Date());
				}
			}

			// save movie 
			session.update(movie);

			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
		
		// keep track of uploaded movie files
		if(movie.getMovieFiles().size() == 1) {			
			// insert into cliphouse database and retrieve id of inserted video
			int videoId = CliphouseUtils.getInstance().insertVideo(movie);
			// A result of -1 from insertVideo skips both the mapping row and the encoding.
			if(videoId != -1) {
				// now insert row into movie_video_map table
				try {
					// This uses a different session factory, named by the
					// msdb.hibernate.sessionFactory property, so the mapping row goes through that
					// factory, not the movie service's own one.
					SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(ApplicationProperties.getProperty("msdb.hibernate.sessionFactory"));		
					// create a session
					session = sessionFactory.getCurrentSession();
		
					// start transaction
					session.beginTransaction();
		
					// insert row
					session.createSQLQuery("INSERT INTO movie_video_map (movie_id,vid_id) VALUES (" + movie.getId() + "," + videoId + ")").executeUpdate();
		
					// commit changes
					session.getTransaction().commit();
					
				} catch(HibernateException he) {
					LOGGER.error("Hibernate error",he);
					// The movie update stays committed, but the failure is reported and encoding
					// does not start.
					try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
					throw new DatabaseException(he);
				}

				// kick off encoding of the video in a background thread
				CliphouseEncodeURLCallerThread encodeURLCaller = new CliphouseEncodeURLCallerThread(videoId);
				encodeURLCaller.start();				
			}
		}		
	}

	@Override
	public void delete(Movie movie) throws DatabaseException {
		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);		
			// create a session
			session = sessionFactory.getCurrentSession();

			// start transaction
			session.beginTransaction();

			// delete movie
			session.delete(movie);

			// commit changes
			session.getTransaction().commit();
			
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}			
	}
}
