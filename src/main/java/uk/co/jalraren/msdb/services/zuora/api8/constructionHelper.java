package uk.co.jalraren.msdb.services.zuora.api8;

import com.zuora.api.RatePlanChargeData;
import com.zuora.api.object.RatePlanCharge;

/**
 * Puts the parts of a subscribe request together.
 */
public class constructionHelper {

	public void setRatePlanChargeData_ratePlanCharge(RatePlanChargeData ratePlanChargeData, RatePlanCharge ratePlanCharge) {
		ratePlanChargeData.setRatePlanCharge(ratePlanCharge);
	}
}
