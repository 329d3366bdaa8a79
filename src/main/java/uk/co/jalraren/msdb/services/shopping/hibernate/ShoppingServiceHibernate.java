/*
 * Answers the shopping queries: storefront data, product and basket prices, featured packs, user
 * preferences and the vouchers a user has loaded. Most methods delegate to ShoppingHibernate's
 * list, first and store. Storefront searches and their counts build their filters with the same
 * restrictions method, so both apply identical conditions. Prices come back as a new Price that
 * holds only an amount. Basket pricing reads most prices straight from the loaded objects; only
 * bundle prices need a PriceBands query each.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.contentpack.UsageBundlesOwned;
import uk.co.jalraren.msdb.domain.shopping.ContentPackBasket;
import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.Price;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;
import uk.co.jalraren.msdb.domain.shopping.ProductStorefrontData;
import uk.co.jalraren.msdb.domain.shopping.ProductType;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.shopping.VoucherDetail;
import uk.co.jalraren.msdb.domain.shopping.VoucherUser;
import uk.co.jalraren.msdb.domain.shopping.userPrefs;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.shopping.CombinedPrice;
import uk.co.jalraren.msdb.services.shopping.ProductStorefrontDataSearchCriteria;
import uk.co.jalraren.msdb.services.shopping.ShoppingService;

/**
 * ShoppingService on Hibernate, plus the vouchers users have loaded. Storefront data is found by
 * product type and product id; a usage bundle product is a UsageBundlesOwned.
 */
public class ShoppingServiceHibernate extends ShoppingHibernate implements ShoppingService {
	/**
	 * Gives the entity class that getPrice loads for each product type. Map.of builds an
	 * unmodifiable map whose get throws NullPointerException for a null type.
	 */
	private static final Map<ProductType, Class> PRODUCT_CLASSES = Map.of(ProductType.CONTENT_PACK, ContentPack.class,
			ProductType.USAGE_BUNDLE, UsageBundlesOwned.class, ProductType.CONTENT_PACK_BUNDLE, ContentPackBundle.class,
			ProductType.LOYALTY_POINT_BUNDLE, LoyaltyPointBundle.class, ProductType.MEMBERSHIP_PLAN, MembershipPlan.class);

	/**
	 * Each public overload fixes the product type and passes only the product's id on to the
	 * shared lookup.
	 */
	public ProductStorefrontData getProductStorefrontData(ContentPack contentPack) throws DatabaseException {
		return getProductStorefrontData(ProductType.CONTENT_PACK, contentPack.getId());
	}

	public ProductStorefrontData getProductStorefrontData(UsageBundlesOwned usageBundle) throws DatabaseException {
		return getProductStorefrontData(ProductType.USAGE_BUNDLE, usageBundle.getId());
	}

	public ProductStorefrontData getProductStorefrontData(ContentPackBundle contentPackBundle) throws DatabaseException {
		return getProductStorefrontData(ProductType.CONTENT_PACK_BUNDLE, contentPackBundle.getId());
	}

	/**
	 * The type is matched by name through the productType association, together with the product
	 * id. No ordering is set, so if several rows share a type and id, which one comes back is not
	 * fixed.
	 */
	private ProductStorefrontData getProductStorefrontData(ProductType type, Long productId) throws DatabaseException {
		return first(ProductStorefrontData.class, Restrictions.eq("productType.name", type.getName()), Restrictions.eq("productId", productId));
	}

	/**
	 * Both create and save use saveOrUpdate, so create returns the very object it was given.
	 */
	public ProductStorefrontData createProductStorefrontData(ProductStorefrontData productStorefrontData) throws ValidationException, DatabaseException {
		store(productStorefrontData);
		return productStorefrontData;
	}

	public void saveProductStorefrontData(ProductStorefrontData productStorefrontData) throws DatabaseException {
		store(productStorefrontData);
	}

	public List searchProductStorefrontData(ProductStorefrontDataSearchCriteria criteria) throws DatabaseException {
		return list(ProductStorefrontData.class, restrictions(criteria));
	}

