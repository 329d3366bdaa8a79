/*
 * Holds one user's pending purchase: a membership plan, content packs wrapped in ContentPackBasket
 * entries, content pack bundles and loyalty point bundles, plus box, gift, delivery and shipping
 * details. The add methods skip an entry whose id is already in its list. The remove and update
 * methods act on the first entry with a matching id and do nothing when there is none. Vouchers
 * are read, saved and cleared through the shopping service for the basket's user, so the user must
 * be set before any voucher call. Any exception inside those calls is swallowed and ends in false,
 * an empty list or no change.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingBasketServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingServiceHibernate;

public class ShoppingBasket implements Serializable{

	private Long id;
	private static final Logger LOGGER=Logger.getLogger(ShoppingBasket.class.getName());
	private User user;
	/**
	 * Raw list whose elements are cast to ContentPackBundle by the add and remove methods.
	 */
	private List contentPackBundles;
	private String usageBundleId;
	private List<ContentPackBasket> contentPacks;
	/**
	 * Raw list whose elements are cast to LoyaltyPointBundle by removeLoyaltyPointBundle.
	 */
	private List loyaltyPointBundles;
	private MembershipPlan membershipPlan;
	private String paymentReference;
	/**
	 * Cached VoucherUser entries; addVoucher fills it from the service and hasVoucher() reads it,
	 * while getVoucherList ignores it.
	 */
	private List voucherList;
	private boolean boxIncluded;
private boolean gift=false;
private String boxPrice;

private String deliveryType;

public String getBoxPrice() {
	return boxPrice;
}

public String getDeliveryType() {
	return deliveryType;
}

public void setDeliveryType(String deliveryType) {
	this.deliveryType = deliveryType;
}

public void setBoxPrice(String boxPrice) {
	this.boxPrice = boxPrice;
}
	public boolean isBoxIncluded() {
	return boxIncluded;
}

public void setBoxIncluded(boolean boxIncluded) {
	this.boxIncluded = boxIncluded;
}

	public boolean isGift() {
	return gift;
}

