/*
 * Exercises the Hibernate voucher service against the local database. It first deletes leftover
 * link, voucher and user rows whose keys start with "c_vch", then registers a user and creates one
 * active and one inactive voucher. It changes the active voucher's type and saves it, and checks
 * that only active codes are listed. Finally it gives that voucher to the user and reads the link
 * back through the shopping service.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class VoucherServiceHibernateTest {

	/**
	 * Builds an unsaved voucher with a fixed starting type, which the test later changes to show
	 * that save writes through.
	 */
	private static VoucherDetail voucher(String code, boolean active) {
		VoucherDetail voucher = new VoucherDetail();
		voucher.setCode(code);
		voucher.setType("DISCOUNT_5");
		voucher.setActive(active);
		return voucher;
	}

	@Test
	void vouchersAreCreatedSavedListedAndGivenToUsers() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		// Link rows are deleted before the vouchers and user they name; in the LIKE pattern the
		// backslash escapes the underscore so it matches a literal "_" rather than any single
		// character.
		for (String query : new String[] {"VoucherUser where voucherId", "VoucherDetail where code", "User where name"}) {
			// The three deletes share one transaction, so they are committed together before any
			// service call runs.
			session.createQuery("delete " + query + " like 'c\\_vch%'").executeUpdate();
		}
		session.getTransaction().commit();
		session.close();
		User user = UserServiceFactory.getInstance().getService().register("c_vch_user", "secret");

		VoucherService vouchers = VoucherServiceFactory.getInstance().getService();
		VoucherDetail active = vouchers.create(voucher("c_vch_a", true));
		vouchers.create(voucher("c_vch_b", false));
		active.setType("DISCOUNT_10");
		vouchers.save(active);
		assertEquals("DISCOUNT_10", vouchers.get(active.getId()).getType());
		List<String> codes = new ArrayList<String>();
		// getAllActive yields untyped elements, so each one is cast before its code is read.
		for (Object voucher : vouchers.getAllActive()) {
			codes.add(((VoucherDetail) voucher).getCode());
		}
		assertTrue(codes.contains("c_vch_a") && !codes.contains("c_vch_b"));

		vouchers.saveToUser(active, user);
		// getVoucherList is reached through the concrete Hibernate shopping service, so the
		// factory's result is cast; the user is expected to hold exactly the one voucher link.
		List loaded = ((ShoppingServiceHibernate) ShoppingServiceFactory.getInstance().getService()).getVoucherList(user);
		assertEquals(1, loaded.size());
		assertEquals("c_vch_a", ((VoucherUser) loaded.get(0)).getVoucherId());
		assertEquals(user.getId(), ((VoucherUser) loaded.get(0)).getUserId());
	}
}