	/**
	 * The row-count projection comes back as a Long, and intValue narrows it to the Integer the
	 * method returns.
	 */
	public Integer searchProductStorefrontDataCount(ProductStorefrontDataSearchCriteria criteria) throws DatabaseException {
		return inTransaction(session -> ((Long) criteria(session, ProductStorefrontData.class, restrictions(criteria))
				.setProjection(Projections.rowCount()).uniqueResult()).intValue());
	}

	/**
	 * The product type must match, and the tag be one of the comma separated tags.
	 */
	private static Criterion[] restrictions(ProductStorefrontDataSearchCriteria criteria) {
		List<Criterion> restrictions = new ArrayList<Criterion>();
		if (criteria.getProductType() != null) {
			restrictions.add(Restrictions.eq("productType.name", criteria.getProductType().getName()));
		}
		if (criteria.getTag() != null) {
			// find_in_set, a MySQL function, gives the tag's 1-based position in a comma-separated
			// list, or 0 when it is absent. For tags "sale,new", the tag "new" gives 2 and
			// matches, while "ne" gives 0 and does not. Hibernate replaces {alias} with the root
			// table's SQL alias.
			restrictions.add(Restrictions.sqlRestriction("find_in_set(?, {alias}.tags) > 0", criteria.getTag(), StringType.INSTANCE));
		}
		// With neither field set the array is empty, so the search returns every
		// ProductStorefrontData row and the count covers them all.
		return restrictions.toArray(new Criterion[0]);
	}

	public Price getContentPackPrice(ContentPack contentPack, String currencySymbol) throws DatabaseException {
		// The amount comes from the pack's own price object for the currency, without a database
		// query.
		return price(contentPack.getPrice().getPriceForCalculation(currencySymbol));
	}

	/**
	 * A bundle's price is the id of its price band.
	 */
	public Price getContentPackBundlePrice(ContentPackBundle contentPackBundle, String currencySymbol) throws DatabaseException {
		// The cast turns the bundle's price value into a long, which is boxed to Long for the
		// comparison with the band's id.
		PriceBands priceBands = first(PriceBands.class, Restrictions.eq("id", (long) contentPackBundle.getPrice()));
		return price(priceBands.getPriceForCalculation(currencySymbol));
	}

	/**
	 * The price of the stored product of that type and id, or null when there is none.
	 */
	public Price getPrice(ProductType type, Long productId, String currencySymbol) throws DatabaseException {
		// first loads the product by id as the type's entity class. A missing row gives null,
		// which fails every instanceof test below, so the method falls through to return null.
		Object product = first(PRODUCT_CLASSES.get(type), Restrictions.eq("id", productId));
		if (product instanceof ContentPack) {
			return getContentPackPrice((ContentPack) product, currencySymbol);
		} else if (product instanceof ContentPackBundle) {
			return getContentPackBundlePrice((ContentPackBundle) product, currencySymbol);
		} else if (product instanceof UsageBundlesOwned) {
			// Usage bundles, like content packs, are priced through a separate price object.
			// Loyalty point bundles and plans compute their price themselves.
			return price(((UsageBundlesOwned) product).getPrice().getPriceForCalculation(currencySymbol));
		} else if (product instanceof LoyaltyPointBundle) {
			return price(((LoyaltyPointBundle) product).getPriceForCalculation(currencySymbol));
		} else if (product instanceof MembershipPlan) {
			// Plans are priced here without the box flag; basket pricing uses the form that also
			// takes isBoxIncluded.
			return price(((MembershipPlan) product).getPriceForCalculation(currencySymbol));
		}
		return null;
	}

	/**
	 * Only the amount is set; any other Price fields keep their defaults.
	 */
	private static Price price(double amount) {
		Price price = new Price();
		price.setAmount(amount);
		return price;
	}

