/*
 * Post-processes each page that the parent list provider loads, for display. It converts each
 * row's total amount into the report currency and divides it by the amount unit. The formatted
 * total is written into the billno field, and the credit and debit amounts are scaled by the unit
 * alone.
 */
package kd.tmc.tda.formplugin.anls.mobile;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;

public class MobileBigAmountListProvider extends ListDataProvider {
	private Long reportCurrency;
	private Long rootOrgId;
	private Date queryDate;
	private String amountUnit;

	/**
	 * amountUnit is passed to new BigDecimal, so it must be a numeric string; it is also used as a
	 * divisor.
	 */
	public MobileBigAmountListProvider(Long currency, Long rootOrgId, Date queryDate, String amountUnit) {
		this.reportCurrency = currency;
		this.rootOrgId = rootOrgId;
		this.queryDate = queryDate;
		this.amountUnit = amountUnit;
	}
	
	public DynamicObjectCollection loadDataFromParent(int start, int limit) {
		return super.getData(start, limit);
	}

	@Override
	public DynamicObjectCollection getData(int start, int limit) {

		DynamicObjectCollection dataList = loadDataFromParent(start, limit);
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(true);
		formatter.setMinimumFractionDigits(2);
		for (DynamicObject data : dataList) {
			BigDecimal rate = TmcBusinessBaseHelper.getExchangeRateFromCache(data.getDynamicObject("currency").getLong("id"), reportCurrency, rootOrgId,queryDate);
			// When no rate is found, the amounts are shown without currency conversion.
			if (rate == null) {
				rate = BigDecimal.ONE;
			}
			// Example: credit 20000 plus debit 5000, at rate 0.5 and unit "10000", gives 12500 /
			// 10000 = 1.25, rounded half-up to two decimals.
			BigDecimal convertAmount = data.getBigDecimal("creditamount").add(data.getBigDecimal("debitamount")).multiply(rate).divide(new BigDecimal(amountUnit)).setScale(2,BigDecimal.ROUND_HALF_UP);
			// billno is reused as the display slot for the converted total, with grouping
			// separators and at least two decimals in the default locale, e.g. 12345.6 becomes
			// "12,345.60".
			data.set("billno", formatter.format(convertAmount));
			// Credit and debit are divided by the unit only, with no exchange rate applied.
			data.set("creditamount", data.getBigDecimal("creditamount").divide(new BigDecimal(amountUnit)).setScale(2,BigDecimal.ROUND_HALF_UP));
			data.set("debitamount", data.getBigDecimal("debitamount").divide(new BigDecimal(amountUnit)).setScale(2,BigDecimal.ROUND_HALF_UP));
		}
		return dataList;
	
	}	
}
