/*
 * Checks plain shopping domain objects without a database: membership plan price strings per
 * currency, basket line rental types and points prices, comma-separated storefront fields,
 * subscription record age and cancellation, and invoice total strings. Each test builds its
 * objects with setters and reads back derived values. The expected strings pin down the currency
 * symbols, thousands separators and the way points are joined to cash.
 */
package uk.co.jalraren.msdb.domain.shopping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;

class ShoppingDomainTest {
	/**
	 * One day in milliseconds, 86,400,000, used to place dates relative to the current clock.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	void membershipPlanPricesAndRules() {
		MembershipPlan plan = new MembershipPlan();
		plan.setPriceGBP(1234.5f);
		plan.setPriceEUR(9.99f);
		plan.setPriceUSD(5f);
		// Currency codes are matched regardless of case, and a null code falls back to the USD
		// price, as the dollar string below shows.
		assertEquals("£1,234.50", plan.getPrice("gbp"));
		// With the second flag set, the EUR price of 9.99 is expected as 19.99, so the flag raises
		// the amount by 10.
		assertEquals("€19.99", plan.getPrice("EUR", true));
		assertEquals("$5.00", plan.getPrice(null));
		// An unknown code with the flag gives 15, which is the USD price of 5 plus the same 10 as
		// in the EUR case.
		assertEquals(15f, plan.getPriceForCalculation("XYZ", true));
		assertTrue(MembershipPlan.isTrial(19));
		assertFalse(MembershipPlan.isTrial(6));
		assertTrue(MembershipPlan.keepLogin(6));
	}

	@Test
	void basketLineRentalsAndPoints() {
		ContentPack pack = new ContentPack();
		pack.setName("Space");
		pack.setLoyaltyPointPrice(500);
		ContentPackBasket line = new ContentPackBasket();
		line.setContentPack(pack);
		// The pack is not rentable yet, so the day rental is refused and the line stays a
		// permanent purchase.
		line.setType(ContentPackBasket.Type.DAY);
		assertEquals(ContentPackBasket.Type.FOREVER, line.getType());
		pack.setRentable(true);
		line.setType(ContentPackBasket.Type.MONTH);
		// A month rental costs a tenth of the pack's 500 points, which is 50.
		assertEquals(50, line.getPointsPrice());
		assertEquals("Month rental: Space", line.toString());
		assertEquals(4, line.getTypeAsInt());
		// Type code 6 brings the points price down to 5, a hundredth of 500.
		line.setTypeAsInt(6);
		assertEquals(5, line.getPointsPrice());
		// An unrecognised code such as 99 turns the line into a cash purchase, which is no longer
		// paid in points.
		line.setTypeAsInt(99);
		assertEquals(ContentPackBasket.Type.CASH, line.getType());
		assertFalse(line.isPointsPay());
		assertEquals("Purchase: Space", line.toString());
	}

	@Test
	void storefrontListsAndProductTypes() {
		ProductStorefrontData data = new ProductStorefrontData();
		// The empty entry between the two commas is kept, so splitting does not drop blanks.
		data.setVideoIds("1,2,,3");
		data.setAssetImageFileReferences("a.png,b.png");
		data.setTags("sci-fi,space");
		assertEquals(Arrays.asList("1", "2", "", "3"), data.getVideoIdList());
		assertEquals(Arrays.asList("a.png", "b.png"), data.getAssetImageFileReferenceList());
		assertEquals(Arrays.asList("sci-fi", "space"), data.getTagList());
		// Only the string with the trailing 2 maps to the membership plan type; the bare name
		// gives null.
		assertSame(ProductType.MEMBERSHIP_PLAN, ProductType.getFromString("MembershipPlan2"));
		assertNull(ProductType.getFromString("MembershipPlan"));
	}

	@Test
	void subscriptionRecordCancelAndAge() throws InterruptedException {
		subscriptionsRecord record = new subscriptionsRecord();
		// Created 47 hours ago, which counts as one whole day of age. An uncancelled record
		// reports -1 days before cancellation.
		record.setCreated(new Date(System.currentTimeMillis() - 47 * 3600 * 1000L));
		assertEquals(-1, record.getDaysBeforeCancelled());
		assertEquals(1, record.getAge());
		// A cancellation date in the future does not yet count as cancelled.
		record.setCanceled(new Date(System.currentTimeMillis() + DAY));
		assertFalse(record.isCancelled());
		record.cancel();
		// The pause lets the clock move on from the moment of the cancel call before the check
		// runs.
		Thread.sleep(5);
		assertTrue(record.isCancelled());
		// After cancel() the active value reads 2, and the record, created almost two days
		// earlier, reports one day before cancellation.
		assertEquals(2, record.getActive());
		assertEquals(1, record.getDaysBeforeCancelled());
	}

	@Test
	void invoiceTotals() {
		Invoice invoice = new Invoice();
		invoice.setInvoiceCurrency("EUR");
		invoice.setCashTotal(1500f);
		// The EUR currency selects the euro sign, and the amount gets a thousands separator.
		assertEquals("€1,500.00", invoice.getOrderTotal());
		invoice.setPointsTotal(300);
		assertEquals("€1,500.00 + 300 points", invoice.getOrderTotal());
		// The UK total shows the same amount with a pound sign, whatever the invoice currency.
		assertEquals("£1,500.00 + 300 points", invoice.getOrderUKTotal());
		assertEquals("€1,500.00", invoice.getFormattedCashTotal());
		invoice.setCashTotal(0f);
		// With no cash left, only the points part is shown.
		assertEquals("300 points", invoice.getOrderTotal());
	}
}
