/*
 * Looks up, creates and saves VoucherDetail rows, and links a voucher to a user by storing a
 * VoucherUser record. Every method works through ShoppingHibernate's helpers.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.VoucherDetail;
import uk.co.jalraren.msdb.domain.shopping.VoucherUser;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.shopping.VoucherService;

/**
 * VoucherService on Hibernate.
 */
public class VoucherServiceHibernate extends ShoppingHibernate implements VoucherService {

	public VoucherDetail get(Long id) throws DatabaseException {
		return first(VoucherDetail.class, Restrictions.eq("id", id));
	}

	/**
	 * Like save, create uses saveOrUpdate and returns the object it was passed.
	 */
	public VoucherDetail create(VoucherDetail vd) throws ValidationException, DatabaseException {
		store(vd);
		return vd;
	}

	public void save(VoucherDetail vd) throws DatabaseException {
		store(vd);
	}

	/**
	 * Loads the voucher's code for the user, as ShoppingBasket.addVoucher does.
	 */
	public void saveToUser(VoucherDetail vd, User u) throws DatabaseException {
		// A new VoucherUser is built on each call and holds the voucher's code rather than its id.
		// That code is what ShoppingServiceHibernate.getVoucherListDetails matches on.
		VoucherUser voucherUser = new VoucherUser();
		voucherUser.setVoucherId(vd.getCode());
		voucherUser.setUserId(u.getId());
		store(voucherUser);
	}

	public List getAllActive() throws DatabaseException {
		return list(VoucherDetail.class, Restrictions.eq("active", true));
	}
}
