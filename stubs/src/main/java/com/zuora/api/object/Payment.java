// Stand-in for Zuora's generated SOAP client: a payment on an account.
package com.zuora.api.object;

public class Payment extends ZObject {
}
