/*
 * Wraps the Zuora SOAP billing API for one user at a time: it reads and edits the user's billing
 * account, bill-to contact and payment method, reads membership prices from the product catalog,
 * turns a shopping basket into subscribe requests, cancels subscriptions and decides whether a
 * membership is active or unpaid. Most public methods use the session header cached on the
 * UserToken and log in only when none is cached, while the price lookups and
 * getSubscriptionMembershipPlan log in on every call. Every remote call goes through the one Soap
 * port cached in zSoap. Queries are ZOQL strings in which names and currencies pass through
 * escapeZoql and ids returned by the service are inserted as they are.
 */
package uk.co.jalraren.msdb.services.zuora.api8;

import com.zuora.api.DeleteResult;
import com.zuora.api.InvalidTypeFault;
import com.zuora.api.LoginResult;
import com.zuora.api.QueryResult;
import com.zuora.api.RatePlanChargeData;
import com.zuora.api.RatePlanData;
import com.zuora.api.SaveResult;
import com.zuora.api.SessionHeader;
import com.zuora.api.Soap;
import com.zuora.api.SubscribeOptions;
import com.zuora.api.SubscribeRequest;
import com.zuora.api.SubscribeResult;
import com.zuora.api.SubscriptionData;
import com.zuora.api.UnexpectedErrorFault;
import com.zuora.api.ZuoraService;
import com.zuora.api.object.Account;
import com.zuora.api.object.Amendment;
import com.zuora.api.object.Contact;
import com.zuora.api.object.Invoice;
import com.zuora.api.object.ObjectFactory;
import com.zuora.api.object.PaymentMethod;
import com.zuora.api.object.Product;
import com.zuora.api.object.ProductRatePlan;
import com.zuora.api.object.ProductRatePlanCharge;
import com.zuora.api.object.ProductRatePlanChargeTier;
import com.zuora.api.object.RatePlan;
import com.zuora.api.object.RatePlanCharge;
import com.zuora.api.object.Subscription;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.shopping.ContentPackBasket;
import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.Price;
import uk.co.jalraren.msdb.domain.shopping.ProductType;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.domain.user.CDDVDFulfillmentHolder;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserToken;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.exceptions.ZuoraException;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanService;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketService;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingService;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.services.user.hibernate.UserServiceHibernate;
import uk.co.jalraren.msdb.services.zuora.ZuoraIntegrationService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.CliphouseUtils;

/**
 * Keeps no per-user fields; the only mutable state is the lazily built zSoap port, and per-user
 * session state travels on each UserToken passed in.
 */
public class ZuoraIntegrationServiceApi8 implements ZuoraIntegrationService {

	private final Logger LOGGER = Logger.getLogger(ZuoraIntegrationServiceApi8.class.getName());

	/**
	 * Read once when the class loads, together with PASSWORD, and sent by getSessionHeader on
	 * every login.
	 */
	private static final String USERNAME = ApplicationProperties.getProperty("payment.zuora.apiuser");

	private static final String PASSWORD = ApplicationProperties.getProperty("payment.zuora.apipassword");

	/**
	 * Created on the first getSoap call and reused by all later calls on this instance; it stays
	 * null if the WSDL URL cannot be built, so the next call tries again.
	 */
	private com.zuora.api.Soap zSoap;

	/**
	 * Cancels the subscription named by sr.getzRef() in two calls: it creates a Draft Cancellation
	 * amendment, then, only if that save succeeded, updates the same amendment by its new id to
	 * Completed with all its dates set to one instant. A failed first save is only logged and the
	 * method returns normally; any exception thrown by the remote calls surfaces as
	 * DatabaseException.
	 */
	public void cancelSubscription(UserToken userToken, subscriptionsRecord sr) throws DatabaseException {
		User user = userToken.getUser();
		LOGGER.debug("Starting cancellation for user " + user.getName());

		// The factory converts the Calendar into the XMLGregorianCalendar that the amendment date
		// fields need; a configuration failure here aborts before any remote call.
		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}

