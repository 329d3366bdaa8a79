package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;

/**
 * What the shopping services share: each call runs in its own transaction on the session
 * factory's current session. A HibernateException is rolled back and rethrown as
 * DatabaseException; any other failure is rolled back and rethrown as it is.
 */
abstract class ShoppingHibernate extends ServiceHibernate {
	private final Logger LOGGER = Logger.getLogger(getClass().getName());

	protected <R> R inTransaction(Function<Session, R> work) throws DatabaseException {
		Session session = null;
		try {
			session = getSession();
			session.beginTransaction();
			R result = work.apply(session);
			session.getTransaction().commit();
			return result;
		} catch (RuntimeException e) {
			LOGGER.error("Hibernate error", e);
			try {
				if (session != null && session.getTransaction().isActive()) {
					session.getTransaction().rollback();
				}
			} catch (HibernateException he2) {
				LOGGER.warn("Unable to rollback failed transaction", he2);
			}
			if (e instanceof HibernateException) {
				throw new DatabaseException(e);
			}
			throw e;
		}
	}

	protected static Criteria criteria(Session session, Class type, Criterion... restrictions) {
		Criteria criteria = session.createCriteria(type);
		for (Criterion restriction : restrictions) {
			criteria.add(restriction);
		}
		return criteria;
	}

	protected List list(Class type, Criterion... restrictions) throws DatabaseException {
		return inTransaction(session -> criteria(session, type, restrictions).list());
	}

	/**
	 * The first match, or null when nothing matches.
	 */
	protected <T> T first(Class<T> type, Criterion... restrictions) throws DatabaseException {
		return inTransaction(session -> (T) criteria(session, type, restrictions).setMaxResults(1).uniqueResult());
	}

	/**
	 * Inserts a new object or updates a stored one.
	 */
	protected void store(Object object) throws DatabaseException {
		inTransaction(session -> {
			session.saveOrUpdate(object);
			return null;
		});
	}
}
