/*
 * Checks the Hibernate shopping service on storefront data, prices, basket totals, featured packs
 * and user preferences. Before each test, setUp collects every row left by earlier runs, including
 * the price bands reached through packs and owned bundles, deletes them and flushes. It then saves
 * two price bands, the packs and bundles, and a featured entry for each pack, and registers a
 * user. The fields are new objects for each test instance, so each run saves fresh rows with new
 * ids. The first test writes and searches storefront data; the second prices single products and a
 * whole basket.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.*;
import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class ShoppingServiceHibernateTest {
	private ShoppingService shop;
	/**
	 * cheap is priced at 2.50 GBP and dear at 7.00 GBP in setUp.
	 */
	private PriceBands cheap = new PriceBands(), dear = new PriceBands();
	private ContentPack pack = new ContentPack(), pointsPack = new ContentPack();
	private ContentPackBundle bundle = new ContentPackBundle();
	private UsageBundlesOwned owned = new UsageBundlesOwned();
	private LoyaltyPointBundle points = new LoyaltyPointBundle();
	private User user;

	@BeforeEach
	void setUp() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		String ours = " where name like 'c\\_shop%'";
		List doomed = new ArrayList();
		for (String query : new String[] {"from ProductStorefrontData where tags like 'c\\_shop%'",
				"from SpecialContentPack where packId in (select id from ContentPack" + ours + ")",
				"from userPrefs where userId in (select id from User" + ours + ")", "from MembershipPlan" + ours, "from User" + ours,
				"from ContentPackBundle" + ours, "from ContentPack" + ours, "from LoyaltyPointBundle" + ours, "from UsageBundlesOwned" + ours,
				"select price from ContentPack" + ours, "select price from UsageBundlesOwned" + ours}) {
			doomed.addAll(session.createQuery(query).list());
		}
		// Everything found is deleted and flushed before any new row with the same names is saved.
		doomed.forEach(session::delete);
		session.flush();
		cheap.setPriceGBP(2.5f);
		dear.setPriceGBP(7f);
		// The price bands are saved first so that dear has an id for the bundle, which stores a
		// price band id rather than the object.
		session.save(cheap);
		session.save(dear);
		pack.setName("c_shop_pack");
		pack.setPrice(cheap);
		pointsPack.setName("c_shop_points_pack");
		pointsPack.setPrice(dear);
		pointsPack.setLoyaltyPointPrice(300);
		bundle.setName("c_shop_bundle");
		bundle.setPrice(dear.getId().intValue());
		owned.setName("c_shop_owned");
		owned.setPrice(dear);
		points.setName("c_shop_points");
		points.setPrice(cheap);
		for (Object stored : new Object[] {pack, pointsPack, bundle, owned, points}) {
			session.save(stored);
		}
		for (ContentPack featured : new ContentPack[] {pack, pointsPack}) {
			SpecialContentPack special = new SpecialContentPack();
			special.setPackId(featured.getId().intValue());
			special.setType("featured");
			// Both packs get a featured entry, but only the cash pack's entry is active.
			special.setActive(featured == pack);
			session.save(special);
		}
		session.getTransaction().commit();
		session.close();
		user = UserServiceFactory.getInstance().getService().register("c_shop_user", "secret");
		shop = ShoppingServiceFactory.getInstance().getService();
	}

	/**
	 * Builds storefront data for one product, stores it through the service and returns what the
	 * service gives back.
	 */
	private ProductStorefrontData storefrontData(ProductType type, Long productId, String tags) throws Exception {
		ProductStorefrontData data = new ProductStorefrontData();
		data.setProductType(type);
		data.setProductId(productId);
		data.setTags(tags);
		return shop.createProductStorefrontData(data);
	}

	@Test
	void storefrontDataIsFoundForEachProductAndSearchedByTypeAndTag() throws Exception {
		ProductStorefrontData packData = storefrontData(ProductType.CONTENT_PACK, pack.getId(), "c_shop_a,c_shop_b");
		ProductStorefrontData ownedData = storefrontData(ProductType.USAGE_BUNDLE, owned.getId(), "c_shop_b");
		ProductStorefrontData bundleData = storefrontData(ProductType.CONTENT_PACK_BUNDLE, bundle.getId(), "c_shop_ab");
		packData.setMainImageFileReference("c_shop.png");
		packData.setDescription("A pack");
		packData.setCategories(List.of("drama", "comedy"));
		shop.saveProductStorefrontData(packData);
		assertEquals("c_shop.png", shop.getProductStorefrontData(pack).getMainImageFileReference());
		assertEquals("A pack", shop.getProductStorefrontData(pack).getDescription());
		assertEquals(List.of("drama", "comedy"), shop.getProductStorefrontData(pack).getCategories());
		assertEquals(ProductType.CONTENT_PACK, shop.getProductStorefrontData(pack).getProductType());
		assertEquals(ownedData.getId(), shop.getProductStorefrontData(owned).getId());
		assertEquals(bundleData.getId(), shop.getProductStorefrontData(bundle).getId());
		// The points pack has no storefront data, so null comes back.
		assertNull(shop.getProductStorefrontData(pointsPack));

		ProductStorefrontDataSearchCriteria criteria = new ProductStorefrontDataSearchCriteria();
		criteria.setTag("c_shop_b");
		// c_shop_b is one of the pack's tags and is the owned bundle's only tag, giving a count of
		// 2.
		assertEquals(2, shop.searchProductStorefrontDataCount(criteria));
		// Adding a product type narrows the same criteria to the owned bundle alone.
		criteria.setProductType(ProductType.USAGE_BUNDLE);
		List found = shop.searchProductStorefrontData(criteria);
		assertEquals(1, found.size());
		assertEquals(ownedData.getId(), ((ProductStorefrontData) found.get(0)).getId());
		assertEquals(1, shop.searchProductStorefrontDataCount(criteria));
	}

	@Test
	void pricesInACurrencyAndAWholeBasketFeaturedPacksAndUserPrefs() throws Exception {
		MembershipPlan plan = new MembershipPlan();
		plan.setName("c_shop_plan");
		plan.setPriceGBP(4.99f);
		MembershipPlanServiceFactory.getInstance().getService().create(plan);
		// Currency codes are accepted in either case, and the amounts come from the price bands
		// set up above.
		assertEquals(2.5, shop.getContentPackPrice(pack, "GBP").getAmount());
		assertEquals(7, shop.getContentPackBundlePrice(bundle, "gbp").getAmount());
		assertEquals(2.5, shop.getPrice(ProductType.CONTENT_PACK, pack.getId(), "GBP").getAmount());
		assertEquals(7, shop.getPrice(ProductType.USAGE_BUNDLE, owned.getId(), "GBP").getAmount());
		assertEquals(7, shop.getPrice(ProductType.CONTENT_PACK_BUNDLE, bundle.getId(), "GBP").getAmount());
		assertEquals(2.5, shop.getPrice(ProductType.LOYALTY_POINT_BUNDLE, points.getId(), "GBP").getAmount());
		// The amount is narrowed to float so it can be compared with the plan's float price of
		// 4.99f.
		assertEquals(4.99f, (float) shop.getPrice(ProductType.MEMBERSHIP_PLAN, plan.getId(), "GBP").getAmount());

		ShoppingBasket basket = new ShoppingBasket();
		for (ContentPack basketPack : new ContentPack[] {pack, pointsPack}) {
			ContentPackBasket line = new ContentPackBasket();
			line.setContentPack(basketPack);
			// The cash pack is bought outright for cash; the points pack is a permanent line paid
			// with its 300 points.
			line.setType(basketPack == pack ? ContentPackBasket.Type.CASH : ContentPackBasket.Type.FOREVER);
			basket.addContentPack(line);
		}
		basket.addContentPackBundle(bundle);
		basket.addLoyaltyPointBundle(points);
		basket.setMembershipPlan(plan);
		basket.setBoxIncluded(true);
		// The cash lines add to 2.50 + 7.00 + 2.50 + 4.99 = 16.99 for the pack, the content pack
		// bundle, the point bundle and the plan. The expected 26.99 therefore leaves 10.00 for the
		// included box. The 300 points are the points pack's point price.
		assertEquals("£26.99 + 300 points", shop.getShoppingBasketPrice(basket, "GBP").getDisplayPrice("GBP"));

		List featured = shop.getFeaturedContentPacks();
		// Only packs with an active featured entry are listed.
		assertTrue(featured.stream().anyMatch(cp -> ((ContentPack) cp).getName().equals("c_shop_pack")));
		assertFalse(featured.stream().anyMatch(cp -> ((ContentPack) cp).getName().equals("c_shop_points_pack")));

		// No preferences exist until they are saved.
		assertNull(shop.getUserPrefs(user.getId()));
		userPrefs prefs = new userPrefs();
		prefs.setUserId(user.getId());
		shop.saveUserPrefs(prefs);
		assertEquals(prefs.getId(), shop.getUserPrefs(user.getId()).getId());
	}
}
