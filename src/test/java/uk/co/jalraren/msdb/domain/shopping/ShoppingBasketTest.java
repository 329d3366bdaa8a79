/*
 * Tests ShoppingBasket against the local database, covering items, box, plan, persistence,
 * serialisation, direct purchase and vouchers. setUp first deletes every row whose name or code
 * starts with c_bsk, then stores a pack inside a bundle and a points bundle, registers a user and
 * creates a plan. Each test therefore starts from the same rows.
 */
package uk.co.jalraren.msdb.domain.shopping;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.domain.contentpack.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class ShoppingBasketTest {
	/**
	 * JUnit makes a new instance for each test, so these objects are fresh every time.
	 */
	private ContentPack pack = new ContentPack();
	private ContentPackBundle bundle = new ContentPackBundle();
	private LoyaltyPointBundle points = new LoyaltyPointBundle();
	private User user;
	private MembershipPlan plan = new MembershipPlan();
	private ShoppingBasketService baskets;

	@BeforeEach
	void setUp() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		List doomed = new ArrayList();
		String ours = " like 'c\\_bsk%'";
		// Deletes run in this list order: voucher users before vouchers, baskets before users, and
		// bundles before packs.
		for (String query : new String[] {"from VoucherUser where voucherId" + ours, "from VoucherDetail where code" + ours,
				"from ShoppingBasket where user.name" + ours, "from User where name" + ours, "from ContentPackBundle where name" + ours,
				"from ContentPack where name" + ours, "from LoyaltyPointBundle where name" + ours, "from MembershipPlan where name" + ours}) {
			doomed.addAll(session.createQuery(query).list());
		}
		doomed.forEach(session::delete);
		// Flushing sends the deletes before the new rows are saved in the same transaction.
		session.flush();
		pack.setName("c_bsk_pack");
		pack.setRentable(true);
		pack.setDownloadFile(new DownloadFile());
		// 3145728 bytes is 3 MB, which the stored bundle later reports as "3.0".
		pack.getDownloadFile().setSize(3145728);
		bundle.setName("c_bsk_bundle");
		bundle.addContentPack(pack);
		points.setName("c_bsk_points");
		// The pack is saved before the bundle that holds it.
		for (Object stored : new Object[] {pack, bundle, points}) {
			session.save(stored);
		}
		session.getTransaction().commit();
		session.close();
		user = UserServiceFactory.getInstance().getService().register("c_bsk_user", "secret");
		plan.setName("c_bsk_plan");
		MembershipPlanServiceFactory.getInstance().getService().create(plan);
		baskets = ShoppingBasketServiceFactory.getInstance().getService();
	}

	/**
	 * Writes the private id by reflection, so canBeDirect can be tried with chosen ids without
	 * storing a plan.
	 */
	private static MembershipPlan plan(long id, String name) throws Exception {
		MembershipPlan plan = new MembershipPlan();
		Field planId = MembershipPlan.class.getDeclaredField("id");
		planId.setAccessible(true);
		planId.set(plan, id);
		plan.setName(name);
		return plan;
	}

	/**
	 * A basket line for the shared pack with the given type.
	 */
	private ContentPackBasket line(ContentPackBasket.Type type) {
		ContentPackBasket line = new ContentPackBasket();
		line.setContentPack(pack);
		line.setType(type);
		return line;
	}

	@Test
	void itemsAreAddedRemovedCountedAndStored() throws Exception {
		ShoppingBasket basket = new ShoppingBasket();
		assertTrue(basket.isEmpty());
		// A null points list still counts as empty, and removing points from it must not fail.
		basket.setLoyaltyPointBundles(null);
		assertTrue(basket.isEmpty());
		basket.removeLoyaltyPointBundles();
		basket.addContentPack(line(ContentPackBasket.Type.MONTH));
		basket.addContentPack(line(ContentPackBasket.Type.CASH));
		assertFalse(basket.isEmpty());
		basket.addContentPackBundle(bundle);
		// The same bundle goes in twice. The count of 4 below is what the basket reports with two
		// pack lines, this bundle, a points bundle and a plan.
		basket.addContentPackBundle(bundle);
		basket.addLoyaltyPointBundle(points);
		assertFalse(basket.isEmpty());
		assertTrue(basket.canBeDirect());
		basket.setMembershipPlan(plan);
		assertEquals(4, basket.getItemCount());
		basket.setBoxIncluded(true);
		basket.setBoxPrice("£10.00");
		basket.setUser(user);
		basket.setPaymentReference("c_bsk_key");
		basket.setStatus("open");
		baskets.save(basket);
		// Writing to a discarding stream throws NotSerializableException if the basket or anything
		// it holds cannot be serialised.
		new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(basket);

		// Looking up by payment reference and by user must reach the same stored basket.
		ShoppingBasket stored = baskets.get("c_bsk_key");
		assertEquals(stored.getId(), baskets.get(user).getId());
		assertEquals(4, stored.getItemCount());
		// The first pack line comes back with its MONTH type, so the type is stored and order
		// kept.
		assertEquals(ContentPackBasket.Type.MONTH, stored.getContentPacks().get(0).getType());
		assertTrue(stored.isBoxIncluded());
		assertEquals("£10.00", stored.getBoxPrice());
		assertEquals("open", stored.getStatus());
		assertEquals("3.0", ((ContentPackBundle) stored.getContentPackBundles().get(0)).getDownloadSizeMBString());
		assertEquals("c_bsk_plan", stored.getMembershipPlan().getName());
		stored.removeBox();
		assertFalse(stored.isBoxIncluded());
		// Removing the box also clears its price to "".
		assertEquals("", stored.getBoxPrice());
		stored.removeContentPack(pack);
		stored.removeContentPackBundle(bundle);
		stored.removeLoyaltyPointBundle(points);
		// The plan alone keeps the basket non-empty until it is removed.
		assertFalse(stored.isEmpty());
		stored.removeMembershipPlan();
		assertTrue(stored.isEmpty());
		baskets.save(stored);
		assertEquals(0, baskets.get(user).getItemCount());

		ShoppingBasket planOnly = new ShoppingBasket();
		// canBeDirect follows the plan id: 5 allows it, but 8 and 4 do not, whatever the name.
		planOnly.setMembershipPlan(plan(5, "c_bsk_gold"));
		assertFalse(planOnly.isEmpty());
		assertTrue(planOnly.canBeDirect());
		planOnly.setMembershipPlan(plan(8, "c_bsk_silver"));
		assertFalse(planOnly.canBeDirect());
		planOnly.setMembershipPlan(plan(4, "c_bsk_gold_r"));
		assertFalse(planOnly.canBeDirect());
	}

	/**
	 * Creates a voucher of the given code and type through the service.
	 */
	private static void voucher(VoucherService vouchers, String code, String type) throws Exception {
		VoucherDetail voucher = new VoucherDetail();
		voucher.setCode(code);
		voucher.setType(type);
		vouchers.create(voucher);
	}

	@Test
	void vouchersAreAddedOnceFoundByTypeAndRemovedWithPlanEight() throws Exception {
		VoucherService vouchers = VoucherServiceFactory.getInstance().getService();
		voucher(vouchers, "c_bsk_d10", "DISCOUNT_10");
		voucher(vouchers, "c_bsk_box", "FREE_BOX");
		ShoppingBasket basket = new ShoppingBasket();
		// A new basket gives an empty voucher list, not null.
		assertEquals(0, basket.getVoucherList().size());
		basket.setUser(user);
		basket.addVoucher("c_bsk_box");
		// A FREE_BOX voucher is not a discount voucher.
		assertFalse(basket.hasDiscountVoucher());
		basket.addVoucher("c_bsk_d10");
		// Adding the same code twice keeps one copy, so the list holds 2.
		basket.addVoucher("c_bsk_d10");
		assertEquals(2, basket.getVoucherList().size());
		// The type match ignores case.
		assertTrue(basket.hasVoucher("discount_10"));
		assertFalse(basket.hasVoucher("DISCOUNT_20"));
		assertTrue(basket.hasDiscountVoucher());

		MembershipPlan gold = plan(5, "c_bsk_gold");
		basket.setMembershipPlan(gold);
		// With plan 5, removeVouchers clears only the vouchers, keeps the plan and stores nothing,
		// so no basket is found for the user.
		basket.removeVouchers();
		assertEquals(0, basket.getVoucherList().size());
		assertSame(gold, basket.getMembershipPlan());
		assertNull(baskets.get(user));
		basket.addVoucher("c_bsk_box");
		// With plan 8, removeVouchers also drops the plan and saves the basket, which the user
		// lookup then finds by the same id.
		basket.setMembershipPlan(plan(8, "c_bsk_silver"));
		basket.removeVouchers();
		assertFalse(basket.hasVoucher("FREE_BOX"));
		assertNull(basket.getMembershipPlan());
		assertEquals(basket.getId(), baskets.get(user).getId());
	}
}
