/*
 * Contract for voucher details: fetch by id, create, save, attach a voucher to a user, and list
 * active vouchers. Creation can also raise ValidationException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.VoucherDetail;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface VoucherService {
	VoucherDetail get(Long id) throws DatabaseException;
	VoucherDetail create(VoucherDetail vd) throws ValidationException, DatabaseException;
	void save(VoucherDetail vd) throws DatabaseException;
	void saveToUser(VoucherDetail vd, User u) throws DatabaseException;
	List getAllActive()throws DatabaseException;
}
