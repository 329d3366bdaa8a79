package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;

/**
 * What the shopping services share: criteria lookups and stores, each in its own transaction
 * (ServiceHibernate.inTransaction).
 */
abstract class ShoppingHibernate extends ServiceHibernate {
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
