/*
 * Reads and stores GoogleReference rows through the list, first and store helpers that
 * ShoppingHibernate provides. Only the limited lookup builds its own criteria, so that it can add
 * an ordering and a row cap.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.GoogleReference;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.shopping.GoogleReferenceService;

/**
 * GoogleReferenceService on Hibernate.
 */
public class GoogleReferenceServiceHibernate extends ShoppingHibernate implements GoogleReferenceService {

	public List get(String email) throws DatabaseException {
		return list(GoogleReference.class, Restrictions.eq("email", email));
	}

	/**
	 * The user's references, newest first, at most limit of them.
	 */
	public List get(User user, int limit) throws DatabaseException {
		// Sorting by descending id makes a higher id count as newer. setMaxResults applies after
		// that sort, so a limit of 3 returns the three highest ids for the user.
		return inTransaction(session -> criteria(session, GoogleReference.class, Restrictions.eq("userId", user.getId()))
				.addOrder(Order.desc("id")).setMaxResults(limit).list());
	}

	/**
	 * Returns the whole first GoogleReference whose identifier matches, or null when none does.
	 */
	public GoogleReference getUserId(String identifier) throws DatabaseException {
		return first(GoogleReference.class, Restrictions.eq("identifier", identifier));
	}

	public void save(GoogleReference googleReference) throws DatabaseException {
		store(googleReference);
	}
}
