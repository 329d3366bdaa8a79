/*
 * Tests the sort types of UsageBundlesOwned's compareTo and its rental prices in memory. It then
 * checks the thumbnail address, which needs the local database and a storefront row for the
 * bundle.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class UsageBundlesOwnedTest {

	/**
	 * The points price is set equal to msp, so price and points order alike unless a test changes
	 * one. The deprecated Date constructor takes year - 1900, and month 0 is January.
	 */
	private static UsageBundlesOwned bundle(String name, String description, int msp, String publisher, int age, int year) {
		UsageBundlesOwned bundle = new UsageBundlesOwned();
		bundle.setName(name);
		bundle.setDescription(description);
		PriceBands price = new PriceBands();
		price.setPriceMSP(msp);
		bundle.setPrice(price);
		bundle.setLoyaltyPointPrice(msp);
		User user = new User();
		user.setName(publisher);
		bundle.setPublisher(user);
		bundle.setMinimumAgeRating(age);
		bundle.setReleaseDate(new Date(year - 1900, 0, 1));
		return bundle;
	}

	@Test
	void eachSortOrderAndTheRentalPrices() {
		List<UsageBundlesOwned> bundles = List.of(bundle("a", "y", 305, "m", 18, 2023),
				bundle("b", "z", 100, "a", 16, 2020), bundle("c", "x", 200, "z", 12, 2022));
		// Traced on a(y, 305, m, 18, 2023), b(z, 100, a, 16, 2020), c(x, 200, z, 12, 2022), the
		// orders are: 1 by name, 2 by description, 3 by price, 4 by publisher, 5 by minimum age, 6
		// by price again, and 7 newest release first.
		String[] orders = {"abc", "cab", "bca", "bac", "cba", "bca", "acb"};
		for (int sortType = 1; sortType <= orders.length; sortType++) {
			// List.of is immutable, so each sort works on a fresh copy.
			List<UsageBundlesOwned> sorted = new ArrayList<UsageBundlesOwned>(bundles);
			for (UsageBundlesOwned bundle : sorted) {
				// Each bundle compares using its own sort type, so every element must be set
				// before sorting.
				bundle.setSortType(sortType);
			}
			Collections.sort(sorted);
			assertEquals(orders[sortType - 1], sorted.get(0).getName() + sorted.get(1).getName() + sorted.get(2).getName(), "sort " + sortType);
		}
		// sort 6 reads the price band's MSP on both sides, whatever points value was stored
		UsageBundlesOwned cheap = bundle("p", null, 100, "m", 18, 2023), dear = bundle("q", "w", 200, "m", 18, 2023);
		// Compared by points, 999 against 200 would put cheap last; compared by MSP, 100 against
		// 200 puts it first.
		cheap.setLoyaltyPointPrice(999);
		cheap.setSortType(6);
		assertTrue(cheap.compareTo(dear) < 0);
		// sort 2 falls back to names when the other description is null
		dear.setSortType(2);
		// "q" sorts after "p".
		assertTrue(dear.compareTo(cheap) > 0);
		// A price of 305 gives whole-number rentals: 30 a month and 3 a day.
		assertEquals(30, bundles.get(0).getMonthRentalPrice());
		assertEquals(3, bundles.get(0).getDayRentalPrice());
	}

	@Test
	void theThumbnailIsTheMainImageInTheStore() throws Exception {
		UsageBundlesOwned bundle = new UsageBundlesOwned();
		bundle.setName("c_ubo");
		bundle.setProductId("c_ubo_product");
		// Uses the LOCAL Hibernate configuration, whose factory the manager builds once and
		// reuses.
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		// Clears rows from earlier runs; the backslash makes the underscore literal in LIKE.
		session.createQuery("delete ProductStorefrontData where mainImageFileReference like 'c\\_ubo%'").executeUpdate();
		session.createQuery("delete UsageBundlesOwned where name like 'c\\_ubo%'").executeUpdate();
		// Saving assigns the id that the storefront row refers to below.
		session.save(bundle);
		session.getTransaction().commit();
		session.close();
		// With no storefront row yet, the bundle reports "Missing Image".
		assertEquals("Missing Image", bundle.getThumbURL());

		ProductStorefrontData data = new ProductStorefrontData();
		data.setProductType(ProductType.USAGE_BUNDLE);
		data.setProductId(bundle.getId());
		data.setMainImageFileReference("c_ubo.png");
		ShoppingServiceFactory.getInstance().getService().createProductStorefrontData(data);
		assertEquals("http://localhost:8080/store/c_ubo_product/c_ubo.png", bundle.getThumbURL());
	}
}
