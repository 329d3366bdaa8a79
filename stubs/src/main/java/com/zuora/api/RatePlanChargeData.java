// Stand-in for Zuora's generated SOAP client: one charge of a rate plan.
package com.zuora.api;

import com.zuora.api.object.RatePlanCharge;

public class RatePlanChargeData {
	private RatePlanCharge ratePlanCharge;

	public void setRatePlanCharge(RatePlanCharge value) { ratePlanCharge = value; }
}
