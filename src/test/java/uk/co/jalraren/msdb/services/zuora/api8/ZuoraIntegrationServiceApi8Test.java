/*
 * Tests the Zuora integration service against a SOAP client whose data the test both seeds and
 * queries directly, together with rows in the shared MariaDB. A one-time setup clears the "e_"
 * rows, adds a test country and builds a product catalogue of rate plans and priced tiers. Tests
 * then create accounts, contacts, payment methods and subscriptions. By default the in-memory SOAP
 * subscriber does not complete a subscribe; the paid helper swaps in one that stores the
 * subscription and its rate plans, and restores the default afterwards. Helpers wrap plain values
 * in the JAXBElement form the Zuora objects use.
 */
package uk.co.jalraren.msdb.services.zuora.api8;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zuora.api.InMemorySoap;
import com.zuora.api.RatePlanData;
import com.zuora.api.SaveResult;
import com.zuora.api.Soap;
import com.zuora.api.SubscribeRequest;
import com.zuora.api.SubscribeResult;
import com.zuora.api.SubscriptionData;
import com.zuora.api.ZuoraService;
import com.zuora.api.object.Account;
import com.zuora.api.object.Invoice;
import com.zuora.api.object.InvoiceItem;
import com.zuora.api.object.Product;
import com.zuora.api.object.ProductRatePlan;
import com.zuora.api.object.ProductRatePlanCharge;
import com.zuora.api.object.ProductRatePlanChargeTier;
import com.zuora.api.object.RatePlan;
import com.zuora.api.object.Subscription;
import com.zuora.api.object.ZObject;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.shopping.ContentPackBasket;
import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.domain.user.UserToken;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ZuoraException;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanServiceFactory;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.services.zuora.ZuoraIntegrationService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class ZuoraIntegrationServiceApi8Test {

	/**
	 * One client shared by all tests; what is created through it is what the service under test is
	 * expected to read back.
	 */
	private static final Soap SOAP = new ZuoraService(null, null).getSoap();
	/**
	 * Generated key of the test country row, used as the country id of every bill-to contact.
	 */
	private static int country;
	private final ZuoraIntegrationService zuora = new ZuoraIntegrationServiceApi8();

	/** Clears the e_ rows; the catalogue: membership plans priced in GBP (10) and USD (11), then one in EUR only, a rate plan for packs, bundles and points. */
	@BeforeAll
	static void catalogue() throws Exception {
		HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL");
		// Fulfilment rows go before the users that own them.
		sql("delete from msdb.cd_dvd_fulfillment_holders where user_id in (select id from msdb.users where name like 'e\\_%')");
		for (String table : new String[] {"msdb.users", "msdb.membership_plans", "cliphouse.geo_countries"}) {
			sql("delete from " + table + " where name like 'e\\_%'");
		}
		// The generated key becomes the country id; the country's name "e_Land" is what the
		// contact checks expect back.
		country = sql("insert into cliphouse.geo_countries (name, code, currency) values ('e_Land', 'EL', 'GBP')");
		String plans = create(product("MembershipPlan2"));
		// Each of these four plans is priced 10 in GBP and 11 in USD, by ratePlan's 10 + index
		// rule.
		for (String name : new String[] {"e_gold", "e_silver", "Bronze", "boxexpressus"}) {
			ratePlan(plans, name, "GBP", "USD");
		}
		// Priced 10 in EUR only.
		ratePlan(plans, "e_euro", "EUR");
		// These rate plans get no currencies, so they have no priced tiers.
		ratePlan(create(product("ContentPack")), "e_packs");
		ratePlan(create(product("ContentPackBundle")), "e_bundles");
		ratePlan(create(product("LoyaltyPointBundle")), "e_points");
	}

	@Test
	void accounts() throws Exception {
		UserToken gbp = account("e_accounts");
		// A second GBP account for the same user and currency throws.
		assertThrows(DatabaseException.class, () -> zuora.addAccount(gbp, "GBP"));
		// A token in another currency gets an account of its own.
		UserToken usd = new UserToken(gbp.getUser(), "USD");
		zuora.addAccount(usd, "USD");
		assertEquals("USD", zuora.getAccount(usd).getCurrency().getValue());
		assertEquals("GBP", zuora.getAccount(gbp).getCurrency().getValue());
		assertEquals(zuora.getAccount(usd).getId().getValue(), zuora.getAccountIDOnly(usd).getId().getValue());
		// getAccountIDOnly gives the same id but leaves the currency unset.
		assertNull(zuora.getAccountIDOnly(usd).getCurrency());
		// After the change, the account is found through a token in the new currency.
		zuora.changeCurrency(gbp, "EUR");
		assertEquals("EUR", zuora.getAccount(new UserToken(gbp.getUser(), "EUR")).getCurrency().getValue());
	}

	@Test
	void billToContact() throws Exception {
		UserToken token = account("e_contact");
		// An account starts with no bill-to contact.
		assertNull(zuora.getBillToContact(token));
		contact(token, "Leeds");
		assertEquals("Leeds", zuora.getBillToContact(token).getCity().getValue());
		// The contact's country is given as the name of the country row whose id was passed.
		assertEquals("e_Land", zuora.getBillToContact(token).getCountry().getValue());
		contact(token, "York");
		assertEquals("York", zuora.getBillToContact(token).getCity().getValue());
		// The second call updates the contact in place, so the account still has one.
		assertEquals(1, SOAP.query("select Id from Contact where AccountId = '" + accountId(token) + "'", null).getSize());
		// A country id of -1 matches no country row and throws.
		assertThrows(DatabaseException.class, () -> zuora.createUpdateBillToContact(token, "1 Lane", null, "Hull", null, "HU1", "Ann", "Lee", -1, "ann@e.invalid"));
	}

	@Test
	void paymentMethods() throws Exception {
		UserToken token = account("e_payer");
		// Setting a card before the account has a bill-to contact throws.
		assertThrows(ZuoraException.class, () -> zuora.setCreditCardPaymentMethod(token, "Visa", "Ann Lee", "4111111111111111", 2030, 1, "123"));
		contact(token, "Leeds");
		zuora.setCreditCardPaymentMethod(token, "Visa", "Ann Lee", "4111111111111111", 2030, 1, "123");
		zuora.setDebitCardPaymentMethod(token, "Ann Lee", "4111111111111111", 2030, 1, "123");
		zuora.setPayPalPaymentMethod(token, "ann@e.invalid", "B-1");
		List<ZObject> methods = SOAP.query("select Id from PaymentMethod where AccountId = '" + accountId(token) + "'", null).getRecords();
		// Three methods were set in turn, yet the account ends with one, which the service reports
		// as current.
		assertEquals(1, methods.size());
		assertEquals(methods.get(0).getId().getValue(), zuora.getPaymentMethod(token).getId().getValue());
		// Across the whole store only one PayPal method exists.
		assertEquals(1, SOAP.query("select Id from PaymentMethod where Type = 'PayPal'", null).getSize());
		zuora.deletePaymentMethod(token);
		assertNull(zuora.getPaymentMethod(token));
	}

	@Test
	void prices() throws Exception {
		MembershipPlan gold = new MembershipPlan();
		gold.setName("e_gold");
		// 11.0 is the USD tier, the second currency at 10 + 1.
		assertEquals(11.0, zuora.getMembershipPlanPrice(gold, "USD"));
		// e_gold has no EUR tier, so asking for that price throws.
		assertThrows(DatabaseException.class, () -> zuora.getMembershipPlanPrice(gold, "EUR"));
		// The test expects an empty EUR list even though e_euro has a EUR tier.
		assertEquals(List.of(), zuora.getMembershipPriceList("EUR"));
		List<MembershipPlan> pounds = zuora.getMembershipPriceList("GBP");
		// The four GBP plans come back in the order they were created.
		assertEquals(List.of("e_gold", "e_silver", "Bronze", "boxexpressus"), pounds.stream().map(MembershipPlan::getName).toList());
		assertEquals("e_gold plan", pounds.get(0).getDescription());
		// boxexpressus, fourth in the list, carries its GBP tier of 10.
		assertEquals(10.0f, pounds.get(3).getPriceForCalculation("GBP"));
	}

	@Test
	void subscriptions() throws Exception {
		UserToken token = account("e_subscriber");
		ShoppingBasket basket = new ShoppingBasket();
		basket.setUser(token.getUser());
		// An empty basket gives null rather than an empty list.
		assertNull(zuora.createSubscriptions(token, basket, "GBP"));
		ContentPackBundle bundle = new ContentPackBundle();
		// The bundle's id field is set through reflection to 1.
		Field bundleId = ContentPackBundle.class.getDeclaredField("id");
		bundleId.setAccessible(true);
		bundleId.set(bundle, 1L);
		// The price is the generated key of a new price band row.
		bundle.setPrice(sql("insert into msdb.price_bands (priceMSP, priceUSD, priceGBP, priceEUR) values (0, 0, 3, 0)"));
		basket.addContentPackBundle(bundle);
		// Under the default subscriber the subscribe fails and surfaces as DatabaseException;
		// under paid the bundle gives one result.
		assertThrows(DatabaseException.class, () -> zuora.createSubscriptions(token, basket, "GBP"));
		assertEquals(1, paid(() -> zuora.createSubscriptions(token, basket, "GBP")).size());
		basket.getContentPackBundles().clear();
		// Three packs, the second paid with points; only the other two give subscription results.
		for (boolean points : new boolean[] {false, true, false}) {
			ContentPack pack = new ContentPack();
			pack.setPrice(new PriceBands());
			ContentPackBasket line = new ContentPackBasket();
			line.setContentPack(pack);
			line.setPointsPay(points);
			basket.getContentPacks().add(line);
		}
		assertThrows(DatabaseException.class, () -> zuora.createSubscriptions(token, basket, "GBP"));
		assertEquals(2, paid(() -> zuora.createSubscriptions(token, basket, "GBP")).size());
		basket.getContentPacks().clear();
		// The two point bundles give one result each.
		for (int i = 0; i < 2; i++) {
			LoyaltyPointBundle points = new LoyaltyPointBundle();
			points.setPrice(new PriceBands());
			basket.getLoyaltyPointBundles().add(points);
		}
		assertEquals(2, paid(() -> zuora.createSubscriptions(token, basket, "GBP")).size());
		sql("insert into msdb.cd_dvd_fulfillment_holders (user_id, country, typeMailMethod) values (?, 'US', 'express')", token.getUser().getId());
		basket.setMembershipPlan(plan(8L, "e_silver"));
		basket.setBoxIncluded(true);
		// The two point bundles are still in the basket, so the plan with a box adds one more
		// result, making three.
		assertEquals(3, paid(() -> zuora.createSubscriptions(token, basket, "GBP")).size());
		// The stored rate plans include exactly one for "boxexpressus" and one for "Bronze".
		assertEquals(1, SOAP.query("select Id from RatePlan where ProductRatePlanId = '" + ratePlanId("boxexpressus") + "'", null).getSize());
		assertEquals(1, SOAP.query("select Id from RatePlan where ProductRatePlanId = '" + ratePlanId("Bronze") + "'", null).getSize());
	}

	@Test
	void membership() throws Exception {
		UserToken token = account("e_member");
		assertNull(zuora.getActiveMembershipPlan(token));
		MembershipPlan gold = plan(null, "e_gold");
		// The plan is saved to the database before the subscribe.
		MembershipPlanServiceFactory.getInstance().getService().create(gold);
		ShoppingBasket basket = new ShoppingBasket();
		basket.setUser(token.getUser());
		basket.setMembershipPlan(gold);
		paid(() -> zuora.createSubscriptions(token, basket, "GBP"));
		// After the paid subscribe the account's active plan is e_gold; an account that never
		// subscribed has none.
		assertEquals("e_gold", zuora.getActiveMembershipPlan(token).getName());
		assertNull(zuora.getActiveMembershipPlan(account("e_lapsed")));
		// Only the invoice whose item has SKU "MembershipPlan2" counts as a membership plan
		// invoice; the ContentPack one is left out.
		Invoice planInvoice = invoice(token, "MembershipPlan2");
		invoice(token, "ContentPack");
		List<Invoice> invoices = zuora.getMembershipPlanOutstandingInvoices(token);
		assertEquals(1, invoices.size());
		assertEquals(planInvoice.getId().getValue(), invoices.get(0).getId().getValue());
		contact(token, "Leeds");
		zuora.setDebitCardPaymentMethod(token, "Ann Lee", "4111111111111111", 2030, 1, "123");
		// With a payment method set and no balance, there are no payment errors; a balance of 5 on
		// the account makes the check fail.
		assertTrue(zuora.noPaymentErrors(token));
		Account owing = new Account();
		owing.setId(text(accountId(token)));
		owing.setBalance(new JAXBElement<>(new QName("Balance"), Double.class, 5.0));
		SOAP.update(List.of(owing), null);
		assertFalse(zuora.noPaymentErrors(token));
		subscriptionsRecord record = new subscriptionsRecord();
		// gold's zRef is expected to hold the subscription id after the paid subscribe, since the
		// cancellation amendment is looked up by it.
		record.setzRef(gold.getzRef());
		zuora.cancelSubscription(token, record);
		assertEquals(1, SOAP.query("select Id from Amendment where SubscriptionId = '" + gold.getzRef() + "' and Type = 'Cancellation' and Status = 'Completed'", null).getSize());
	}

	/** Runs the call with every subscribe request paid: its Subscription and RatePlan are stored. */
	private static List paid(Callable<List> call) throws Exception {
		// The default subscriber is kept so it can be put back in finally, even if the call
		// throws.
		Function<List<SubscribeRequest>, List<SubscribeResult>> unpaid = InMemorySoap.subscriber;
		InMemorySoap.subscriber = requests -> {
			List<SubscribeResult> results = new ArrayList<>();
			for (SubscribeRequest request : requests) {
				SubscriptionData data = request.getSubscriptionData().getValue();
				Subscription subscription = data.getSubscription().getValue();
				// Each stored subscription is tied to the account the request names, and each of
				// its rate plans to the new subscription id.
				subscription.setAccountId(request.getAccount().getValue().getId());
				String subscriptionId = create(subscription);
				for (RatePlanData ratePlanData : data.getRatePlanData()) {
					RatePlan ratePlan = ratePlanData.getRatePlan().getValue();
					ratePlan.setSubscriptionId(text(subscriptionId));
					create(ratePlan);
				}
				// One result per request, so callers count subscriptions by the size of the list.
				results.add(new SubscribeResult(null));
			}
			return results;
		};
		try {
			return call.call();
		} finally {
			InMemorySoap.subscriber = unpaid;
		}
	}

	private UserToken account(String name) throws Exception {
		// Registers a user and opens a GBP account for it; the name must start with "e_" so the
		// setup clears it on the next run.
		UserToken token = new UserToken(UserServiceFactory.getInstance().getService().register(name, "secret"), "GBP");
		zuora.addAccount(token, "GBP");
		return token;
	}

	private void contact(UserToken token, String city) throws Exception {
		// Fixed address and name fields; only the city changes, and the country is the test
		// country's id.
		zuora.createUpdateBillToContact(token, "1 Lane", null, city, null, "LS1", "Ann", "Lee", country, "ann@e.invalid");
	}

	/** Runs an update on the shared MariaDB and gives the key it generated, if any. */
	private static int sql(String statement, Object... params) throws Exception {
		// Connects with the "cliphouse.database" properties, opening a new connection for each
		// statement.
		try (Connection db = DriverManager.getConnection(ApplicationProperties.getProperty("cliphouse.database.url"),
				ApplicationProperties.getProperty("cliphouse.database.user"), ApplicationProperties.getProperty("cliphouse.database.password"));
				PreparedStatement update = db.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				update.setObject(i + 1, params[i]);
			}
			update.executeUpdate();
			ResultSet keys = update.getGeneratedKeys();
			// Statements that generate no key, such as deletes, give 0.
			return keys.next() ? keys.getInt(1) : 0;
		}
	}

	private String accountId(UserToken token) throws Exception {
		return zuora.getAccount(token).getId().getValue();
	}

	private Invoice invoice(UserToken token, String sku) throws Exception {
		Invoice invoice = new Invoice();
		invoice.setAccountId(text(accountId(token)));
		// A balance of 5 marks the invoice as outstanding; its one item carries the SKU that ties
		// it to a product.
		invoice.setBalance(new JAXBElement<>(new QName("Balance"), Double.class, 5.0));
		invoice.setId(text(create(invoice)));
		InvoiceItem item = new InvoiceItem();
		item.setInvoiceId(invoice.getId());
		item.setSKU(text(sku));
		create(item);
		return invoice;
	}

	/**
	 * Builds a plan with one-period initial and renewal terms, marked active; a null id leaves it
	 * unsaved so the service can create it.
	 */
	private static MembershipPlan plan(Long id, String name) throws Exception {
		MembershipPlan plan = new MembershipPlan();
		Field planId = MembershipPlan.class.getDeclaredField("id");
		planId.setAccessible(true);
		planId.set(plan, id);
		plan.setName(name);
		plan.setInitialTerm(1);
		plan.setRenewalTerm(1);
		plan.setActive(true);
		return plan;
	}

	private static String ratePlanId(String name) {
		// Takes the first rate plan with that name; the name is placed into the query as it
		// stands.
		return SOAP.query("select Id from ProductRatePlan where Name = '" + name + "'", null).getRecords().get(0).getId().getValue();
	}

	private static Product product(String sku) {
		Product product = new Product();
		product.setSKU(text(sku));
		return product;
	}

	/** A rate plan with one charge described by its name, priced 10, 11... in the currencies. */
	private static void ratePlan(String productId, String name, String... currencies) {
		ProductRatePlan plan = new ProductRatePlan();
		plan.setProductId(text(productId));
		plan.setName(text(name));
		plan.setDescription(text(name + " plan"));
		ProductRatePlanCharge charge = new ProductRatePlanCharge();
		// The plan is created first, so its id can be set on the charge, and the charge's id on
		// each tier.
		charge.setProductRatePlanId(text(create(plan)));
		charge.setDescription(text(name));
		String chargeId = create(charge);
		for (int i = 0; i < currencies.length; i++) {
			ProductRatePlanChargeTier tier = new ProductRatePlanChargeTier();
			tier.setProductRatePlanChargeId(text(chargeId));
			tier.setCurrency(text(currencies[i]));
			// The first currency is priced 10.0, the second 11.0, and so on.
			tier.setPrice(new JAXBElement<>(new QName("Price"), Double.class, 10.0 + i));
			create(tier);
		}
	}

	private static String create(ZObject object) {
		try {
			// Gives the id of the single object created; checked failures are rethrown unchecked
			// so the helper can be called from lambdas.
			return ((SaveResult)SOAP.create(List.of(object), null).get(0)).getId().getValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JAXBElement<String> text(String value) {
		// Wraps a string in the JAXBElement form the Zuora objects' fields take.
		return new JAXBElement<>(new QName("Value"), String.class, value);
	}
}