	/**
	 * Packs paid in points add their points price, all else its cash price; a plan adds the box
	 * when the basket includes it.
	 */
	public CombinedPrice getShoppingBasketPrice(ShoppingBasket shoppingBasket, String currencySymbol) throws DatabaseException {
		// Cash and points are summed separately, so a pack paid in points adds nothing to cash.
		// For example, a cash pack at 4.99, a points pack at 200, a bundle whose band is 9.99 and
		// no plan give cash 14.98 and points 200.
		double cash = 0;
		int points = 0;
		for (ContentPackBasket contentPackBasket : shoppingBasket.getContentPacks()) {
			if (contentPackBasket.isPointsPay()) {
				points += contentPackBasket.getPointsPrice();
			} else {
				cash += getContentPackPrice(contentPackBasket.getContentPack(), currencySymbol).getAmount();
			}
		}
		// Bundle elements arrive untyped and are cast. Each bundle costs one PriceBands lookup
		// through first.
		for (Object contentPackBundle : shoppingBasket.getContentPackBundles()) {
			cash += getContentPackBundlePrice((ContentPackBundle) contentPackBundle, currencySymbol).getAmount();
		}
		for (Object loyaltyPointBundle : shoppingBasket.getLoyaltyPointBundles()) {
			cash += ((LoyaltyPointBundle) loyaltyPointBundle).getPriceForCalculation(currencySymbol);
		}
		// A basket with no plan adds nothing here.
		if (shoppingBasket.getMembershipPlan() != null) {
			cash += shoppingBasket.getMembershipPlan().getPriceForCalculation(currencySymbol, shoppingBasket.isBoxIncluded());
		}
		CombinedPrice combinedPrice = new CombinedPrice();
		combinedPrice.setCashPrice(cash);
		combinedPrice.setPointsPrice(points);
		return combinedPrice;
	}

	/**
	 * The content packs that active special content packs of type "featured" name.
	 */
	public List getFeaturedContentPacks() throws DatabaseException {
		// The join is written in the where clause rather than through a mapped association. A pack
		// named by several active featured rows therefore appears once for each of those rows.
		return inTransaction(session -> session.createQuery("select cp from ContentPack cp, SpecialContentPack sp "
				+ "where sp.packId = cp.id and sp.active = true and sp.type = :type").setParameter("type", "featured").list());
	}

	public userPrefs getUserPrefs(Long userId) throws DatabaseException {
		return first(userPrefs.class, Restrictions.eq("userId", userId));
	}

	public void saveUserPrefs(userPrefs usrPrefs) throws DatabaseException {
		store(usrPrefs);
	}

	/**
	 * The vouchers the user has loaded, as VoucherUser records.
	 */
	public List getVoucherList(User user) throws DatabaseException {
		return list(VoucherUser.class, Restrictions.eq("userId", user.getId()));
	}

	/**
	 * The vouchers whose codes the VoucherUser records hold.
	 */
	public List getVoucherListDetails(List voucherUsers) throws DatabaseException {
		// The codes are gathered first so that all the details come back in one query. A code
		// listed twice still returns its voucher once, because IN matches each row only once.
		List<String> codes = new ArrayList<String>();
		for (Object voucherUser : voucherUsers) {
			codes.add(((VoucherUser) voucherUser).getVoucherId());
		}
		return list(VoucherDetail.class, Restrictions.in("code", codes));
	}

	/**
	 * Removes every voucher the user has loaded.
	 */
	public void clearVoucherList(User user) throws DatabaseException {
		// The id is unboxed into a local before the lambda runs, so a user with a null id throws
		// NullPointerException here, before any transaction starts.
		long userId = user.getId();
		// A bulk HQL delete runs directly against the table, does not touch objects already loaded
		// in a session, and its row count is discarded.
		inTransaction(session -> session.createQuery("delete from VoucherUser where userId = :userId").setParameter("userId", userId).executeUpdate());
	}

	public void saveVoucherForUser(VoucherUser voucherUser) throws DatabaseException {
		store(voucherUser);
	}
}
