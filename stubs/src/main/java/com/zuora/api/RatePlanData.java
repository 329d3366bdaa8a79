// Stand-in for Zuora's generated SOAP client: a rate plan with its charges.
package com.zuora.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import com.zuora.api.object.RatePlan;

public class RatePlanData {
	private JAXBElement<RatePlan> ratePlan;
	private final List<RatePlanChargeData> ratePlanChargeData = new ArrayList<>();

	public JAXBElement<RatePlan> getRatePlan() { return ratePlan; }

	public void setRatePlan(JAXBElement<RatePlan> value) { ratePlan = value; }

	public List<RatePlanChargeData> getRatePlanChargeData() { return ratePlanChargeData; }
}