		// Reuses the session stored on the token; only when none is stored does it log in and save
		// the new header back, so later calls with the same token skip the login. Most methods
		// below repeat this pattern.
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}

		try {
			com.zuora.api.Soap soap = getSoap();
			com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
			Calendar nowCalendar = Calendar.getInstance();
			// The shared instant is one hour ahead of the local clock, e.g. a call at 10:15 gives
			// 11:15, and it serves as the effective date here and as all three completion dates
			// below.
			nowCalendar.add(Calendar.HOUR, 1);
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)nowCalendar);
			
			Amendment cancellation = new Amendment();
			cancellation.setType(objectFactory.createAmendmentType("Cancellation"));
			cancellation.setName(objectFactory.createAmendmentName("User Canceled Subscription"));
			cancellation.setStatus(objectFactory.createAmendmentStatus("Draft"));
			// Only the subscription reference is read from sr; the user taken from the token
			// appears only in log messages.
			cancellation.setSubscriptionId(objectFactory.createAmendmentSubscriptionId(sr.getzRef()));
			cancellation.setEffectiveDate(objectFactory.createAmendmentEffectiveDate(now));

			List updateList = new ArrayList();
			updateList.add(cancellation);
			// The list passed to create holds one object, so the first SaveResult is taken as the
			// cancellation's result.
			List saveResultList = soap.create(updateList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			LOGGER.debug("Save result of cancellation " + saveResult + " for user " + user.getName());
			if (saveResult.isSuccess()) {
				// The completion object carries only the new amendment's id plus the fields to
				// change; the status moves from Draft to Completed in this second call.
				Amendment completion = new Amendment();
				completion.setId(saveResult.getId());
				completion.setContractEffectiveDate(objectFactory.createAmendmentEffectiveDate(now));
				completion.setServiceActivationDate(objectFactory.createAmendmentServiceActivationDate(now));
				completion.setCustomerAcceptanceDate(objectFactory.createAmendmentCustomerAcceptanceDate(now));
				completion.setStatus(objectFactory.createAmendmentStatus("Completed"));
				List updateList2 = new ArrayList();
				updateList2.add(completion);
				saveResultList = soap.update(updateList2, sessionHeader);
				// The outcome of the completion update is only logged, by the size of the result
				// list.
				if (saveResultList != null) {
					LOGGER.debug("Size of cancelled list:" + saveResultList.size() + " for user :" + user.getName());
				} else {
					LOGGER.debug("Cancelled list is NULL for user :" + user.getName());
				}
			} else {
				LOGGER.error("Cancel save result failed for user " + user.getName());
			}
		} catch (Exception e) {
			LOGGER.debug("Problem cancelling, exception message is " + e.getMessage() + " for user " + (user==null?" not known":user.getId()));
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
	}

	/**
	 * Builds one MembershipPlan per membership rate plan active right now, each with name,
	 * description and a price in the requested currency. It walks product, then active rate plans,
	 * then each plan's charges, then the tier in that currency, taking the first charge whose tier
	 * query returns exactly one row. Query count grows with the catalog: 3 active plans of 2
	 * charges each can take 2 + 3 × (1 + 2) = 11 queries, after one fresh login.
	 */
	public List getMembershipPriceList(String currency) throws DatabaseException {
		List priceList = new ArrayList();
		com.zuora.api.SessionHeader sessionHeader = getSessionHeader();
		try {
			com.zuora.api.Soap soap = getSoap();
			
			Product product = null;
			// The membership product is found by SKU equal to ProductType.MEMBERSHIP_PLAN's name;
			// zero or several matches both leave product null and raise.
			String queryString = "select Id from Product " +
			"where SKU = '" + ProductType.MEMBERSHIP_PLAN.getName() + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size() == 1) {
				product = (Product)result.getRecords().get(0);
			}
			if (product == null) {
				throw new DatabaseException("No Product found for MembershipPlan products");
			}
			
			ProductRatePlan productRatePlan = null;
			SimpleDateFormat sdf = getDateFormat();
			Date now = new Date();
			// Active means EffectiveStartDate <= now < EffectiveEndDate, with now formatted by
			// getDateFormat and placed unquoted in the query.
			queryString = "select Id,Name,Description from ProductRatePlan " +
			"where ProductId = '" + product.getId().getValue() + "'" +
			" and EffectiveStartDate <= " + sdf.format(now) +
			" and EffectiveEndDate > " + sdf.format(now);
			result = soap.query(queryString, sessionHeader);
			List productRatePlanList = result.getRecords();
			int n=productRatePlanList.size();
			for (int j=0;j<n;j++){
				productRatePlan = (ProductRatePlan)productRatePlanList.get(j);
				if (productRatePlan == null) {
					throw new DatabaseException("Active ProductRatePlan not found for MembershipPlan ");
				}
				
				List productRatePlanChargeList = null;
				// Every charge of the plan is fetched with no description filter, unlike
				// getMembershipPlanPrice, which narrows to the charge described by the plan name.
				queryString = "select Id from ProductRatePlanCharge " +
				"where ProductRatePlanId = '" + productRatePlan.getId().getValue() + "'";
				result = soap.query(queryString, sessionHeader);
				productRatePlanChargeList = result.getRecords();
				if (productRatePlanChargeList == null || productRatePlanChargeList.size() == 0) {
					throw new DatabaseException("ProductRatePlanCharges not found for ProductRatePlan " + productRatePlan.getId().getValue());
				}
				
				// Declared inside the plan loop, so each plan starts without a tier and cannot
				// inherit the previous plan's price.
				ProductRatePlanChargeTier productRatePlanChargeTier = null;
				for (int i = 0; i < productRatePlanChargeList.size(); i++) {
					ProductRatePlanCharge productRatePlanCharge = (ProductRatePlanCharge)productRatePlanChargeList.get(i);
					queryString = "select Currency, Price from ProductRatePlanChargeTier " +
					"where ProductRatePlanChargeId = '" + productRatePlanCharge.getId().getValue() + "'" +
					" and Currency = '" + escapeZoql(currency) + "'";
					result = soap.query(queryString, sessionHeader);
					// A charge counts only when exactly one tier matches; the first such charge
					// wins and later charges are not queried.
					if (result.getRecords().size() == 1) {
						productRatePlanChargeTier = (ProductRatePlanChargeTier)result.getRecords().get(0);
						break;
					}
				}
				if (productRatePlanChargeTier == null) {
					// The message names the plan by its index j in the result list, e.g. 0 for the
					// first plan returned.
					throw new DatabaseException("No price found for MembershipPlan '" + j + "'" + " in currency " + currency);
				}
				MembershipPlan membershipPlan = new MembershipPlan();
				membershipPlan.setName(jaxToString(productRatePlan.getName()));
				membershipPlan.setDescription(jaxToString(productRatePlan.getDescription()));
				// The tier price is narrowed to float for the MembershipPlan setters.
				float price = productRatePlanChargeTier.getPrice().getValue().floatValue();
				// Currency choice is case-insensitive: "gbp" fills priceGBP, "EUR" fills priceEUR,
				// and any other code, such as "USD" or "JPY", falls through to priceUSD.
				if ("GBP".equalsIgnoreCase(currency)) {
					membershipPlan.setPriceGBP(price);
				} else if ("EUR".equalsIgnoreCase(currency)) {
					membershipPlan.setPriceEUR(price);
				} else {
					membershipPlan.setPriceUSD(price);
				}
				priceList.add(membershipPlan);
			}
		} catch (Exception e) {
		}
		return (priceList);
	}

	/**
	 * Returns the price of one membership plan in one currency by following the same catalog chain
	 * as getMembershipPriceList, pinned to that plan: the rate plan must be named exactly like the
	 * plan and its charges must carry the plan name as description. It logs in afresh on each
	 * call, and every failure, including a missing plan or price, is rethrown as
	 * DatabaseException("Error accessing Zuora") with the original as cause.
	 */
	public double getMembershipPlanPrice(MembershipPlan membershipPlan, String currency) throws DatabaseException {
		double price = 0;
		com.zuora.api.SessionHeader sessionHeader = getSessionHeader();
		try {
			com.zuora.api.Soap soap = getSoap();
			
			Product product = null;
			String queryString = "select Id from Product " +
			"where SKU = '" + ProductType.MEMBERSHIP_PLAN.getName() + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size() == 1) {
				product = (Product)result.getRecords().get(0);
			}
			if (product == null) {
				throw new DatabaseException("No Product found for MembershipPlan products");
			}
			
			ProductRatePlan productRatePlan = null;
			SimpleDateFormat sdf = getDateFormat();
			Date now = new Date();
			// Exactly one active rate plan with this name must exist; zero or duplicates both end
			// in the not-found exception below.
			queryString = "select Id,Name,Description from ProductRatePlan " +
			"where ProductId = '" + product.getId().getValue() + "'" +
			" and EffectiveStartDate <= " + sdf.format(now) +
			" and EffectiveEndDate > " + sdf.format(now) +
			" and Name='" + escapeZoql(membershipPlan.getName()) + "'";
			result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size() == 1) {
				productRatePlan = (ProductRatePlan)result.getRecords().get(0);
			}
			if (productRatePlan == null) {
				throw new DatabaseException("Active ProductRatePlan not found for MembershipPlan " + membershipPlan.getName());
			}
			
			List productRatePlanChargeList = null;
			// Only charges whose Description equals the plan name are considered, so a plan whose
			// charge description differs from its rate plan name has no price here.
			queryString = "select Id from ProductRatePlanCharge " +
			"where ProductRatePlanId = '" + productRatePlan.getId().getValue() + "'" +
			" and Description = '" + escapeZoql(membershipPlan.getName()) + "'";
			result = soap.query(queryString, sessionHeader);
			productRatePlanChargeList = result.getRecords();
			if (productRatePlanChargeList == null || productRatePlanChargeList.size() == 0) {
				throw new DatabaseException("ProductRatePlanCharges not found for ProductRatePlan " + productRatePlan.getId().getValue());
			}
			
			ProductRatePlanChargeTier productRatePlanChargeTier = null;
			for (int i = 0; i < productRatePlanChargeList.size(); i++) {
				ProductRatePlanCharge productRatePlanCharge = (ProductRatePlanCharge)productRatePlanChargeList.get(i);
				queryString = "select Currency, Price from ProductRatePlanChargeTier " +
				"where ProductRatePlanChargeId = '" + productRatePlanCharge.getId().getValue() + "'" +
				" and Currency = '" + escapeZoql(currency) + "'";
				result = soap.query(queryString, sessionHeader);
				// The first charge with exactly one tier in the currency supplies the price; e.g.
				// if the first charge has only a GBP tier and the second a USD tier, currency USD
				// finds its tier on the second iteration.
				if (result.getRecords().size() == 1) {
					productRatePlanChargeTier = (ProductRatePlanChargeTier)result.getRecords().get(0);
					break;
				}
			}
			if (productRatePlanChargeTier == null) {
				LOGGER.error("No price found for MembershipPlan '" + membershipPlan.getName() + "' in currency " + currency);
				// At this point queryString is the tier query of the last charge tried, which
				// shows which charge lacked a tier.
				LOGGER.error("Using the query " + queryString);
				throw new DatabaseException("No price found for MembershipPlan '" + membershipPlan.getName() + "' in currency " + currency);
			}
			price = productRatePlanChargeTier.getPrice().getValue();
		} catch (Exception e) {
			LOGGER.error("Unable to find price of LoyaltyPointBundle '" + membershipPlan.getName() + "'", e);
			throw new DatabaseException("Error accessing Zuora", e);
		}
		return (price);
	}

	/**
	 * Finds the user's account by Name equal to the user name, preferring the first record whose
	 * currency matches the token's currency case-insensitively and otherwise keeping the first
	 * record returned. Example: records [USD, GBP] with token currency "gbp" give the GBP account;
	 * with "EUR" they give the USD one. Many methods below start from this result, including the
	 * payment-method setters, which read it again after changing the account.
	 */
	public Account getAccount(UserToken userToken) throws DatabaseException {
		Account account = null;
		User user = userToken.getUser();
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select AccountNumber, Name, BillToId, DefaultPaymentMethodId,Currency" +
			" from Account where Name = '" + escapeZoql(user.getName()) + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			// The first record is the fallback; an empty result makes get(0) throw, and the catch
			// below turns that into DatabaseException.
			account = (Account)result.getRecords().get(0);
			for (int i=0;i<result.getRecords().size();i++) {
				Account r = (Account)result.getRecords().get(i);
				if (r!=null && r.getCurrency().getValue().equalsIgnoreCase(userToken.getCurrency())) {
					account=r;
					break;
				}
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
		return (account);
	}

	/**
	 * Like getAccount but limited to accounts with status Active, and it selects differently: the
	 * loop has no break, so the last currency match wins, and with no match the last record
	 * returned is used. Example: records [GBP, USD] with token currency GBP give the first; with
	 * EUR they give the USD one, the last. An empty result returns null without an exception,
	 * which noPaymentErrors treats as no account.
	 */
	private Account getActiveAccount(UserToken userToken) throws DatabaseException {
		Account account = null;
		User user = userToken.getUser();
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select AccountNumber, Name, BillToId, DefaultPaymentMethodId,Currency" +
			" from Account where Name = '" + escapeZoql(user.getName()) + "' and status='Active'";
			QueryResult result = soap.query(queryString, sessionHeader);
			Account r = null;
			for (int i=0;i<result.getRecords().size();i++) {
				r = (Account)result.getRecords().get(i);
				if (r!=null && r.getCurrency().getValue().equalsIgnoreCase(userToken.getCurrency())) {
					account=r;
				}
			}
			if (account==null){
				account=r;
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
		return (account);
	}
	/**
	 * Returns an Account for use as a reference in subscribe requests: when a record's currency
	 * matches the token's, a new Account holding only that record's Id; otherwise the first record
	 * as returned, which carries Id and Currency. As in getAccount, an empty result throws from
	 * get(0) and is wrapped in DatabaseException.
	 */
	public Account getAccountIDOnly(UserToken userToken) throws DatabaseException {
		Account account = null;
		User user = userToken.getUser();
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select Id,Currency" +
			" from Account where Name = '" + escapeZoql(user.getName()) + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			account = (Account)result.getRecords().get(0);
			for (int i=0;i<result.getRecords().size();i++) {
				Account r = (Account)result.getRecords().get(i);
				if (r!=null && r.getCurrency().getValue().equalsIgnoreCase(userToken.getCurrency())) {
					Account a = new Account();
					a.setId(r.getId());
					account=a;
					break;
				}
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
		return (account);
	}

	/**
	 * Sets the currency of the first account named like the user with a one-object update carrying
	 * only Id and Currency; unlike getAccount it ignores the token's currency when choosing the
	 * account. Every failure inside the try, including its own DatabaseExceptions for a null
	 * record or a failed save, reaches the caller wrapped as "Unexpected Zuora communication
	 * error" with the specific exception as cause.
	 */
	public void changeCurrency(UserToken userToken, String currency) throws DatabaseException {
		User user = userToken.getUser();
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		try {
			com.zuora.api.Soap soap = getSoap();
			com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
			
			QueryResult result = soap.query("select Name from Account where Name = '" + escapeZoql(user.getName()) + "'", sessionHeader);
			// A single null record raises here; an empty record list instead fails at get(0) on
			// the next line.
			if ((result.getRecords().size() == 1) && (result.getRecords().get(0) == null)) {
				throw new DatabaseException("changeCurrency: Account does not exist for User " + user.getId());
			}
			Account existingAccount = (Account)result.getRecords().get(0);
	
			Account acc = new Account();
			acc.setId(existingAccount.getId());
			acc.setCurrency(objectFactory.createAccountCurrency(currency));
			List updateList = new ArrayList();
			updateList.add(acc);
			List saveResultList = soap.update(updateList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Failed to change currency for user " + user.getName());
			}
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
	}

	/**
	 * Creates a Draft account for the user in the given currency unless an account with the user's
	 * name already exists in the token's currency. The duplicate check compares against
	 * userToken.getCurrency(), not the currency argument. As in changeCurrency, the duplicate and
	 * save-failure exceptions are rewrapped by the outer catch with the specific exception as
	 * cause.
	 */
	public void addAccount(UserToken userToken, String currency) throws DatabaseException {
		User user = userToken.getUser();
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		try {
			com.zuora.api.Soap soap = getSoap();
			com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
			
			QueryResult result = soap.query("select Name,Currency from Account where Name = '" + escapeZoql(user.getName()) + "'", sessionHeader);
			for (int i=0;i<result.getRecords().size();i++) {
				Account r = (Account)result.getRecords().get(i);
				if (r!=null && r.getCurrency().getValue().equalsIgnoreCase(userToken.getCurrency())) {
					throw new DatabaseException("Account already exists for User " + user.getId());
				}
			}
	
			Account account = new Account();
			// Account numbers join user id and currency, e.g. user 42 with "GBP" becomes "42-GBP",
			// so one user's accounts in different currencies get distinct numbers.
			account.setAccountNumber(objectFactory.createAccountAccountNumber(user.getId()+"-"+currency));
			
			// New accounts start with auto-pay off, bill cycle day 1, batch "Batch1", payment due
			// on receipt and status Draft; the payment-method setters later switch auto-pay on and
			// the status to Active.
			account.setAllowInvoiceEdit(objectFactory.createAccountAllowInvoiceEdit(Boolean.FALSE));
			account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.FALSE));
			account.setBillCycleDay(new Integer(1));
			account.setBatch(objectFactory.createAccountBatch("Batch1"));
			account.setName(objectFactory.createAccountName(user.getName()));
			account.setPaymentTerm(objectFactory.createAccountPaymentTerm("Due Upon Receipt"));
			account.setCurrency(objectFactory.createAccountCurrency(currency));
			account.setStatus(objectFactory.createAccountStatus("Draft"));
	
			List createList = new ArrayList();
			createList.add(account);
			List saveResultList = soap.create(createList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Failed to create Account for user " + user.getName());
			}
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
	}

	/**
	 * Returns the contact referenced by the account's BillToId, or null when there is no account,
	 * no BillToId, an empty id, or the contact query does not return exactly one record. The
	 * address fields selected here are the ones the card setters copy onto a new card.
	 */
	public Contact getBillToContact(UserToken userToken) throws DatabaseException {
		Contact billToContact = null;
		Account account = getAccount(userToken);
		if ((account != null) && (account.getBillToId() != null)) {
			String billToContactId = account.getBillToId().getValue();
			if (billToContactId.length() > 0) {
				com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
				if (sessionHeader == null) {
					sessionHeader = getSessionHeader();
					userToken.setZuoraSessionHeader(sessionHeader);
				}
				try {
					com.zuora.api.Soap soap = getSoap();
					QueryResult result = soap.query("select FirstName,Lastname,Address1,Address2,City,County,Country,PostalCode,PersonalEmail,WorkEmail,State" +
							" from Contact where Id = '" + billToContactId + "'",
							sessionHeader);
					if (result.getRecords().size() == 1) {
						billToContact = (Contact)result.getRecords().get(0);
					}
				} catch (Exception e) {
					throw new DatabaseException("Unexpected Zuora communication error", e);
				}
			}
		}
		return (billToContact);
	}

	/**
	 * Creates or updates the account's bill-to contact from form values. It needs an account, a
	 * country resolved from countryCode and a non-null e-mail, checked in that order before any
	 * write. With no existing contact it creates one linked to the account and then points the
	 * account's BillToId and SoldToId at it; with an existing contact it overwrites the fields on
	 * the fetched object and sends it as an update. Either path wraps failures as "Unexpected
	 * Zuora communication error".
	 */
	public void createUpdateBillToContact(
			UserToken userToken,
			String address1,
			String address2,
			String city,
			String state,
			String postalCode,
			String firstName,
			String lastName,
			int countryCode,
			String email) throws DatabaseException {
		
		User user = userToken.getUser();
		Contact billToContact = null;
		try {
			billToContact = getBillToContact(userToken);
		} catch (Exception e ){

		}
		Account account = getAccount(userToken);
		if (account == null) {
			throw new DatabaseException("No Zuora Account exists for user " + user.getId());
		}

		// countryCode is resolved through CliphouseUtils, and the contact stores the resolved
		// country's name rather than the code.
		Country userCountry = CliphouseUtils.getInstance().getCountryByID(countryCode);
		if (userCountry == null) {
			throw new DatabaseException("User " + user.getId() + " has no selected country");
		}
		if (email == null) {
			throw new DatabaseException("User " + user.getId() + " has no e-mail address");
		}
		
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		if (billToContact == null) {
			// Create new contact
			try {
				com.zuora.api.Soap soap = getSoap();
				billToContact = new Contact();
				billToContact.setAccountId(objectFactory.createContactAccountId(account.getId().getValue()));
				billToContact.setAddress1(objectFactory.createContactAddress1(address1));
				// address2 and state are optional: null leaves them unset on a new contact, and on
				// an update leaves whatever the fetched contact already holds.
				if (address2 != null) {
					billToContact.setAddress2(objectFactory.createContactAddress2(address2));
				}
				if (state!=null){
					billToContact.setState(objectFactory.createContactState(state));
				}
				billToContact.setCity(objectFactory.createContactCity(city));
				billToContact.setCountry(objectFactory.createContactCountry(userCountry.getName()));
				billToContact.setFirstName(objectFactory.createContactFirstName(firstName));
				billToContact.setLastName(objectFactory.createContactLastName(lastName));
				billToContact.setWorkEmail(objectFactory.createContactWorkEmail(email));
				billToContact.setPersonalEmail(objectFactory.createContactWorkEmail(email));
				billToContact.setPostalCode(objectFactory.createContactPostalCode(postalCode));
				
				List createList = new ArrayList();
				createList.add(billToContact);
				List saveResultList = soap.create(createList, sessionHeader);
				SaveResult result = (SaveResult)saveResultList.get(0);
				String billToContactId = null;
				if (result.isSuccess() == false) {
					logSaveResultErrors(result);
					throw new DatabaseException("Contact creation failed");
				} else {
					// The new contact's id is needed before the account can reference it, which is
					// why the contact is created first and the account updated second.
					billToContactId = result.getId().getValue();
				}
				
				// Both bill-to and sold-to point at the new contact, and auto-pay is switched off
				// in the same account update.
				account.setBillToId(objectFactory.createAccountBillToId(billToContactId));
				account.setSoldToId(objectFactory.createAccountSoldToId(billToContactId));
				account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.FALSE));
				List updateList = new ArrayList();
				updateList.add(account);
				saveResultList = soap.update(updateList, sessionHeader);
				result = (SaveResult)saveResultList.get(0);
				if (result.isSuccess() == false) {
					logSaveResultErrors(result);
					throw new DatabaseException("Account update failed");
				}
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);
			}
		} else {
			// Update existing contact
			try {
				com.zuora.api.Soap soap = getSoap();
				billToContact.setAddress1(objectFactory.createContactAddress1(address1));
				if (address2 != null) {
					billToContact.setAddress2(objectFactory.createContactAddress2(address2));
				}
				if (state!=null){
					billToContact.setState(objectFactory.createContactState(state));
				}
				billToContact.setCity(objectFactory.createContactCity(city));
				billToContact.setCountry(objectFactory.createContactCountry(userCountry.getName()));
				billToContact.setFirstName(objectFactory.createContactFirstName(firstName));
				billToContact.setLastName(objectFactory.createContactLastName(lastName));
				billToContact.setWorkEmail(objectFactory.createContactWorkEmail(email));
				billToContact.setPersonalEmail(objectFactory.createContactWorkEmail(email));
				billToContact.setPostalCode(objectFactory.createContactPostalCode(postalCode));
				
				List createList = new ArrayList();
				createList.add(billToContact);
				// Sent with update rather than create, reusing the contact object returned by
				// getBillToContact.
				List saveResultList = soap.update(createList, sessionHeader);
				SaveResult result = (SaveResult)saveResultList.get(0);
				if (result.isSuccess() == false) {
					logSaveResultErrors(result);
					throw new DatabaseException("Contact creation failed");
				}
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);
			}
		}
	}

	/**
	 * Returns the account's default payment method with its type and the card or PayPal summary
	 * fields, or null when there is no account, no default id, or the query does not return
	 * exactly one record.
	 */
	public PaymentMethod getPaymentMethod(UserToken userToken) throws DatabaseException {
		PaymentMethod paymentMethod = null;
		Account account = getAccount(userToken);
		if ((account != null) &&
				(account.getDefaultPaymentMethodId() != null) &&
				(account.getDefaultPaymentMethodId().getValue() != null)) {
			com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
			if (sessionHeader == null) {
				sessionHeader = getSessionHeader();
				userToken.setZuoraSessionHeader(sessionHeader);
			}
			try {
				com.zuora.api.Soap soap = getSoap();
				String queryString =
					"select Type," +
					"CreditCardType,CreditCardHolderName,CreditCardMaskNumber," +
					"PayPalEmail,PayPalBaid" +
					" from PaymentMethod where Id = '" + account.getDefaultPaymentMethodId().getValue() + "'";
				QueryResult result = soap.query(queryString, sessionHeader);
				if (result.getRecords().size() == 1) {
					paymentMethod = (PaymentMethod)result.getRecords().get(0);
				}
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);
			}
		}
		return (paymentMethod);
	}

	/**
	 * Unwraps a JAXB string, mapping an absent element to "" so card address fields receive empty
	 * text; an element that is present but holds null still returns null.
	 */
	public String jaxToString( JAXBElement<String> value) {
		if (value != null)
			return value.getValue();
		return "";
	}
	
	/**
	 * Replaces the user's default payment method with a new credit card. Order matters: the
	 * account and bill-to contact must exist, then the current default is removed through
	 * deletePaymentMethod, then the card is created with its billing address copied from the
	 * contact, and finally the account is read again and updated to make the card its default with
	 * auto-pay on and status Active. Failures reach the caller as ZuoraException carrying the
	 * message of the underlying DatabaseException or SOAP fault.
	 */
	public void setCreditCardPaymentMethod(
			UserToken userToken,
			String cardType,
			String cardholderName,
			String cardNumber,
			int expirationYear,
			int expirationMonth,
			String securityCode) throws ZuoraException {
		
		Account account = null;
		try {
			account = getAccount(userToken);
		} catch (DatabaseException de) {
			
		}
		User user = userToken.getUser();
		if (account == null){
			throw new ZuoraException("No Account found for User " + user.getId());
		}
		Contact billToContact = null;
		try {
			billToContact = getBillToContact(userToken);
		} catch (DatabaseException de) {
			throw new ZuoraException("No Bill-To Contact found for User " + user.getId());
		}
		if (billToContact == null) {
			throw new ZuoraException("No Bill-To Contact found for User " + user.getId());
		}
		
		try {
			// Removing the old method turns auto-pay off on the account; the account update at the
			// end turns it back on with the new card.
			deletePaymentMethod(userToken);
		} catch (Exception ee) {
		}

		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			try {
				sessionHeader = getSessionHeader();
			} catch (DatabaseException dbe) {
				// The code ec001 is the only detail the caller receives for a failed login here.
				throw new ZuoraException("ec001: Unable to contact payment gateway");
			}
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		// The catches below turn DatabaseException and the two SOAP faults into ZuoraException
		// carrying only their message, and pass a ZuoraException thrown inside the block through
		// unchanged.
		try {
			PaymentMethod paymentMethod = new PaymentMethod();
			paymentMethod.setAccountId(objectFactory.createContactAccountId(account.getId().getValue()));
			paymentMethod.setType(objectFactory.createPaymentMethodType("CreditCard"));
			paymentMethod.setCreditCardType(objectFactory.createPaymentMethodCreditCardType(cardType));
			// Address fields are copied as text through jaxToString, so a contact without Address2
			// or State yields empty strings on the card.
			paymentMethod.setCreditCardAddress1(objectFactory.createPaymentMethodCreditCardAddress1(jaxToString( billToContact.getAddress1())));
			paymentMethod.setCreditCardAddress2(objectFactory.createPaymentMethodCreditCardAddress2(jaxToString(billToContact.getAddress2())));
			paymentMethod.setCreditCardCity(objectFactory.createPaymentMethodCreditCardCity(jaxToString(billToContact.getCity())));
			paymentMethod.setCreditCardState(objectFactory.createPaymentMethodCreditCardState(jaxToString(billToContact.getState())));
			paymentMethod.setCreditCardCountry(objectFactory.createPaymentMethodCreditCardCountry(jaxToString(billToContact.getCountry())));
			paymentMethod.setCreditCardPostalCode(objectFactory.createPaymentMethodCreditCardPostalCode(jaxToString(billToContact.getPostalCode())));
			paymentMethod.setCreditCardExpirationMonth(objectFactory.createPaymentMethodCreditCardExpirationMonth(new Integer(expirationMonth)));
			paymentMethod.setCreditCardExpirationYear(objectFactory.createPaymentMethodCreditCardExpirationYear(new Integer(expirationYear)));
			paymentMethod.setCreditCardNumber(objectFactory.createPaymentMethodCreditCardNumber(cardNumber));
			paymentMethod.setCreditCardHolderName(objectFactory.createPaymentMethodCreditCardHolderName(cardholderName));
			paymentMethod.setCreditCardSecurityCode(objectFactory.createPaymentMethodCreditCardSecurityCode(securityCode));
	
			com.zuora.api.Soap soap = getSoap();
			List createList = new ArrayList();
			createList.add(paymentMethod);
			List saveResultList = soap.create(createList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			String paymentMethodId = null;
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				// The first Error object of the failed save goes to the caller inside
				// ZuoraException; all errors are logged just above.
				throw new ZuoraException(saveResult.getErrors().get(0));
			} else {
				paymentMethodId = saveResult.getId().getValue();
			}
			// The account is fetched again after the create instead of reusing the object read at
			// the start, and that fresh object is what the update sends.
			account = getAccount(userToken);
			account.setDefaultPaymentMethodId(objectFactory.createAccountDefaultPaymentMethodId(paymentMethodId));
			account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.TRUE));
			account.setStatus(objectFactory.createAccountStatus("Active"));
			List updateList = new ArrayList();
			updateList.add(account);
			saveResultList = soap.update(updateList, sessionHeader);
			saveResult = (SaveResult)saveResultList.get(0);
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Update of Account failed");
			}
		} catch (DatabaseException de) {
			throw new ZuoraException(de.getMessage());
		} catch (ZuoraException e) {
			throw e;
		} catch (InvalidTypeFault f) {
			throw new ZuoraException(f.getMessage());
		} catch (UnexpectedErrorFault f) {
			throw new ZuoraException(f.getMessage());
		}

	}

	/**
	 * Same sequence as setCreditCardPaymentMethod for a debit card: check account and contact,
	 * delete the current default, create the card, then make it the default with auto-pay on and
	 * status Active. Differences: no card type is sent, the method is marked Active, the contact's
	 * address elements are attached as they are, and failures stay DatabaseException, with lookup
	 * and delete failures propagating unconverted.
	 */
	public void setDebitCardPaymentMethod(
			UserToken userToken,
			String cardholderName,
			String cardNumber,
			int expirationYear,
			int expirationMonth,
			String securityCode) throws DatabaseException {
		
		User user = userToken.getUser();
		Account account = getAccount(userToken);
		if (account == null){
			throw new DatabaseException("No Account found for User " + user.getId());
		}
		Contact billToContact = getBillToContact(userToken);
		if (billToContact == null) {
			throw new DatabaseException("No Bill-To Contact found for User " + user.getId());
		}

		deletePaymentMethod(userToken);

		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		try {
			PaymentMethod paymentMethod = new PaymentMethod();
			// The account's Id element is attached directly, where the credit-card and PayPal
			// paths rewrap its value with createContactAccountId.
			paymentMethod.setAccountId(account.getId());
			paymentMethod.setType(objectFactory.createPaymentMethodType("DebitCard"));
			paymentMethod.setActive(objectFactory.createPaymentMethodActive(Boolean.TRUE));
			
			// The contact's JAXBElements are attached as they are, so a missing Address2 or State
			// leaves that card field absent rather than empty.
			paymentMethod.setCreditCardAddress1(billToContact.getAddress1());
			paymentMethod.setCreditCardAddress2(billToContact.getAddress2());
			paymentMethod.setCreditCardCity(billToContact.getCity());
			paymentMethod.setCreditCardState(billToContact.getState());
			paymentMethod.setCreditCardCountry(billToContact.getCountry());
			paymentMethod.setCreditCardPostalCode(billToContact.getPostalCode());
			paymentMethod.setCreditCardExpirationMonth(objectFactory.createPaymentMethodCreditCardExpirationMonth(new Integer(expirationMonth)));
			paymentMethod.setCreditCardExpirationYear(objectFactory.createPaymentMethodCreditCardExpirationYear(new Integer(expirationYear)));
			paymentMethod.setCreditCardNumber(objectFactory.createPaymentMethodCreditCardNumber(cardNumber));
			paymentMethod.setCreditCardHolderName(objectFactory.createPaymentMethodCreditCardHolderName(cardholderName));
			paymentMethod.setCreditCardSecurityCode(objectFactory.createPaymentMethodCreditCardSecurityCode(securityCode));
	
			com.zuora.api.Soap soap = getSoap();
			List createList = new ArrayList();
			createList.add(paymentMethod);
			List saveResultList = soap.create(createList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			String paymentMethodId = null;
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Creation of new PaymentMethod failed");
			} else {
				paymentMethodId = saveResult.getId().getValue();
			}
			account = getAccount(userToken);
			account.setDefaultPaymentMethodId(objectFactory.createAccountDefaultPaymentMethodId(paymentMethodId));
			account.setStatus(objectFactory.createAccountStatus("Active"));
			account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.TRUE));
			List updateList = new ArrayList();
			updateList.add(account);
			saveResultList = soap.update(updateList, sessionHeader);
			saveResult = (SaveResult)saveResultList.get(0);
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Update of Account failed");
			}
		} catch (DatabaseException de) {
			throw de;
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
	}

	/**
	 * Same replace sequence for a PayPal method identified by its e-mail and billing agreement id.
	 * A bill-to contact is still required even though none of its fields are copied onto the
	 * PayPal method.
	 */
	public void setPayPalPaymentMethod(
			UserToken userToken,
			String paypalEmail,
			String billingAgreementId) throws DatabaseException {
		
		User user = userToken.getUser();
		Account account = getAccount(userToken);
		if (account == null){
			throw new DatabaseException("No Account found for User " + user.getId());
		}
		Contact billToContact = getBillToContact(userToken);
		if (billToContact == null) {
			throw new DatabaseException("No Bill-To Contact found for User " + user.getId());
		}

		deletePaymentMethod(userToken);

		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		try {
			PaymentMethod paymentMethod = new PaymentMethod();
			paymentMethod.setAccountId(objectFactory.createContactAccountId(account.getId().getValue()));
			paymentMethod.setType(objectFactory.createPaymentMethodType("PayPal"));
			paymentMethod.setPaypalEmail(objectFactory.createPaymentMethodPaypalEmail(paypalEmail));
			paymentMethod.setPaypalBaid(objectFactory.createPaymentMethodPaypalBaid(billingAgreementId));
			
			com.zuora.api.Soap soap = getSoap();
			List createList = new ArrayList();
			createList.add(paymentMethod);
			List saveResultList = soap.create(createList, sessionHeader);
			SaveResult saveResult = (SaveResult)saveResultList.get(0);
			String paymentMethodId = null;
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Creation of new PaymentMethod failed");
			} else {
				paymentMethodId = saveResult.getId().getValue();
			}
	
			account = getAccount(userToken);
			account.setDefaultPaymentMethodId(objectFactory.createAccountDefaultPaymentMethodId(paymentMethodId));
			account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.TRUE));
			account.setStatus(objectFactory.createAccountStatus("Active"));
			List updateList = new ArrayList();
			updateList.add(account);
			saveResultList = soap.update(updateList, sessionHeader);
			saveResult = (SaveResult)saveResultList.get(0);
			if (saveResult.isSuccess() == false) {
				logSaveResultErrors(saveResult);
				throw new DatabaseException("Update of Account failed");
			}
		} catch (DatabaseException de) {
			throw de;
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
	}

	/**
	 * Does nothing when the account has no default payment method id. Otherwise it updates the
	 * account with auto-pay off and then deletes the former default method by id; if the account
	 * update fails, the delete is not attempted.
	 */
	public void deletePaymentMethod(UserToken userToken) throws DatabaseException {
		Account account = getAccount(userToken);
		if ((account != null) &&
				(account.getDefaultPaymentMethodId() != null) &&
				(account.getDefaultPaymentMethodId().getValue() != null)) {

			com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
			if (sessionHeader == null) {
				sessionHeader = getSessionHeader();
				userToken.setZuoraSessionHeader(sessionHeader);
			}
			com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
			try {
				com.zuora.api.Soap soap = getSoap();
				// The id is read before the account is updated so the delete targets the method
				// that was the default on entry.
				String currentPaymentMethodId = account.getDefaultPaymentMethodId().getValue();
				// Switch off auto-pay on the account first,
				// then delete the actual payment method
				PaymentMethod paymentMethod= new PaymentMethod();
				paymentMethod.setAccountId(objectFactory.createContactAccountId(account.getId().getValue()));
				paymentMethod.setType(objectFactory.createPaymentMethodType("Cash"));
				account.setAutoPay(objectFactory.createAccountAutoPay(Boolean.FALSE));
				List updateList = new ArrayList();
				updateList.add(account);
				List saveResultList=soap.update(updateList, sessionHeader);
				SaveResult saveResult = (SaveResult)saveResultList.get(0);
				if (saveResult.isSuccess() == false) {
					logSaveResultErrors(saveResult);
					throw new DatabaseException("Update of Account failed");
				}
				
				List deleteList = new ArrayList();
				deleteList.add(currentPaymentMethodId);
				// delete takes the object type name and a list of ids; here the list holds just
				// the former default.
				List deleteResultList = soap.delete("PaymentMethod", deleteList, sessionHeader);
				DeleteResult deleteResult = (DeleteResult)deleteResultList.get(0);
				if (deleteResult.isSuccess() == false) {
				}
			} catch (DatabaseException de) {
				throw de;
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);			
			}
		}
	}

	/**
	 * Turns a shopping basket into SubscribeRequests and sends them all in one subscribe call,
	 * with invoicing and payment processing on for each. Requests are added in this order: content
	 * packs not paid with points, content pack bundles, then either the membership plan (with a
	 * second Bronze phase for plan 8 and a box when included) or, only when the basket has no
	 * membership plan, loyalty point bundles. Returns null when nothing needs charging, otherwise
	 * the raw result list.
	 */
	public List createSubscriptions(UserToken userToken,ShoppingBasket shoppingBasket, String currency) throws DatabaseException {

		List subscribeResultList=null;

		// Counts requests across all item types so each generated subscription name in this call
		// gets a distinct sequence part, e.g. two content packs and a bundle get 1, 2 and 3.
		int sequence=0;
		com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
		User user = userToken.getUser();
		if (sessionHeader == null) {
			sessionHeader = getSessionHeader();
			userToken.setZuoraSessionHeader(sessionHeader);
		}

		List subscribeRequestList = new ArrayList();
		com.zuora.api.ObjectFactory apiObjectFactory = new com.zuora.api.ObjectFactory();
		LOGGER.debug("getting Account-" + currency);
		// Requests reference the account through the object from getAccountIDOnly rather than the
		// full account.
		Account account = getAccountIDOnly(userToken);

		SubscribeOptions subscribeOptions = new SubscribeOptions();
		// One options object is shared by every request, so all items are invoiced and paid in the
		// same subscribe call.
		subscribeOptions.setGenerateInvoice(apiObjectFactory.createSubscribeOptionsGenerateInvoice(Boolean.TRUE));
		subscribeOptions.setProcessPayments(apiObjectFactory.createSubscribeOptionsProcessPayments(Boolean.TRUE));

		ShoppingService shoppingService = null;
		try {
			shoppingService = ShoppingServiceFactory.getInstance().getService();
		} catch (Exception e) {
			throw new DatabaseException("Unable to find connect to shopping service " + e.getMessage());
		}

		// ContentPacks
		List contentPackList = shoppingBasket.getContentPacks();
		if (contentPackList != null) {
			for (int i = 0; i < contentPackList.size(); i++) {
				ContentPackBasket cpb = (ContentPackBasket)contentPackList.get(i);
				ContentPack contentPack = cpb.getContentPack();

				// Points-paid packs create no request and take no sequence number.
				if (cpb.isPointsPay()) {
					// Content packs paid with points are not charged through Zuora.
				} else {
					float contentPackPrice = contentPack.getPrice().getPriceForCalculation(currency);
					SubscribeRequest subscribeRequest = new SubscribeRequest();
					SubscriptionData subscriptionData = new SubscriptionData();
					RatePlanData ratePlanData = new RatePlanData();
					Subscription subscription = new Subscription();
					RatePlan ratePlan = new RatePlan();
					RatePlanChargeData ratePlanChargeData = new RatePlanChargeData();
					
					// The objects are linked request to subscription data to subscription and rate
					// plan data, rate plan data to rate plan and charge data; the setter below
					// then fills these same instances.
					subscribeRequest.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
					subscribeRequest.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
					subscribeRequest.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
					subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
					subscriptionData.getRatePlanData().add(ratePlanData);
					ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
					ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

					sequence++;
					// The float price is scaled by 100 and divided back as a double before
					// becoming the charge price; as a side effect the pack's zRef is set to the
					// generated subscription name.
					setContentPackSubscribeRequestData(sequence,user.getId(),contentPack,new Double(contentPackPrice*100)/100, subscription, ratePlan, ratePlanChargeData, sessionHeader);
					subscribeRequestList.add(subscribeRequest);
				}
			}
		}

		// Membership Plan
		MembershipPlan membershipPlan = shoppingBasket.getMembershipPlan();
		
		// LoyaltyPointBundles
		List loyaltyPointBundleList = shoppingBasket.getLoyaltyPointBundles();
		// ContentPackBundles
		List contentPackBundleList = shoppingBasket.getContentPackBundles();
		if (contentPackBundleList != null) {
			for (int i = 0; i < contentPackBundleList.size(); i++) {
				ContentPackBundle contentPackBundle = (ContentPackBundle)contentPackBundleList.get(i);
				SubscribeRequest subscribeRequest = new SubscribeRequest();
				SubscriptionData subscriptionData = new SubscriptionData();
				RatePlanData ratePlanData = new RatePlanData();
				Subscription subscription = new Subscription();
				RatePlan ratePlan = new RatePlan();
				RatePlanChargeData ratePlanChargeData = new RatePlanChargeData();

				subscribeRequest.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
				subscribeRequest.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
				subscribeRequest.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
				subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
				subscriptionData.getRatePlanData().add(ratePlanData);
				ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
				ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

				// The bundle price comes from the shopping service in the basket currency;
				// ++sequence advances the counter before use, matching the sequence++ used for the
				// other item types.
				setContentPackBundleSubscribeRequestData(++sequence,user.getId(),contentPackBundle,shoppingService.getContentPackBundlePrice(contentPackBundle, currency), subscription, ratePlan, ratePlanChargeData, sessionHeader);
				subscribeRequestList.add(subscribeRequest);
			}
		}

		if (membershipPlan != null) {
			// A renewal of the plan the user already holds is skipped entirely, with no membership
			// or box request, when all of these hold: plan id above 11, id equal to
			// user.getActivePlan(), name ending in "_r" at its first occurrence, and the user is a
			// subscriber. Example: "Gold_r" has indexOf 4 = length 6 − 2, so it qualifies;
			// "Gold_rx_r" finds its first "_r" at 4, not 7, so it does not.
			if (membershipPlan.getId() > 11 && membershipPlan.getId().longValue() == user.getActivePlan() && membershipPlan.getName().indexOf("_r") == membershipPlan.getName().length() - 2 && user.isSubscriber()) {
			} else {
				LOGGER.debug("Membership plans");

				SubscribeRequest request = new SubscribeRequest();
				double membershipPlanPrice = 0;
				// A missing rate plan or price makes this lookup throw, which aborts the whole
				// basket before anything is sent.
				membershipPlanPrice = getMembershipPlanPrice(membershipPlan, currency);
				SubscriptionData subscriptionData = new SubscriptionData();
				Subscription subscription = new Subscription();
				RatePlanData ratePlanData = new RatePlanData();
				RatePlan ratePlan=new RatePlan();
				ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
				RatePlanChargeData ratePlanChargeData = new RatePlanChargeData();
				ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

				request.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
				request.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
				request.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
				subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
				subscriptionData.getRatePlanData().add(ratePlanData);
				
				LOGGER.debug("MP:setrequestData");
				sequence++;
				// Sets the plan's zRef to this subscription's name and, for a renewing plan,
				// updates the account's bill cycle day at once, before subscribe is sent.
				setMembershipPlanSubscribeRequestData(sequence,account,user, membershipPlan, currency, subscription,ratePlan,ratePlanChargeData,sessionHeader);
				subscribeRequestList.add(request);
				
				// Plan 8 gets a second subscribe request
				if (membershipPlan.getId()==8) {
					// set the trial term to 2 months for the second request
					membershipPlan.setTrialTerm(2);
					// The basket's plan object is changed in place: afterwards its name and
					// description stay "Bronze", its trial term is 1 and its zRef holds the second
					// subscription's name. With an initial term of 1, the second request gets 1 +
					// 2 = 3 months and activation two months ahead, under the rate plan named
					// "Bronze".
					membershipPlan.setDescription("Bronze");
					membershipPlan.setName("Bronze");
					
					LOGGER.debug("Membership plans phase 2");
					request = new SubscribeRequest();
					subscriptionData = new SubscriptionData();
					subscription = new Subscription();
					ratePlanData = new RatePlanData();
					ratePlan = new RatePlan();
					ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
					ratePlanChargeData = new RatePlanChargeData();
					ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

					request.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
					request.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
					request.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
					subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
					subscriptionData.getRatePlanData().add(ratePlanData);
					
					LOGGER.debug("MP:setrequestData");
					sequence++;
					setMembershipPlanSubscribeRequestData(sequence,account,user, membershipPlan, currency, subscription,ratePlan,ratePlanChargeData,sessionHeader);
					
					// The trial term is reset to 1 whatever value plan 8 carried before.
					membershipPlan.setTrialTerm(1);
					subscribeRequestList.add(request);
				}
				if (shoppingBasket.isBoxIncluded()){
					// Add a CD box.
					String boxType = getBoxType(shoppingBasket);
					// The box name from getBoxType must exist as a rate plan name and a charge
					// description under the membership product, as setBoxSubscribeRequestData
					// looks both up by it.
					LOGGER.debug("Adding box");
					request = new SubscribeRequest();
					subscriptionData = new SubscriptionData();
					subscription = new Subscription();
					ratePlanData = new RatePlanData();
					ratePlan = new RatePlan();
					ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
					ratePlanChargeData = new RatePlanChargeData();
					ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

					request.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
					request.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
					request.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
					subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
					subscriptionData.getRatePlanData().add(ratePlanData);
					
					LOGGER.debug("MP:setrequestData");
					sequence++;
					setBoxSubscribeRequestData(sequence,account,user, boxType, currency, subscription,ratePlan,ratePlanChargeData,sessionHeader);
					subscribeRequestList.add(request);
				}
			}
		} else {
			// Loyalty point bundles are charged only in this branch, so a basket that also
			// contains a membership plan sends no request for them.
			if (loyaltyPointBundleList != null) {
				for (int i = 0; i < loyaltyPointBundleList.size(); i++) {
					LoyaltyPointBundle lpb = (LoyaltyPointBundle)loyaltyPointBundleList.get(i);
					float pointPackPrice;
					try {
						// A missing price for the bundle in this currency aborts the whole basket.
						pointPackPrice = lpb.getPriceForCalculation(currency);
					} catch (Exception e) {
						throw new DatabaseException("Unable to find price of LoyaltyPointBundle " + lpb.getName(), e);
					}
					SubscribeRequest subscribeRequest = new SubscribeRequest();
					SubscriptionData subscriptionData = new SubscriptionData();
					RatePlanData ratePlanData = new RatePlanData();
					Subscription subscription = new Subscription();
					RatePlan ratePlan = new RatePlan();
					RatePlanChargeData ratePlanChargeData = new RatePlanChargeData();

					subscribeRequest.setAccount(apiObjectFactory.createSubscribeRequestAccount(account));
					subscribeRequest.setSubscribeOptions(apiObjectFactory.createSubscribeRequestSubscribeOptions(subscribeOptions));
					subscribeRequest.setSubscriptionData(apiObjectFactory.createSubscribeRequestSubscriptionData(subscriptionData));
					subscriptionData.setSubscription(apiObjectFactory.createSubscriptionDataSubscription(subscription));
					subscriptionData.getRatePlanData().add(ratePlanData);
					ratePlanData.setRatePlan(apiObjectFactory.createRatePlanDataRatePlan(ratePlan));
					ratePlanData.getRatePlanChargeData().add(ratePlanChargeData);

					sequence++;
					setLoyaltyPointBundleSubscribeRequestData(sequence,user.getId(),lpb,new Double(pointPackPrice*100)/100, subscription, ratePlan, ratePlanChargeData, sessionHeader);
					subscribeRequestList.add(subscribeRequest);
				}
			}
		}

		try {
			com.zuora.api.Soap soap = getSoap();
			// An empty request list returns null without calling subscribe, so callers receive
			// null when nothing was charged.
			if (subscribeRequestList.isEmpty()){
				return null;
			}
			LOGGER.debug("Making SOAP subscribe");

			// One subscribe call carries every request; success is checked on the first result
			// and, when present, the second, and the first failure among those raises.
			subscribeResultList=soap.subscribe(subscribeRequestList,sessionHeader);
			SubscribeResult subscribeResult=(SubscribeResult)subscribeResultList.get(0);
			if (subscribeResult.isSuccess() == false) {
				logSubscribeResultErrors(subscribeResult);
				throw new DatabaseException("Zuora subscribeWithExistingAccount call failed");
			}
			if (subscribeResultList.size()>1){
				subscribeResult=(SubscribeResult)subscribeResultList.get(1);
				if (subscribeResult.isSuccess() == false) {
					logSubscribeResultErrors(subscribeResult);
					throw new DatabaseException("Zuora subscribeWithExistingAccount call failed");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures are rethrown with the cause's message appended to the text and the stack
			// trace printed, without attaching the cause itself.
			throw new DatabaseException("Unexpected Zuora communication error"+e.getMessage());
		}
	return(subscribeResultList);
	}

	/**
	 * Returns the first membership plan whose subscription on the user's account passes
	 * isSubscriptionActive, or null if none does. Each active candidate costs a lookup chain in
	 * getSubscriptionMembershipPlan, which also logs in again; a non-membership subscription, such
	 * as a content pack, yields null and the scan continues.
	 */
	public MembershipPlan getActiveMembershipPlan(UserToken userToken) throws DatabaseException {
		MembershipPlan membershipPlan = null;
		User user = userToken.getUser();
		Account account = getAccount(userToken);
		if (account != null) {
			com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
			if (sessionHeader == null) {
				sessionHeader = getSessionHeader();
				userToken.setZuoraSessionHeader(sessionHeader);
			}
			
			try {
				com.zuora.api.Soap soap = getSoap();
				// AccountId is repeated in both halves so that, with and binding tighter than or,
				// the filter reads (this account and InitialTerm > 1) or (this account and
				// RenewalTerm = 1). The selected fields are the ones isSubscriptionActive reads,
				// plus the Id used by getSubscriptionMembershipPlan.
				String queryString = "select Id, Status, TermStartDate, CancelledDate, ServiceActivationDate,InitialTerm,RenewalTerm" +
				" from Subscription where AccountId = '" +
				account.getId().getValue() + "'" +
				" and InitialTerm>1 or AccountId = '" + account.getId().getValue() + "' and RenewalTerm=1";
				QueryResult result = soap.query(queryString, sessionHeader);
				List subscriptionList = result.getRecords();
				for (int i=0;i<subscriptionList.size();i++){
					Subscription subscription=(Subscription)subscriptionList.get(i);
					if (isSubscriptionActive(subscription)){
						membershipPlan=getSubscriptionMembershipPlan(subscription);
						// A null plan means the active subscription is not a membership, so the
						// scan moves on.
						if (membershipPlan!=null){
							return(membershipPlan);
						}
					}
				}
				
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);
			}
		} else {
			throw new DatabaseException("No Account found for User " + user.getId());
		}

		return (membershipPlan);
	}
	/**
	 * Returns false when any account carrying the active account's name has a positive balance,
	 * true otherwise. A missing account returns true, and an exception inside the balance query is
	 * logged and also returns true. The query matches by name only, so a positive balance in any
	 * currency counts.
	 */
	public boolean noPaymentErrors(UserToken userToken) throws DatabaseException {
		Account account = getActiveAccount(userToken);
		String queryString="";
		if (account != null) {
			com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
			if (sessionHeader == null) {
				sessionHeader = getSessionHeader();
				userToken.setZuoraSessionHeader(sessionHeader);
			}
			
			try {
				com.zuora.api.Soap soap = getSoap();
				// The name comes from the account record, which is named after the user, so it is
				// escaped like other user-derived text.
				queryString = "select AccountNumber, Name from Account"+
				" where Balance > 0 and Name='"+escapeZoql((String)account.getName().getValue())+"'";
				QueryResult result = soap.query(queryString, sessionHeader);
				List paymentList = result.getRecords();
				for (int i=0;i<paymentList.size();i++){
					Account p=(Account)paymentList.get(i);
					// Any non-null record means some account with that name still carries a
					// positive balance.
					if (p!=null){
						return false;
					}
				}
				return true;
			} catch (Exception e) {
				LOGGER.error("Caught exception: " + e.getMessage() + "\nRunning query: " + queryString);
				return true;
			}
		} else {
			LOGGER.debug("Zuora account is null for user " + userToken.getUser().getId());
			return true;
		}
	}
	
	/**
	 * Lists the account's invoices with a positive balance that include at least one
	 * membership-SKU invoice item. It returns an empty list, without querying invoices, when the
	 * user has no active membership plan. One extra query runs per unpaid invoice: 4 unpaid
	 * invoices take 1 + 4 queries, after the lookups made by getActiveMembershipPlan.
	 */
	public List getMembershipPlanOutstandingInvoices(UserToken userToken) throws DatabaseException {
		List outstandingInvoiceList = new ArrayList();
		Account account = getAccount(userToken);
		MembershipPlan membershipPlan = getActiveMembershipPlan(userToken);
		if (account != null && membershipPlan != null) {
			com.zuora.api.SessionHeader sessionHeader = userToken.getZuoraSessionHeader();
			if (sessionHeader == null) {
				sessionHeader = getSessionHeader();
				userToken.setZuoraSessionHeader(sessionHeader);
			}
			try {
				com.zuora.api.Soap soap = getSoap();
				// Balance > 0.0 keeps only invoices with something still owed.
				QueryResult result = soap.query(
					"select Id from Invoice where AccountId = '" + account.getId().getValue() + "' and Balance > 0.0",
					sessionHeader);
				List invoiceList = result.getRecords();
				for (int i = 0; i < invoiceList.size(); i++) {
					Invoice invoice = (Invoice)invoiceList.get(i);
					result = soap.query(
							"select Id from InvoiceItem " +
							"where InvoiceId = " + "'" + invoice.getId().getValue() + "'" +
							" and SKU = '" + ProductType.MEMBERSHIP_PLAN.getName() + "'",
							sessionHeader);
					// getSize() counts the matching invoice items, so a single membership line is
					// enough to include the invoice.
					if (result.getSize() > 0) {
						outstandingInvoiceList.add(invoice);
					}
				}
			} catch (Exception e) {
				throw new DatabaseException("Unexpected Zuora communication error", e);
			}
		}
		return (outstandingInvoiceList);
	}


	/**
	 * Fills the prebuilt subscription, rate plan and charge objects for one content pack: a
	 * one-off subscription with a one-month initial term, no renewal, no auto-renew and every date
	 * at now, priced by overriding the single charge of the content-pack product's only active
	 * rate plan. It also records the generated name on the pack as its zRef, and costs three
	 * catalog queries per pack.
	 */
	private void setContentPackSubscribeRequestData(
		int sequence,
		long userid,
		ContentPack contentPack,
		double price,
		Subscription subscription,
		RatePlan ratePlan,
		RatePlanChargeData ratePlanChargeData,
		SessionHeader sessionHeader) throws DatabaseException {
		
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();

		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}
		XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)Calendar.getInstance());

		// For user 42 as the third request this gives "CP-42-3-" followed by the current epoch
		// milliseconds.
		String uName=generateSubscriptionName("CP", userid, sequence);
		contentPack.setzRef(uName);
		
		subscription.setAutoRenew(objectFactory.createSubscriptionAutoRenew(Boolean.FALSE));
		subscription.setContractAcceptanceDate(objectFactory.createSubscriptionContractAcceptanceDate(now));
		subscription.setContractEffectiveDate(objectFactory.createSubscriptionContractEffectiveDate(now));
		subscription.setInitialTerm(objectFactory.createSubscriptionInitialTerm(new Integer(1)));
		subscription.setName(objectFactory.createSubscriptionName(uName));
		subscription.setRenewalTerm(objectFactory.createSubscriptionRenewalTerm(new Integer(0)));
		subscription.setTermStartDate(objectFactory.createSubscriptionTermStartDate(now));
		subscription.setServiceActivationDate(objectFactory.createSubscriptionServiceActivationDate(now));
		ProductRatePlan productRatePlan = getActiveProductRatePlan(ProductType.CONTENT_PACK, null, sessionHeader);

		ratePlan.setProductRatePlanId(objectFactory.createRatePlanProductRatePlanId(productRatePlan.getId().getValue()));

		RatePlanCharge ratePlanCharge = new RatePlanCharge();
		
		ProductRatePlanCharge productRatePlanCharge = getGenericProductRatePlanCharge(productRatePlan, sessionHeader);
		// The charge description is the pack's product id and the price is the basket price passed
		// in, overriding the catalog price.
		ratePlanCharge.setDescription(objectFactory.createRatePlanChargeDescription(contentPack.getProductId()));
		ratePlanCharge.setPrice(objectFactory.createRatePlanChargePrice(new Double(price)));
		ratePlanCharge.setProductRatePlanChargeId(objectFactory.createRatePlanChargeProductRatePlanChargeId(productRatePlanCharge.getId().getValue()));

		ratePlanCharge.setTriggerEvent(objectFactory.createRatePlanChargeTriggerEvent("ServiceActivation"));

		// ratePlanCharge is attached to nothing else in this method, so this call is its only
		// route into the request.
		constructionHelper ch=new constructionHelper();
		ch.setRatePlanChargeData_ratePlanCharge(ratePlanChargeData, ratePlanCharge);
	}

	/**
	 * Builds prefix-userId-sequence-epochMillis, e.g. ("MP", 42, 2) gives "MP-42-2-" plus the
	 * current millisecond count; the sequence separates requests built in one call and the
	 * timestamp separates calls.
	 */
	private String generateSubscriptionName(String prefix,long userID,int i){
		Date nowDate=new Date();
		return (prefix+"-"+userID+"-"+i+"-"+nowDate.getTime());
	}

	/**
	 * Same shape as setContentPackSubscribeRequestData for a bundle, with prefix CPB, the bundle's
	 * zRef set to the name and the Price amount as the charge price. The description joins id and
	 * name, e.g. bundle 7 named "Starter" gives "7 (Starter)".
	 */
	private void setContentPackBundleSubscribeRequestData(
			int sequence,
			long userid,
			ContentPackBundle contentPackBundle,
			Price price,
			Subscription subscription,
			RatePlan ratePlan,
			RatePlanChargeData ratePlanChargeData,
			SessionHeader sessionHeader) throws DatabaseException {
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		String uName=generateSubscriptionName("CPB", userid, sequence);
		contentPackBundle.setzRef(uName);
		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}
		XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)Calendar.getInstance());

		subscription.setAutoRenew(objectFactory.createSubscriptionAutoRenew(Boolean.FALSE));
		subscription.setContractAcceptanceDate(objectFactory.createSubscriptionContractAcceptanceDate(now));
		subscription.setContractEffectiveDate(objectFactory.createSubscriptionContractEffectiveDate(now));
		subscription.setInitialTerm(objectFactory.createSubscriptionInitialTerm(new Integer(1)));
		subscription.setName(objectFactory.createSubscriptionName(uName));
		subscription.setRenewalTerm(objectFactory.createSubscriptionRenewalTerm(new Integer(0)));
		subscription.setTermStartDate(objectFactory.createSubscriptionTermStartDate(now));
		subscription.setServiceActivationDate(objectFactory.createSubscriptionServiceActivationDate(now));
		ProductRatePlan productRatePlan = getActiveProductRatePlan(ProductType.CONTENT_PACK_BUNDLE, null, sessionHeader);
		ratePlan.setProductRatePlanId(objectFactory.createRatePlanProductRatePlanId(productRatePlan.getId().getValue()));
		RatePlanCharge ratePlanCharge = new RatePlanCharge();
		ProductRatePlanCharge productRatePlanCharge = getGenericProductRatePlanCharge(productRatePlan, sessionHeader);
		ratePlanCharge.setDescription(objectFactory.createRatePlanChargeDescription(contentPackBundle.getId().toString()+" ("+contentPackBundle.getName()+")"));
		ratePlanCharge.setPrice(objectFactory.createRatePlanChargePrice(new Double(price.getAmount())));
		ratePlanCharge.setProductRatePlanChargeId(objectFactory.createRatePlanChargeProductRatePlanChargeId(productRatePlanCharge.getId().getValue()));
		ratePlanCharge.setTriggerEvent(objectFactory.createRatePlanChargeTriggerEvent("ServiceActivation"));

		constructionHelper ch=new constructionHelper();
		ch.setRatePlanChargeData_ratePlanCharge(ratePlanChargeData, ratePlanCharge);	
	}

	/**
	 * Same shape again for a loyalty point bundle: prefix LPP, the bundle's zRef set, its name as
	 * the charge description and the passed price overriding the catalog price of the
	 * loyalty-point product's single charge.
	 */
	private void setLoyaltyPointBundleSubscribeRequestData(
			int sequence,
			long userid,
			LoyaltyPointBundle lpb,
			double price,
			Subscription subscription,
			RatePlan ratePlan,
			RatePlanChargeData ratePlanChargeData,
			SessionHeader sessionHeader) throws DatabaseException {
		
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();

		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}
		XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)Calendar.getInstance());

		String uName=generateSubscriptionName("LPP", userid, sequence);
		lpb.setzRef(uName);

		subscription.setAutoRenew(objectFactory.createSubscriptionAutoRenew(Boolean.FALSE));
		subscription.setContractAcceptanceDate(objectFactory.createSubscriptionContractAcceptanceDate(now));
		subscription.setContractEffectiveDate(objectFactory.createSubscriptionContractEffectiveDate(now));
		subscription.setInitialTerm(objectFactory.createSubscriptionInitialTerm(new Integer(1)));
		subscription.setName(objectFactory.createSubscriptionName(uName));
		subscription.setRenewalTerm(objectFactory.createSubscriptionRenewalTerm(new Integer(0)));
		subscription.setTermStartDate(objectFactory.createSubscriptionTermStartDate(now));
		subscription.setServiceActivationDate(objectFactory.createSubscriptionServiceActivationDate(now));
		ProductRatePlan productRatePlan = getActiveProductRatePlan(ProductType.LOYALTY_POINT_BUNDLE, null, sessionHeader);

		ratePlan.setProductRatePlanId(objectFactory.createRatePlanProductRatePlanId(productRatePlan.getId().getValue()));

		RatePlanCharge ratePlanCharge = new RatePlanCharge();
		
		ProductRatePlanCharge productRatePlanCharge = getGenericProductRatePlanCharge(productRatePlan, sessionHeader);
		ratePlanCharge.setDescription(objectFactory.createRatePlanChargeDescription(lpb.getName()));
		ratePlanCharge.setPrice(objectFactory.createRatePlanChargePrice(new Double(price)));
		ratePlanCharge.setProductRatePlanChargeId(objectFactory.createRatePlanChargeProductRatePlanChargeId(productRatePlanCharge.getId().getValue()));

		ratePlanCharge.setTriggerEvent(objectFactory.createRatePlanChargeTriggerEvent("ServiceActivation"));

		constructionHelper ch=new constructionHelper();
		ch.setRatePlanChargeData_ratePlanCharge(ratePlanChargeData, ratePlanCharge);
	}


	/**
	 * Fills a recurring subscription for a membership plan. The rate plan is the active one named
	 * after the plan and the charge is its charge described by the plan name; a tier in the
	 * currency must exist or the request is refused. Unlike the one-off items, no price is set on
	 * the charge. Dates use the America/Los_Angeles zone, and a trial moves acceptance and
	 * activation later while lengthening the initial term.
	 */
	private void setMembershipPlanSubscribeRequestData(
			int sequence,
			Account account,
			User user,
			MembershipPlan membershipPlan,
			String currency,
			Subscription subscription,
			RatePlan ratePlan,
			RatePlanChargeData ratePlanChargeData,
			SessionHeader sessionHeader) throws DatabaseException {
		
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		Long userid=user.getId();
		String uName=generateSubscriptionName("MP", userid, sequence);
		membershipPlan.setzRef(uName);

		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}

		// Each lookup throws DatabaseException("Unexpected Zuora communication error") with the
		// specific reason as cause when zero or several records match.
		ProductRatePlan productRatePlan = getActiveProductRatePlan(ProductType.MEMBERSHIP_PLAN, membershipPlan.getName(), sessionHeader);
		if (productRatePlan == null) {
			throw new DatabaseException("No ProductRatePlan found for MembershipPlan " + membershipPlan.getName());
		}
		ProductRatePlanCharge productRatePlanCharge = getSpecificProductRatePlanCharge(productRatePlan, membershipPlan.getName(), sessionHeader);
		if (productRatePlanCharge == null) {
			throw new DatabaseException("No ProductRatePlanCharge found for MembershipPlan " + membershipPlan.getName());
		}
		ProductRatePlanChargeTier productRatePlanChargeTier = getProductRatePlanChargeTier(productRatePlanCharge, currency, sessionHeader);
		if (productRatePlanChargeTier == null) {
			throw new DatabaseException("No ProductRatePlanChargeTier found for MembershipPlan " + membershipPlan.getName() + ", currency " + currency);
		}

		// Terms are months. Example: initialTerm 1, trialTerm 2 and renewalTerm 1 give a 3-month
		// initial term starting now, with acceptance and activation two months later; trialTerm 0
		// leaves both dates at now.
		int trialTerm = membershipPlan.getTrialTerm();
		int initialTerm = membershipPlan.getInitialTerm();
		int renewalTerm = membershipPlan.getRenewalTerm();

		Calendar nowCalendar = Calendar.getInstance();
		// now is captured before the trial months are added to nowCalendar, so now and later
		// differ by exactly the trial.
		TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
		nowCalendar.setTimeZone(tz);
		XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)nowCalendar);

		if (trialTerm > 0) {
			nowCalendar.add(Calendar.MONTH, trialTerm);
			initialTerm += trialTerm;
		}
		XMLGregorianCalendar later = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)nowCalendar);

		subscription.setAutoRenew(objectFactory.createSubscriptionAutoRenew(Boolean.TRUE));
		subscription.setCurrency(objectFactory.createSubscriptionCurrency(currency));
		subscription.setInitialTerm(objectFactory.createSubscriptionInitialTerm(new Integer(initialTerm)));
		subscription.setName(objectFactory.createSubscriptionName(uName));
		subscription.setRenewalTerm(objectFactory.createSubscriptionRenewalTerm(new Integer(renewalTerm)));
		subscription.setStatus(objectFactory.createSubscriptionStatus("Active"));
		// Only renewing plans move the account's bill cycle day to today's day of month in Los
		// Angeles time, as XMLGregorianCalendar.getDay returns the day of month; a sign-up on the
		// 17th gives day 17. The update is sent at once in its own call, so it stays even if the
		// later subscribe fails, and an exception is only logged.
		if (renewalTerm > 0) {
			try {
				com.zuora.api.Soap soap = getSoap();
				int billCycleDay=now.getDay();
				Account acc = new Account();
				acc.setId(account.getId());
				acc.setBillCycleDay(new Integer(billCycleDay));
				List updateList = new ArrayList();
				updateList.add(acc);
				soap.update(updateList, sessionHeader);
			} catch (Exception e) {
				LOGGER.error("Couldn't update the billCycleDay for user " + userid + " will be prorata! - " + e.getMessage());
			}
		}
		subscription.setTermStartDate(objectFactory.createSubscriptionTermStartDate(now));
		// Term start and contract effective date are now, while acceptance and activation use
		// later, shifted by the trial months.
		subscription.setContractEffectiveDate(objectFactory.createSubscriptionContractEffectiveDate(now));
		subscription.setContractAcceptanceDate(objectFactory.createSubscriptionContractAcceptanceDate(later));
		subscription.setServiceActivationDate(objectFactory.createSubscriptionServiceActivationDate(later));
		// Notes mark the subscription kind: "plan" here and "box" in setBoxSubscribeRequestData.
		subscription.setNotes(objectFactory.createSubscriptionNotes("plan"));
		ratePlan.setProductRatePlanId(objectFactory.createRatePlanProductRatePlanId(productRatePlan.getId().getValue()));
		
		RatePlanCharge ratePlanCharge = new RatePlanCharge();
		ratePlanCharge.setProductRatePlanChargeId(objectFactory.createRatePlanChargeProductRatePlanChargeId(productRatePlanCharge.getId().getValue()));
		ratePlanCharge.setTriggerEvent(objectFactory.createRatePlanChargeTriggerEvent("ServiceActivation"));

		constructionHelper ch=new constructionHelper();
		ch.setRatePlanChargeData_ratePlanCharge(ratePlanChargeData, ratePlanCharge);
	}

	/**
	 * Fills a subscription for a CD box chosen by boxType. Rate plan and charge are looked up
	 * under the membership product by name and description equal to boxType, a tier in the
	 * currency must exist, and the subscription runs one month with renewal term 0, auto-renew on
	 * and notes "box". Its generated name uses prefix BX and is not stored on any domain object.
	 */
	private void setBoxSubscribeRequestData(
				int sequence,
				Account account,
				User user,
				String boxType,
				String currency,
				Subscription subscription,
				RatePlan ratePlan,
				RatePlanChargeData ratePlanChargeData,
				SessionHeader sessionHeader) throws DatabaseException {
		
		com.zuora.api.object.ObjectFactory objectFactory = new com.zuora.api.object.ObjectFactory();
		Long userid=user.getId();
		String uName=generateSubscriptionName("BX", userid, sequence);

		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException dce) {
			throw new DatabaseException(dce);
		}

		ProductRatePlan productRatePlan = getActiveProductRatePlan(ProductType.MEMBERSHIP_PLAN, boxType, sessionHeader);
		if (productRatePlan == null) {
			throw new DatabaseException("No ProductRatePlan found for box " + boxType);
		}
		ProductRatePlanCharge productRatePlanCharge = getSpecificProductRatePlanCharge(productRatePlan, boxType, sessionHeader);
		if (productRatePlanCharge == null) {
			throw new DatabaseException("No ProductRatePlanCharge found for box " + boxType);
		}
		ProductRatePlanChargeTier productRatePlanChargeTier = getProductRatePlanChargeTier(productRatePlanCharge, currency, sessionHeader);
		if (productRatePlanChargeTier == null) {
			throw new DatabaseException("No ProductRatePlanChargeTier found for box " + boxType + ", currency " + currency);
		}

		Calendar nowCalendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
		nowCalendar.setTimeZone(tz);
		XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)nowCalendar);

		// later is built from the same unchanged calendar, so acceptance and activation equal the
		// term start.
		XMLGregorianCalendar later = datatypeFactory.newXMLGregorianCalendar((GregorianCalendar)nowCalendar);

		subscription.setAutoRenew(objectFactory.createSubscriptionAutoRenew(Boolean.TRUE));
		subscription.setCurrency(objectFactory.createSubscriptionCurrency(currency));
		subscription.setInitialTerm(objectFactory.createSubscriptionInitialTerm(new Integer(1)));
		subscription.setName(objectFactory.createSubscriptionName(uName));
		subscription.setRenewalTerm(objectFactory.createSubscriptionRenewalTerm(new Integer(0)));
		subscription.setStatus(objectFactory.createSubscriptionStatus("Active"));
		subscription.setTermStartDate(objectFactory.createSubscriptionTermStartDate(now));
		subscription.setContractEffectiveDate(objectFactory.createSubscriptionContractEffectiveDate(now));
		subscription.setContractAcceptanceDate(objectFactory.createSubscriptionContractAcceptanceDate(later));
		subscription.setServiceActivationDate(objectFactory.createSubscriptionServiceActivationDate(later));
		subscription.setNotes(objectFactory.createSubscriptionNotes("box"));
		ratePlan.setProductRatePlanId(objectFactory.createRatePlanProductRatePlanId(productRatePlan.getId().getValue()));
		
		RatePlanCharge ratePlanCharge = new RatePlanCharge();
		ratePlanCharge.setProductRatePlanChargeId(objectFactory.createRatePlanChargeProductRatePlanChargeId(productRatePlanCharge.getId().getValue()));
		ratePlanCharge.setTriggerEvent(objectFactory.createRatePlanChargeTriggerEvent("ServiceActivation"));

		constructionHelper ch=new constructionHelper();
		ch.setRatePlanChargeData_ratePlanCharge(ratePlanChargeData, ratePlanCharge);
	}

	/**
	 * Finds the single active rate plan of the product whose SKU equals type's name, optionally
	 * narrowed to one plan name. Zero or several matches at either step throw, and because the
	 * catch wraps everything, callers see "Unexpected Zuora communication error" with the specific
	 * exception as its cause.
	 */
	private ProductRatePlan getActiveProductRatePlan(ProductType type, String name, SessionHeader sessionHeader) throws DatabaseException {
		ProductRatePlan productRatePlan = null;
		try {
			com.zuora.api.Soap soap = getSoap();
			Product product = null;
			String queryString = "select Id from Product " +
			"where SKU = '" + type.getName() + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size() == 1) {
				product = (Product)result.getRecords().get(0);
			}
			if (product == null) {
				throw new DatabaseException("No Product found for " + type.getName() + " products");
			}
			SimpleDateFormat sdf = getDateFormat();
			Date now = new Date();
			queryString = "select Id from ProductRatePlan " +
			"where ProductId = '" + product.getId().getValue() + "'" +
			" and EffectiveStartDate <= " + sdf.format(now) +
			" and EffectiveEndDate > " + sdf.format(now)+"";
			// name is null for the one-off item types, which rely on their product having a single
			// active plan; membership and box lookups pass a name.
			if (name!=null){
				queryString = queryString +
				" and Name='"+escapeZoql(name)+"'";
			}
			result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size()!=1) {
				throw new DatabaseException("Active ProductRatePlan not found for product " + type.getName());
			}
			productRatePlan = (ProductRatePlan)result.getRecords().get(0);
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
		return productRatePlan;
	}

	/**
	 * Returns the one charge of the rate plan; the one-off item types use it, so their rate plans
	 * must carry exactly one charge or the request fails.
	 */
	private ProductRatePlanCharge getGenericProductRatePlanCharge(ProductRatePlan productRatePlan, SessionHeader sessionHeader) throws DatabaseException {
		ProductRatePlanCharge productRatePlanCharge = null;
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select Id from ProductRatePlanCharge " +
			"where ProductRatePlanId = '" + productRatePlan.getId().getValue() + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size()!=1) {
				throw new DatabaseException("ProductRatePlanCharge not found for ProductRatePlan " + productRatePlan.getId().getValue());
			}
			productRatePlanCharge = (ProductRatePlanCharge)result.getRecords().get(0);
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
		return productRatePlanCharge;
	}
	
	/**
	 * Returns the one charge whose Description equals name; membership plans and boxes use their
	 * own name as that description.
	 */
	private ProductRatePlanCharge getSpecificProductRatePlanCharge(ProductRatePlan productRatePlan, String name, SessionHeader sessionHeader) throws DatabaseException {
		ProductRatePlanCharge productRatePlanCharge = null;
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select Id from ProductRatePlanCharge " +
			"where ProductRatePlanId = '" + productRatePlan.getId().getValue() + "'" +
			" and Description = '" + escapeZoql(name) + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size()!=1) {
				throw new DatabaseException("ProductRatePlanCharge not found for ProductRatePlan " + productRatePlan.getId().getValue() + ", Description = " + name);
			}
			productRatePlanCharge = (ProductRatePlanCharge)result.getRecords().get(0);
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
		return productRatePlanCharge;
	}
	

	/**
	 * Only confirms that exactly one tier exists in the currency; the Id is the only field
	 * fetched.
	 */
	private ProductRatePlanChargeTier getProductRatePlanChargeTier(ProductRatePlanCharge productRatePlanCharge, String currency, SessionHeader sessionHeader) throws DatabaseException {
		ProductRatePlanChargeTier productRatePlanChargeTier = null;
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select Id from ProductRatePlanChargeTier " +
			"where ProductRatePlanChargeId = '" + productRatePlanCharge.getId().getValue() + "'" +
			" and Currency = '" + escapeZoql(currency) + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			if (result.getRecords().size()!=1) {
				throw new DatabaseException("ProductRatePlanChargeTier not found for ProductRatePlanCharge " + productRatePlanCharge.getId().getValue() + ", currency " + currency);
			}
			productRatePlanChargeTier = (ProductRatePlanChargeTier)result.getRecords().get(0);
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
		return productRatePlanChargeTier;
	}


	/**
	 * Builds the SOAP port once from the WSDL location in payment.zuora.wsdl, resolved relative to
	 * the directory of ZuoraService's class file, and caches it in zSoap. If the URL cannot be
	 * formed it returns null and leaves zSoap unset, so the next call tries again while the
	 * current caller fails on the null port.
	 */
	private Soap getSoap() {
		if (zSoap == null) {
			URL url = null;
			URL baseUrl = ZuoraService.class.getResource(".");
			try {
				url =new URL(baseUrl,ApplicationProperties.getProperty("payment.zuora.wsdl"));
			} catch (Exception ex) {
				return null;
			}
			ZuoraService service= new ZuoraService(url, new QName("http://api.zuora.com/", "ZuoraService"));
			zSoap = service.getSoap();
        }
        return zSoap;
    }

	/**
	 * A new formatter per call keeps callers from sharing one SimpleDateFormat, which is not
	 * thread-safe; the pattern yields unquoted timestamps of the form yyyy-MM-ddThh:mm:ssZ for the
	 * effective-date comparisons.
	 */
	private SimpleDateFormat getDateFormat() {
		return(new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'Z'"));
	}

	/**
	 * Escapes text for a single-quoted ZOQL literal. Backslashes are doubled before quotes are
	 * escaped; in the reverse order the backslash added before each quote would itself be doubled.
	 * Example: O'Brien becomes O\'Brien and a\b becomes a\\b. Null comes back as null.
	 */
	private String escapeZoql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Logs in with the configured user and password and returns a new header carrying the session;
	 * nothing is cached here, so callers that want reuse store the header on the UserToken. Any
	 * login failure, including a null port from getSoap, becomes DatabaseException("Unable to log
	 * in to Zuora").
	 */
	private SessionHeader getSessionHeader() throws DatabaseException {
		SessionHeader sessionHeader = new SessionHeader();
		try {
			com.zuora.api.Soap soap = getSoap();
			LoginResult result = soap.login(USERNAME, PASSWORD);
			sessionHeader.setSession(result.getSession());
		} catch (Exception e) {
			LOGGER.error("U/P" + USERNAME.substring(1,2) + "/*");
			throw new DatabaseException("Unable to log in to Zuora", e);
		}
		return sessionHeader;
	}

	/**
	 * Logs one line per error as field: message, with NOFIELD or NO MESSAGE when a part is
	 * missing; e.g. an error on Name with message "required" logs "Name: required".
	 */
	private void logSaveResultErrors(SaveResult result) {
		List errorList = result.getErrors();
		for (int i = 0; i < errorList.size(); i++) {
			String e = "";
			com.zuora.api.Error error = (com.zuora.api.Error)errorList.get(i);
			if (error.getField() != null) {
				e = e + error.getField().getValue() + ": ";
			} else {
				e = e + "NOFIELD: ";
			}
			if (error.getMessage() != null) {
				e = e + error.getMessage().getValue();
			} else {
				e = e + "NO MESSAGE";
			}
			LOGGER.error(e);
		}
	}

	/**
	 * Same format as logSaveResultErrors, for the errors of one subscribe result.
	 */
	private void logSubscribeResultErrors(SubscribeResult result) {
		List errorList = result.getErrors();
		for (int i = 0; i < errorList.size(); i++) {
			String e = "";
			com.zuora.api.Error error = (com.zuora.api.Error)errorList.get(i);
			if (error.getField() != null) {
				e = e + error.getField().getValue() + ": ";
			} else {
				e = e + "NOFIELD: ";
			}
			if (error.getMessage() != null) {
				e = e + error.getMessage().getValue();
			} else {
				e = e + "NO MESSAGE";
			}
			LOGGER.error(e);
		}
	}

	/**
	 * Same format again, for the errors of a delete result.
	 */
	private void logDeleteResultErrors(DeleteResult result) {
		List errorList = result.getErrors();
		for (int i = 0; i < errorList.size(); i++) {
			String e = "";
			com.zuora.api.Error error = (com.zuora.api.Error)errorList.get(i);
			if (error.getField() != null) {
				e = e + error.getField().getValue() + ": ";
			} else {
				e = e + "NOFIELD: ";
			}
			if (error.getMessage() != null) {
				e = e + error.getMessage().getValue();
			} else {
				e = e + "NO MESSAGE";
			}
			LOGGER.error(e);
		}
	}

	/**
	 * Decides from the fields selected in getActiveMembershipPlan whether a subscription still
	 * grants service now, by these rules in order: both terms zero is inactive; Active with a
	 * renewal term is active; Cancelled with a renewal term is active until the end of the term in
	 * which it was cancelled; otherwise Active or Cancelled stays active until the initial term
	 * ends. Terms are months from TermStartDate, and CancelledDate must be present for a cancelled
	 * renewing subscription.
	 */
	private boolean isSubscriptionActive(Subscription subscription) {
		Calendar nowCalendar = Calendar.getInstance();
		Calendar termStartCalendar = ((XMLGregorianCalendar)subscription.getTermStartDate().getValue()).toGregorianCalendar();
		Calendar serviceActivationCalendar = ((XMLGregorianCalendar)subscription.getServiceActivationDate().getValue()).toGregorianCalendar();
		int initialTerm = ((Integer)subscription.getInitialTerm().getValue()).intValue();
		int renewalTerm = ((Integer)subscription.getRenewalTerm().getValue()).intValue();
		String status = (String)subscription.getStatus().getValue();

		if ((initialTerm == 0) && (renewalTerm == 0)) {
			return (false);
		}
		
		if ("Active".equals(status) && renewalTerm > 0) {
			return (true);
		}
		
		if ("Cancelled".equals(status) && renewalTerm > 0) {
			Calendar cancelledCalendar = ((XMLGregorianCalendar)subscription.getCancelledDate().getValue()).toGregorianCalendar();
			// A cancellation dated before service activation means the subscription never ran.
			if (cancelledCalendar.before(serviceActivationCalendar)) {
				return (false);
			}
			
			Calendar termEndCalendar = null;
			int loopCount = 0;
			// Term ends are TermStart + initialTerm + k × renewalTerm months for k = 0, 1, 2 and
			// so on, and the loop stops at the first end not before the cancellation. Example:
			// start on day 1 of month M, initial 1, renewal 1, cancelled on day 15 of M+2: ends
			// M+1, M+2, M+3, so it stays active until day 1 of M+3.
			do {
				termEndCalendar = Calendar.getInstance();
				termEndCalendar.setTime(termStartCalendar.getTime());
				termEndCalendar.add(Calendar.MONTH, initialTerm);
				termEndCalendar.add(Calendar.MONTH, renewalTerm * loopCount);
				loopCount++;
				// Caps the search at 1200 terms, e.g. 100 years of monthly renewals; reaching the
				// cap counts as inactive.
				if (loopCount > 1200) {
					// Just in case :-)
					LOGGER.error("Stuck in loop trying to calculate term end date for Subscription " + subscription.getId());
					return (false);
				}
			} while (termEndCalendar.before(cancelledCalendar));
			// A term end already past falls through to the initial-term check below.
			if (termEndCalendar.after(nowCalendar)) {
				return (true);
			}
		}
		
		Calendar endInitialTermCalendar = Calendar.getInstance();
		endInitialTermCalendar.setTime(termStartCalendar.getTime());
		endInitialTermCalendar.add(Calendar.MONTH, initialTerm);
		// Covers non-renewing plans and cancelled ones whose term end has passed: active while
		// TermStart + initialTerm months is still ahead, e.g. a 3-month initial term from day 1 of
		// M lasts until day 1 of M+3.
		if (("Active".equals(status) || "Cancelled".equals(status)) && initialTerm > 0 && endInitialTermCalendar.after(nowCalendar)) {
			return (true);
		}
		
		return (false);
	}

	/**
	 * Maps a subscription to its MembershipPlan by walking its unique RatePlan, then the
	 * ProductRatePlan, then the Product, and, when the product SKU is the membership SKU, loading
	 * the plan whose name equals the rate plan name from MembershipPlanService. Other products
	 * give null. It logs in afresh on every call and needs exactly one match at each step.
	 */
	private MembershipPlan getSubscriptionMembershipPlan(Subscription subscription) throws DatabaseException {
		MembershipPlan membershipPlan = null;
		com.zuora.api.SessionHeader sessionHeader = getSessionHeader();
		try {
			com.zuora.api.Soap soap = getSoap();
			String queryString = "select ProductRatePlanId from RatePlan where SubscriptionId = " + "'" + subscription.getId().getValue() + "'";
			QueryResult result = soap.query(queryString, sessionHeader);
			RatePlan ratePlan = null;
			if (result.getRecords().size() == 1) {
				ratePlan = (RatePlan)result.getRecords().get(0);
			} else {
				throw new DatabaseException("Unique RatePlan not found for Subscription " + subscription.getId().getValue());
			}
			queryString = "select ProductId, Name from ProductRatePlan where Id = " + "'" + ratePlan.getProductRatePlanId().getValue() + "'";
			result = soap.query(queryString, sessionHeader);
			ProductRatePlan productRatePlan = null;
			if (result.getRecords().size() == 1) {
				productRatePlan = (ProductRatePlan)result.getRecords().get(0);
			} else {
				throw new DatabaseException("Unique ProductRatePlan not found for Subscription " + subscription.getId().getValue());
			}
			queryString = "select SKU from Product where Id = " + "'" + productRatePlan.getProductId().getValue() + "'";
			result = soap.query(queryString, sessionHeader);
			Product product = null;
			if (result.getRecords().size() == 1) {
				product = (Product)result.getRecords().get(0);
			} else {
				throw new DatabaseException("Unique Product not found for Subscription " + subscription.getId().getValue());
			}
			// The rate plan name is the key shared with MembershipPlanService, the same name
			// setMembershipPlanSubscribeRequestData uses to choose the rate plan.
			if (ProductType.MEMBERSHIP_PLAN.getName().equals(product.getSKU().getValue())) {
				MembershipPlanService membershipPlanService = MembershipPlanServiceFactory.getInstance().getService();
				membershipPlan = membershipPlanService.get(productRatePlan.getName().getValue());
			}
		} catch (DatabaseException de) {
			throw de;
		} catch (FactoryException fe) {
			throw new DatabaseException(fe);
		} catch (Exception e) {
			throw new DatabaseException("Unexpected Zuora communication error", e);
		}
		return (membershipPlan);
	}
	/**
	 * Chooses the box rate plan name from the user's CD box country and mail method: "US",
	 * "Canada" or any other country picks the group, and "rtrackstandard", "priority", "express"
	 * or any other method picks the name within it. Example: Canada with express gives
	 * "boxexpresscan"; any other country with priority gives "boxpriorityother". Matching is exact
	 * and case-sensitive. When a service factory or getCDBox fails, the error is logged and the
	 * default "boxstand1nus" is returned.
	 */
	private String getBoxType(ShoppingBasket shoppingBasket) {
		ShoppingBasketService shoppingBasketService =null;
		User user = shoppingBasket.getUser();
		UserServiceHibernate userService=null;
		String bType="boxstand1nus";
		try{
			shoppingBasketService=ShoppingBasketServiceFactory.getInstance().getService();
			userService=(UserServiceHibernate)UserServiceFactory.getInstance().getService();
			// The caller has already checked isBoxIncluded; when it is false here the default name
			// comes back unchanged.
			if(shoppingBasket.isBoxIncluded()){
				CDDVDFulfillmentHolder cdBox=null;
				try {
					cdBox=userService.getCDBox(user);
					if("US".equals(cdBox.getCountry())){
						if("rtrackstandard".equals(cdBox.getTypeMailMethod())){
							bType="boxstand1tus";
						}else{
							if("priority".equals(cdBox.getTypeMailMethod())){
								bType="boxpriorityus";
								}
							else{
								if("express".equals(cdBox.getTypeMailMethod())){
									bType="boxexpressus";
								}
									else{
											bType="boxstand1nus";
										}
								}
						}
					}else{
						if("Canada".equals(cdBox.getCountry())){
							if("rtrackstandard".equals(cdBox.getTypeMailMethod())){
								bType="boxstand1tcan";
							}
							else{
								if("priority".equals(cdBox.getTypeMailMethod())){
									bType="boxprioritycan";
								}
								else{
									if("express".equals(cdBox.getTypeMailMethod())){
										bType="boxexpresscan";
									}
									else{
												bType="boxstand1ncan";
									}
								}
							}
						}
						else{
							if("rtrackstandard".equals(cdBox.getTypeMailMethod())){
								bType="boxstand1tother";
							}
							else{
								if("priority".equals(cdBox.getTypeMailMethod())){
									bType="boxpriorityother";
								}
								else{
									if("express".equals(cdBox.getTypeMailMethod())){
										bType="boxexpressother";
									}
									else{
										bType="boxstand1nother";
									}
								}	
							}
						}	
					}
				} catch (DatabaseException ex) {
					LOGGER.error(ex.getMessage());
				}
			}
		}catch(FactoryException ex){
			LOGGER.error(ex.getMessage());
		}
		LOGGER.error("The box type I want is "+bType);
		return(bType);
	}

}
