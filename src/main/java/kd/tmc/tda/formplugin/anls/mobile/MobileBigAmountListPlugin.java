/*
 * Drives the mobile big-amount list. setFilter limits rows to bill numbers returned by the
 * big-amount query for the chosen org view, org subtree and query date. mobFilterSortInit defaults
 * the bizdate filter to seven days and orders its options by enum order. afterCreateNewData caches
 * the query date for CustomComparePlugin, and beforeCreateListDataProvider installs a
 * MobileBigAmountListProvider built from the same custom params. The "orgview", "org" and
 * "currency" params must be JSON objects carrying an "id", and "querydate" must be a yyyy-MM-dd
 * string.
 */
package kd.tmc.tda.formplugin.anls.mobile;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.BigAmountBizDateEnum;
import kd.tmc.tda.common.helper.DecisionCommonHelper;
import kd.tmc.tda.common.helper.SettleDataHelper;

public class MobileBigAmountListPlugin extends AbstractMobListPlugin  {
    @Override
    public void setFilter(
    		SetFilterEvent e) {
        super.setFilter(e);
        IFormView iFormView = this.getView();

        Map<String, Object> paramMap = iFormView.getFormShowParameter().getCustomParams();
        Long orgViewId = ((JSONObject)paramMap.get("orgview")).getLong("id");
        Long orgId = ((JSONObject)paramMap.get("org")).getLong("id");
        // The org list is resolved through a cached helper from orgId under the given org view.
        List<Long> orgIds = TmcOrgDataHelper.getAllSubordinateOrgsForCache(orgViewId, Collections.singletonList(orgId), true);
        
        Date queryDate = DateUtils.getDataFormat(DateUtils.stringToDate((String) paramMap.get("querydate"), "yyyy-MM-dd"), false);
        // Keeps only rows with a positive debit or credit amount and projects them to entity name
        // and bill number.
        DataSet dataSet = SettleDataHelper.queryBigAmtSet(this.getClass().getName(), orgViewId, orgIds, queryDate)
        		.filter("debitamount>0 OR creditamount>0")
        		.select("entityname,billno");
        
        // 获取大额记录提取方式
		DynamicObject bigAmountSet = BusinessDataServiceHelper.loadSingle("tda_bigamountset", "bigamountgetterway", new QFilter[0]);
		String sourceType = bigAmountSet.getString("bigamountgetterway");
		// Pay and receive bills map to '0' and bank transaction details map to '1'. Any other
		// entity gets a null sourcetype, so the next filter drops it.
		dataSet = dataSet.addField("case entityname when 'cas_paybill' then '0' when 'cas_recbill' then '0' when 'bei_transdetail' then '1' end", "sourcetype");
		// Keeps only rows whose source type matches the configured getter way. For example, a
		// setting of '1' keeps only bei_transdetail rows.
		dataSet = dataSet.filter("sourcetype = source", Collections.singletonMap("source", sourceType));
        
        Set<String> billnos = DecisionCommonHelper.getFieldValues(dataSet, "billno", String.class);
        
        // The list is restricted to the collected bill numbers, on top of any filters already in
        // the event.
        QFilter qFilter = new QFilter("billno", "in", billnos);
        e.getQFilters().add(qFilter);
    }
    
    @Override
    public void mobFilterSortInit(MobFilterSortInitArgs args) {
    	super.mobFilterSortInit(args);
    	// The cast assumes the bizdate filter column is a mobile common date filter.
    	MobCommonDateFilterColumn filterColumn = (MobCommonDateFilterColumn) args.getMobFilterSortInitEvent().getFilterColumn("bizdate");
    	filterColumn.setDefaultValue(BigAmountBizDateEnum.SEVEN_DAY.getValue());
    	List<ComboItem> comboItems = filterColumn.getComboItems();
    	List<String> enums = BigAmountBizDateEnum.getValues();
    	Collections.sort(comboItems, new Comparator<ComboItem>(){
			@Override
			public int compare(ComboItem o1, ComboItem o2) {
				String o1Value = o1.getValue();
				String o2Value = o2.getValue();
				// A value missing from the enum list gets index -1, so it sorts ahead of every
				// enum-backed option.
				int index1 = enums.indexOf(o1Value);
				int index2 = enums.indexOf(o2Value);
				return Integer.compare(index1, index2);
			}
    	});
    }

	public void afterCreateNewData(EventObject e) {
		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		String queryDate = (String) paramMap.get("querydate");
		// The key is the user id followed by "mobilequerydate", which is the same key
		// CustomComparePlugin reads. The entry is stored with a 60000 timeout, so the date filter
		// depends on this entry not having expired.
		AppCache.get("tda").put(RequestContext.get().getCurrUserId() + "mobilequerydate", queryDate, 60000);
	}
	
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		
		Long reportCurrency = ((JSONObject) paramMap.get("currency")).getLong("id");
		Long orgViewId = ((JSONObject) paramMap.get("orgview")).getLong("id");
		Long rootOrgId = Long.valueOf(TmcOrgDataHelper.getOrgRootId(orgViewId));
		Date queryDate = DateUtils.getDataFormat(DateUtils.stringToDate((String) paramMap.get("querydate"), "yyyy-MM-dd"), false);
		String amountunit = (String) paramMap.get("amountunit");
		
		args.setListDataProvider(new MobileBigAmountListProvider(reportCurrency, rootOrgId, queryDate, amountunit));
	}

}
