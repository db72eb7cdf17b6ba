/*
 * Backs the data service query report. Opening the form runs a license check first. The filter
 * panel is listened to so that manual searches are flagged in the page cache. Default query values
 * come from the shared home overview parameters plus the data service id passed by the caller, and
 * a query only runs once org view and query date are filled.
 */
package kd.tmc.tda.formplugin.anls.service;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.filter.SearchListener;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.formplugin.qing.AbstractTmcQingAnlsListPlugin;
import kd.tmc.tda.common.helper.HomeOverviewHelper;
import kd.tmc.tda.common.helper.TdaLicenseCheckHelper;

/**
 * 数据服务数据查询报表
 */
public class DataServiceQingAnlsListPlugin extends AbstractTmcQingAnlsListPlugin  implements SearchListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		ReportFilter filter = this.getControl("reportfilterap");
		filter.addSearchListener(this);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// Runs after the parent's preOpenForm, on the same event.
		TdaLicenseCheckHelper.checkTdaLicense(e);
	}

	protected boolean verifyQueryParam(Map<String, Object> paramMap) {
		// Returns false when orgview or querydate is empty.
		return TmcViewInputHelper.checkMustInput(getView(), this.getModel(), false,
				new String[] { "orgview", "querydate" });
	}

	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		Map<String, Object> paramMap = HomeOverviewHelper.getParamMap();
		// Caches the whole parameter map as JSON under qFilter in this page's cache.
		getPageCache().put("qFilter", SerializationUtils.toJsonString(paramMap));

		DynamicObject orgView = (DynamicObject) paramMap.get("orgview");
		DynamicObject org = (DynamicObject) paramMap.get("org");
		DynamicObject currency = (DynamicObject) paramMap.get("currency");
		Date queryDate = (Date) paramMap.get("querydate");

		this.getModel().setValue("orgview", orgView.getPkValue());
		this.getModel().setValue("org", org.getPkValue());
		this.getModel().setValue("currency", currency.getPkValue());
		// The query date is the current date, not the date in the parameter map.
		this.getModel().setValue("querydate", DateUtils.getCurrentDate());
		this.getModel().setValue("amountunit", "1");

		// Uses the same dataservice key that the list's view-data action puts in the custom
		// parameters.
		this.getModel().setValue("dataservice", this.getView().getFormShowParameter().getCustomParam("dataservice"));
	}

	@Override
	public void beforeQuery(ReportQueryParam param) {
		super.beforeQuery(param);
	}

	public void search(SearchEvent evt) {
		// Marks that the latest query came from a search on the filter panel.
		this.getPageCache().put("search", "hand");
	}
}
