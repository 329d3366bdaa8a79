package uk.co.jalraren.msdb.services.zuora;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.zuora.api.object.Account;
import com.zuora.api.object.Contact;
import com.zuora.api.object.PaymentMethod;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.domain.user.UserToken;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ZuoraException;

/**
 * Billing through Zuora: a user's account, bill-to contact, payment method and subscriptions.
 */
public interface ZuoraIntegrationService {

	/** Cancels the Zuora subscription the record refers to. */
	public void cancelSubscription(UserToken userToken, subscriptionsRecord sr) throws DatabaseException;

	/** Each active membership plan with a price in the currency, with that price. */
	public List getMembershipPriceList(String currency) throws DatabaseException;

	/** The plan's price in the currency. */
	public double getMembershipPlanPrice(MembershipPlan membershipPlan, String currency) throws DatabaseException;

	/** The user's account in the token's currency, else their first account. */
	public Account getAccount(UserToken userToken) throws DatabaseException;

	/** As getAccount, holding only the id. */
	public Account getAccountIDOnly(UserToken userToken) throws DatabaseException;

	/** Sets the currency of the user's account. */
	public void changeCurrency(UserToken userToken, String currency) throws DatabaseException;

	/** Opens an account for the user in the currency; one a currency. */
	public void addAccount(UserToken userToken, String currency) throws DatabaseException;

	/** The account's bill-to contact, or null. */
	public Contact getBillToContact(UserToken userToken) throws DatabaseException;

	/** Creates the account's bill-to contact, or updates the one it has. */
	public void createUpdateBillToContact(UserToken userToken, String address1, String address2, String city, String state,
			String postalCode, String firstName, String lastName, int countryCode, String email) throws DatabaseException;

	/** The account's default payment method, or null. */
	public PaymentMethod getPaymentMethod(UserToken userToken) throws DatabaseException;

	/** The value, or "" for null. */
	public String jaxToString(JAXBElement<String> value);

	/** Makes a credit card the account's payment method, in place of the last one. */
	public void setCreditCardPaymentMethod(UserToken userToken, String cardType, String cardholderName, String cardNumber,
			int expirationYear, int expirationMonth, String securityCode) throws ZuoraException;

	/** Makes a debit card the account's payment method, in place of the last one. */
	public void setDebitCardPaymentMethod(UserToken userToken, String cardholderName, String cardNumber,
			int expirationYear, int expirationMonth, String securityCode) throws DatabaseException;

	/** Makes PayPal the account's payment method, in place of the last one. */
	public void setPayPalPaymentMethod(UserToken userToken, String paypalEmail, String billingAgreementId) throws DatabaseException;

	/** Deletes the account's payment method. */
	public void deletePaymentMethod(UserToken userToken) throws DatabaseException;

	/** Subscribes the account to what the basket holds; null for an empty basket, else one result a request. */
	public List createSubscriptions(UserToken userToken, ShoppingBasket shoppingBasket, String currency) throws DatabaseException;

	/** The membership plan of the user's active subscription, or null. */
	public MembershipPlan getActiveMembershipPlan(UserToken userToken) throws DatabaseException;

	/** Whether the user's active account owes nothing. */
	public boolean noPaymentErrors(UserToken userToken) throws DatabaseException;

	/** The account's outstanding invoices that bill a membership plan. */
	public List getMembershipPlanOutstandingInvoices(UserToken userToken) throws DatabaseException;
}
