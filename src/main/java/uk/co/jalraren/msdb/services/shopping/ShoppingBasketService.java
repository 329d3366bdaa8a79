/*
 * Contract for loading a ShoppingBasket by user or by string key, and for saving one.
 */
package uk.co.jalraren.msdb.services.shopping;

import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface ShoppingBasketService {
    ShoppingBasket get(User user) throws DatabaseException;
	ShoppingBasket get(String key) throws DatabaseException;
	void save(ShoppingBasket shoppingBasket) throws DatabaseException;
}
