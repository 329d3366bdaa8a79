/*
 * Contract for storefront and pricing data. It fetches ProductStorefrontData for a content pack,
 * usage bundle or content pack bundle, and creates, saves and searches that data. It prices a
 * content pack, a bundle or any product by type and id in a given currency symbol, and prices a
 * whole basket as a CombinedPrice. It also lists featured content packs and reads or saves a
 * user's preferences. Every method throws DatabaseException, and creation also throws
 * ValidationException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.contentpack.UsageBundlesOwned;
import uk.co.jalraren.msdb.domain.shopping.Price;
import uk.co.jalraren.msdb.domain.shopping.ProductStorefrontData;
import uk.co.jalraren.msdb.domain.shopping.ProductType;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.shopping.userPrefs;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface ShoppingService {
	ProductStorefrontData getProductStorefrontData(ContentPack contentPack) throws DatabaseException;
	ProductStorefrontData getProductStorefrontData(UsageBundlesOwned usageBundle) throws DatabaseException;
	ProductStorefrontData getProductStorefrontData(ContentPackBundle contentPackBundle) throws DatabaseException;
	ProductStorefrontData createProductStorefrontData(ProductStorefrontData productStorefrontData) throws ValidationException, DatabaseException;
	void saveProductStorefrontData(ProductStorefrontData productStorefrontData) throws DatabaseException;
	/**
	 * Search and count take the same criteria type, so a count and a list can be obtained for one
	 * search.
	 */
	List searchProductStorefrontData(ProductStorefrontDataSearchCriteria criteria) throws DatabaseException;
	Integer searchProductStorefrontDataCount(ProductStorefrontDataSearchCriteria criteria) throws DatabaseException;
	Price getContentPackPrice(ContentPack contentPack, String currencySymbol) throws DatabaseException;
	Price getContentPackBundlePrice(ContentPackBundle contentPackBundle, String currencySymbol) throws DatabaseException;
	Price getPrice(ProductType type, Long productId, String currencySymbol) throws DatabaseException;
	CombinedPrice getShoppingBasketPrice(ShoppingBasket shoppingBasket, String currencySymbol) throws DatabaseException;
	List getFeaturedContentPacks() throws DatabaseException;
	userPrefs getUserPrefs(Long userId) throws DatabaseException;
	void saveUserPrefs(userPrefs usrPrefs) throws DatabaseException;
}
