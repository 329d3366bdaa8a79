/*
 * Finds ShoppingBasket rows by owning user or by payment reference. Saving goes through the
 * inherited store, whose saveOrUpdate handles new and existing baskets alike.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketService;

/**
 * ShoppingBasketService on Hibernate.
 */
public class ShoppingBasketServiceHibernate extends ShoppingHibernate implements ShoppingBasketService {

	/**
	 * The user's most recently stored basket, or null.
	 */
	public ShoppingBasket get(User user) throws DatabaseException {
		// When a user has several baskets, the one with the highest id wins. The cap of one row
		// keeps uniqueResult from failing when there are many matches.
		return inTransaction(session -> (ShoppingBasket) criteria(session, ShoppingBasket.class, Restrictions.eq("user", user))
				.addOrder(Order.desc("id")).setMaxResults(1).uniqueResult());
	}

	/**
	 * The basket whose payment reference is the key, or null.
	 */
	public ShoppingBasket get(String key) throws DatabaseException {
		return first(ShoppingBasket.class, Restrictions.eq("paymentReference", key));
	}

	public void save(ShoppingBasket shoppingBasket) throws DatabaseException {
		store(shoppingBasket);
	}
}
