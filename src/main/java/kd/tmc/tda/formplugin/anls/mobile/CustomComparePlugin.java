/*
 * Builds the bizdate range filter behind a mobile date filter column. It reads the query date that
 * MobileBigAmountListPlugin.afterCreateNewData cached for the current user under "mobilequerydate"
 * in the "tda" app cache. That value must already be cached for this user, so the list plugin has
 * to run first. Every range ends at the query date, and its start depends on the selected
 * BigAmountBizDateEnum value.
 */
package kd.tmc.tda.formplugin.anls.mobile;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.filter.AbstractFilterContantParser;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.BigAmountBizDateEnum;

public class CustomComparePlugin extends AbstractFilterContantParser {
	@Override
	public String getScriptFilter(FilterContantParserArgs parserArgs) {
		return null;
	}

	@Override
	public QFilter getQFilter(FilterContantParserArgs parserArgs) {
		String queryDateString = (String) AppCache.get("tda").get(RequestContext.get().getCurrUserId() + "mobilequerydate", String.class);
		final Date queryDate = DateUtils.getDataFormat(DateUtils.stringToDate(queryDateString, "yyyy-MM-dd"), true);
		
		final Date last7Day = DateUtils.getLastDay(queryDate, 7);
		
		final Date lastMonth = DateUtils.getDataFormat(DateUtils.getFirstDateOfAnyMonth(queryDate, 0), true);
		
		// Offset -1 gives the 1st of the previous month, and -5 gives the 1st of the fifth month
		// back, so for a query date in month M the six-month range covers M-5 through M.
		final Date last2Month = DateUtils.getFirstDateOfAnyMonth(queryDate, -1);
		final Date last6Month = DateUtils.getFirstDateOfAnyMonth(queryDate, -5);

		// Only the first value of the filter row is read.
		String currentValue = (String) parserArgs.getFilterRow().getValue().get(0);
		//核心代码，判断切换，使用QFilter ，在现有的基础上进行筛选
		QFilter bizDateFilter;
		if(BigAmountBizDateEnum.SEVEN_DAY.getValue().equals(currentValue)) {
			//最近7日  是大于7日，小于今日
			bizDateFilter = new QFilter("bizdate", ">=", last7Day).and("bizdate", "<=", queryDate);
		}else if(BigAmountBizDateEnum.ONE_MONTH.getValue().equals(currentValue)) {
			//当月  1号到今天
			bizDateFilter = new QFilter("bizdate", ">=", lastMonth).and("bizdate", "<=", queryDate);
		}else if(BigAmountBizDateEnum.TWO_MONTH.getValue().equals(currentValue)) {
			//本月和上月  上个月1号 到今天
			bizDateFilter = new QFilter("bizdate", ">=",last2Month ).and("bizdate", "<=", queryDate);
		}else if(BigAmountBizDateEnum.SIX_MONTH.getValue().equals(currentValue)) {
			//当月和最近5个月  （最近六月）上上上上上个月1号 到今天
			bizDateFilter = new QFilter("bizdate", ">=", last6Month).and("bizdate", "<=", queryDate);
		}else {
			// "1 = 1" matches every row, so an unrecognised selection leaves the list unfiltered
			// by date.
			bizDateFilter = new QFilter("1", "=", 1);
		}
		return bizDateFilter;
	}

}