public void setGift(boolean gift) {
	this.gift = gift;
}

	private ShippingAddress shippingAddress;

	public ShippingAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(ShippingAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	/**
	 * Asks the shopping service for the user's vouchers on every call rather than returning the
	 * field; if getting the service, the cast or the lookup throws, a new empty list is returned.
	 */
	public List getVoucherList() {
		ShoppingServiceHibernate shoppingService = null;
		try {
			shoppingService = (ShoppingServiceHibernate) ShoppingServiceFactory
					.getInstance().getService();

		return shoppingService.getVoucherList(this.user);
		}catch(Exception e) {}
		
		return new ArrayList();
	}

	public void setVoucherList(List voucherList) {
		this.voucherList = voucherList;
	}

	private String status;

	public String getPaymentReference() {
		return paymentReference;
	}

	/**
	 * Starts as empty only when there is no plan, then, while still empty, requires each non-null
	 * list to have size zero, so a null list counts as empty; e.g. no plan and one content pack
	 * gives false at the content pack check, and bundles are not looked at.
	 */
	public boolean isEmpty() {
		boolean empty=(this.membershipPlan==null);
		if (empty&&this.loyaltyPointBundles!=null) {
		empty=this.loyaltyPointBundles.size()==0;
		}
		if (empty&&this.contentPacks!=null) {
		empty=this.contentPacks.size()==0;
		}
		if (empty&&this.contentPackBundles!=null) {
		empty=this.contentPackBundles.size()==0;
		}
		
		return empty;
	}
	public void setPaymentReference(String paymentReference) {

		this.paymentReference = paymentReference;
	}

	/**
	 * Reads only the cached field, so it reflects the list last loaded by addVoucher or
	 * setVoucherList, not what the service holds now.
	 */
	public boolean hasVoucher() {
		boolean voucherStatus=false;
		
		if (this.voucherList==null) {
			voucherStatus=false;
		}else {
			if (this.voucherList.size()>0) {
				voucherStatus=true;
			}
			
		}
		return voucherStatus;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Loads the user's vouchers, then their VoucherDetail records, and matches the type
	 * case-insensitively, so "gift" matches "GIFT".
	 */
	public boolean hasVoucher(String type) {
		
		if (type==null) return false;
		ShoppingServiceHibernate shoppingService = null;
		
		try {
			shoppingService = (ShoppingServiceHibernate) ShoppingServiceFactory
					.getInstance().getService();
	List currentVouchers=shoppingService.getVoucherList(this.user);		
	// Returning here skips the detail lookup when the user holds no vouchers.
	if (currentVouchers.size()==0) return false;
	List voucherDetails=shoppingService.getVoucherListDetails(currentVouchers);
	Iterator it=voucherDetails.iterator();
	while(it.hasNext()) {
		VoucherDetail voucher=(VoucherDetail)it.next();
		if (type.equalsIgnoreCase(voucher.getType())) {
			return true;
			}
		}	
	} catch (Exception ex) {

	}
		
	return false;
	}

	

	/**
	 * Same lookup as hasVoucher(String), but the match is a case-sensitive prefix test:
	 * "DISCOUNT_10" matches, "discount_10" does not.
	 */
	public boolean hasDiscountVoucher() {
		ShoppingServiceHibernate shoppingService = null;
		
		try {
			shoppingService = (ShoppingServiceHibernate) ShoppingServiceFactory
					.getInstance().getService();
	List currentVouchers=shoppingService.getVoucherList(this.user);		
	if (currentVouchers.size()==0) return false;
	List voucherDetails=shoppingService.getVoucherListDetails(currentVouchers);
	Iterator it=voucherDetails.iterator();
	while(it.hasNext()) {
		VoucherDetail voucher=(VoucherDetail)it.next();
		if (voucher.getType().startsWith("DISCOUNT_")) {
			return true;
			}
		}	
	} catch (Exception ex) {

	}
		
	return false;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public Long getId() {
		return this.id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	/**
	 * The three item lists start empty so getItemCount and addLoyaltyPointBundle can use them
	 * without null checks; voucherList stays null until loaded.
	 */
	public ShoppingBasket() {
		
		this.setContentPacks(new ArrayList<ContentPackBasket>()); 
		this.setContentPackBundles(new ArrayList()); 
		this.setLoyaltyPointBundles(new ArrayList()); 
	}
	public List<ContentPackBasket> getContentPacks() {
		return contentPacks;
	}

	public void setContentPacks(List<ContentPackBasket> contentPacks) {
		this.contentPacks = contentPacks;
	}

	public String getUsageBundleId() {
		return usageBundleId;
	}

	public void setUsageBundleId(String usageBundleId) {
		this.usageBundleId = usageBundleId;
	}

	public List getContentPackBundles() {
		return contentPackBundles;
	}

	public void setContentPackBundles(List contentPackBundles) {
		this.contentPackBundles = contentPackBundles;
	}

	public List getLoyaltyPointBundles() {
		return loyaltyPointBundles;
	}

	public void setLoyaltyPointBundles(List loyaltyPointBundles) {
		this.loyaltyPointBundles = loyaltyPointBundles;
		
	}	
	
	public void removeLoyaltyPointBundles() {
		
		this.loyaltyPointBundles =new ArrayList();
		
	}	



	/**
	 * Duplicates are found by comparing the inner ContentPack ids with equals; adding a second
	 * entry for pack id 5 leaves the list unchanged, and both the entry and its inner pack must be
	 * non-null.
	 */
	public void addContentPack(ContentPackBasket contentPack) {
		if (this.contentPacks == null)
			this.contentPacks = new ArrayList();

		boolean alreadyInBasket = false;

		for (int i = 0; i < this.contentPacks.size(); i++) {
			ContentPack listContentPack = this.contentPacks.get(i).getContentPack();
			if (contentPack.getContentPack().getId().equals(listContentPack.getId())) {
				alreadyInBasket = true;
				break;
			}
		}

		if (!alreadyInBasket) {
			this.contentPacks.add(contentPack);
		}
	}
	
	

	/**
	 * Reloads the user's vouchers from the service and saves a new VoucherUser only when no loaded
	 * entry already has this voucher id.
	 */
	public void addVoucher(String voucherId) {
		if (this.voucherList == null)
			this.voucherList = new ArrayList();
		ShoppingServiceHibernate shoppingService = null;
		try {
			shoppingService = (ShoppingServiceHibernate) ShoppingServiceFactory
					.getInstance().getService();
			
			// The service's list replaces the field, so the empty list made just above is
			// overwritten whenever the lookup succeeds.
			this.voucherList=shoppingService.getVoucherList(this.user);

		boolean alreadyInBasket = false;

		for (int i = 0; i < this.voucherList.size(); i++) {
			VoucherUser voucher =  (VoucherUser)this.voucherList.get(i);
			if (voucherId.equals(voucher.getVoucherId())) {
				alreadyInBasket = true;
				break;
			}
		}

		// The saved voucher is not appended to the cached field, so hasVoucher() only sees it
		// after the next reload.
		if (!alreadyInBasket) {
			VoucherUser vUser=new VoucherUser();
			vUser.setVoucherId(voucherId);
			vUser.setUserId(user.getId());
			shoppingService.saveVoucherForUser(vUser);
		}


		}catch (Exception e) {}
	}
	
	
	/**
	 * Clears the user's vouchers through the shopping service and may also drop the plan, saving
	 * the basket through the basket service.
	 */
	public void removeVouchers() {
		
		ShoppingServiceHibernate shoppingService = null;
		ShoppingBasketServiceHibernate sbs=null;
		try {
			shoppingService = (ShoppingServiceHibernate) ShoppingServiceFactory
					.getInstance().getService();
			
			sbs=
				(ShoppingBasketServiceHibernate)	ShoppingBasketServiceFactory.getInstance().getService();
	

			shoppingService.clearVoucherList(this.user);
			// Only a plan whose id is 8 is removed along with the vouchers; for any other plan the
			// basket is not saved here.
			if (this.membershipPlan!=null) {
				if (this.membershipPlan.getId()==8l) {
			this.removeMembershipPlan();
			sbs.save(this);
			
				}
			}


		} catch (Exception e) {
		}
	}

	

	/**
	 * Removes the first entry with the same pack id; breaking right after the removal means the
	 * index shift never matters.
	 */
	public void removeContentPack(ContentPack contentPack) {
		if (this.contentPacks == null)
			this.contentPacks = new ArrayList();
		for (int i = 0; i < this.contentPacks.size(); i++) {
			ContentPack listContentPack = this.contentPacks.get(i).getContentPack();
			if (contentPack.getId().equals(listContentPack.getId())) {
				this.contentPacks.remove(i);
				break;
			}
		}
	}

	public void removeContentPacks() {

		this.contentPacks = new ArrayList();
	}	
	
	/**
	 * Sets the points-pay flag on the first entry whose pack id matches; a pack not in the basket
	 * is ignored.
	 */
	public void setContentPackPaymentMethod(ContentPack contentPack, boolean pointsPay) {
		if (this.contentPacks == null)
			this.contentPacks = new ArrayList();
		for (int i = 0; i < this.contentPacks.size(); i++) {
			ContentPackBasket cpb= this.contentPacks.get(i);
			ContentPack listContentPack = cpb.getContentPack();
			if (contentPack.getId().equals(listContentPack.getId())) {
				cpb.setPointsPay(pointsPay);
				break;
			}
		}
	}
	
	/**
	 * Same lookup as setContentPackPaymentMethod, setting the licence type instead.
	 */
	public void setContentPackLicenseType(ContentPack contentPack, ContentPackBasket.Type type) {
		if (this.contentPacks == null)
			this.contentPacks = new ArrayList();
		for (int i = 0; i < this.contentPacks.size(); i++) {
			ContentPackBasket cpb= this.contentPacks.get(i);
			ContentPack listContentPack = cpb.getContentPack();
			if (contentPack.getId().equals(listContentPack.getId())) {
				cpb.setType(type);
				break;
			}
		}
	}

	/**
	 * Bundles are matched by their own id, so an equal-id bundle already present blocks the add.
	 */
	public void addContentPackBundle(ContentPackBundle contentPackBundle) {
		if (this.contentPackBundles == null)
			this.contentPackBundles = new ArrayList();

		boolean alreadyInBasket = false;

		for (int i = 0; i < this.contentPackBundles.size(); i++) {
			ContentPackBundle listContentPackBundle = (ContentPackBundle) this.contentPackBundles
					.get(i);
			if (contentPackBundle.getId().equals(
					listContentPackBundle.getId())) {
				alreadyInBasket = true;
				break;
			}
		}

		if (!alreadyInBasket) {
			this.contentPackBundles.add(contentPackBundle);
		}
	}

	public void removeContentPackBundle(ContentPackBundle contentPackBundle) {
		if (this.contentPackBundles == null)
			this.contentPackBundles = new ArrayList();

		for (int i = 0; i < this.contentPackBundles.size(); i++) {
			ContentPackBundle listContentPackBundle = (ContentPackBundle) this.contentPackBundles
					.get(i);
			if (contentPackBundle.getId().equals(
					listContentPackBundle.getId())) {
				this.contentPackBundles.remove(i);
				break;
			}
		}
	}

	/**
	 * No null check: relies on the list set by the constructor, empty() or
	 * removeLoyaltyPointBundles, and throws NullPointerException after
	 * setLoyaltyPointBundles(null); duplicates are not filtered here.
	 */
	public void addLoyaltyPointBundle(LoyaltyPointBundle loyaltyPointBundle) {

		this.loyaltyPointBundles.add(loyaltyPointBundle);
	
	}

	public void removeLoyaltyPointBundle(LoyaltyPointBundle loyaltyPointBundle) {
		if (this.loyaltyPointBundles == null)
			this.loyaltyPointBundles = new ArrayList();

		for (int i = 0; i < this.loyaltyPointBundles.size(); i++) {
			LoyaltyPointBundle listLoyaltyPointBundle = (LoyaltyPointBundle) this.loyaltyPointBundles
					.get(i);
			if (loyaltyPointBundle.getId().equals(
					listLoyaltyPointBundle.getId())) {
				// Removes the matched element by object rather than by index.
				this.loyaltyPointBundles.remove(listLoyaltyPointBundle);
				break;
			}
		}
	}

	/**
	 * Resets the plan and the three item lists only; vouchers, box, gift, delivery and shipping
	 * values are kept.
	 */
	public void empty() {
		this.membershipPlan=null;
		this.contentPacks = new ArrayList();
		this.contentPackBundles = new ArrayList();
		this.loyaltyPointBundles = new ArrayList();
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public MembershipPlan getMembershipPlan() {
		return membershipPlan;
	}

	public void setMembershipPlan(MembershipPlan membershipPlan) {
		this.membershipPlan = membershipPlan;
	}
	
	public void removeMembershipPlan() {
		this.membershipPlan = null;
	}



	/**
	 * Sums the three list sizes and adds one for a plan; e.g. 2 packs, 1 bundle, no loyalty
	 * bundles and a plan give 4.
	 */
	public int getItemCount() {
		int total = 0;

		total += this.contentPacks.size();
		total += this.contentPackBundles.size();
		total += this.loyaltyPointBundles.size();

		if (this.membershipPlan != null) {
			total++;
		}

		return total;
	}

	/**
	 * True when there is no plan, or when the plan's id is neither 3 nor 8 and recurs is false;
	 * otherwise false. The log lines print "Not known" when no user is set.
	 */
	public boolean canBeDirect() {
		boolean canBeDirect = (false);
		LOGGER.debug("Check the membership plan for user "
				+ ((this.user == null) ? "Not known" : this.user.getName()));
		if (this.membershipPlan == null) {
			LOGGER.debug("You have no plan, so you can go direct user "
					+ ((user == null) ? "Not known" : this.user.getName()));
			canBeDirect = (true);
		} else if ((this.membershipPlan != null)
				&& (((this.membershipPlan.getId() != 3L) && ((this.membershipPlan.getId()!=8L))&& (!recurs(membershipPlan)) ))){
			LOGGER.debug("You have no recurring plan, so you can go direct "
					+ ((user == null) ? "Not known" : this.user.getName()));
			canBeDirect = (true);
		}
		return canBeDirect;
	}

	// A plan recurs when its name ends in "_r"
	private boolean recurs(MembershipPlan mp) {
		String name=mp.getName();
		return name.endsWith("_r");
	}

	/**
	 * Clears the flag and sets the price to an empty string; gift and delivery type stay as they
	 * were.
	 */
	public void removeBox() {
		this.setBoxIncluded(false);
		this.setBoxPrice("");
		
	}

}
