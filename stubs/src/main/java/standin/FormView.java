/*
 * Stand-in host internals: an open form. It creates the plugins its metadata registers, calls their
 * hooks in the host's order, routes actions to them and records what they show (standin.Trace).
 * A form without metadata is shown as an opened form only; a list view queries its entity.
 */
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.AbstractFilterContantParser;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.MobFilterSortInitEvent;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.dataentity.entity.LocaleString;

/**
 * One instance stands for each open page, numbered from a static counter. start must come after
 * the constructor, and after preOpen when that is called, before any driving method, because the
 * model, the list provider and the controls' data are made there. click, itemClick, doOperation,
 * customEvent, selectTab, setField, search and runCallbacks go through run, so a KDBizException
 * becomes an error notice and does not escape. Controls are made lazily from metadata and cached.
 * Notices, shown forms, disabled keys and downloads are kept in public fields.
 */
public class FormView implements IFormView {
    private static int pages;
    private final String pageId = String.valueOf(++pages);
    private final FormShowParameter param;
    private final FormView parent;
    private final boolean list;
    private final boolean mobile;
    private Meta meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Object> cache = new LinkedHashMap<>();
    private final Set<String> clickKeys = new TreeSet<>();
    private final Set<String> itemKeys = new TreeSet<>();
    private final List<String> callbacks = new ArrayList<>();
    private final Map<String, MobCommonDateFilterColumn> filterColumns = new LinkedHashMap<>();
    private final Map<String, String> filterValues = new HashMap<>();
    private ListDataProvider provider;
    private String f7Field;
    private Object returnData;
    private boolean closed;
    public final List<String> notices = new ArrayList<>();
    public final List<FormShowParameter> shown = new ArrayList<>();
    public final Set<String> disabled = new TreeSet<>();
    public final Map<String, byte[]> downloads = new LinkedHashMap<>();

    public FormView(FormShowParameter param, FormView parent, boolean mobile) {
        this.param = param;
        this.parent = parent;
        this.mobile = mobile;
        this.list = param instanceof ListShowParameter;
        this.meta = Meta.of(list ? ((ListShowParameter) param).getBillFormId() : param.getFormId());
        createPlugins();
    }

    private void createPlugins() {
        plugins.clear();
        for (String name : meta == null ? List.<String>of() : meta.plugins(list)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + name, e);
            }
        }
    }

    /** preOpenForm on every plugin; false when one of them cancelled the open. */
    public boolean preOpen() {
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(this, param);
        String formId = param.getFormId();
        for (AbstractFormPlugin plugin : plugins) {
            plugin.preOpenForm(e);
        }
        if (e.isCancel()) {
            Trace.add(this, "open refused" + openText() + ": " + e.getCancelMessage());
            notices.add("refused: " + e.getCancelMessage());
            return false;
        }
        // When a plugin switches the form id in preOpenForm and the new id has other metadata, the
        // plugins are created again from it, and these new plugins do not get preOpenForm.
        if (!list && !formId.equals(param.getFormId()) && Meta.of(param.getFormId()) != meta) {
            meta = Meta.of(param.getFormId());
            createPlugins();
        }
        return true;
    }

    /** Registers the view, then listeners, data (stored record or new data) and binding, as the host does. */
    public FormView start() {
        Host.register(this);
        Trace.add(this, "opened page " + pageId + openText());
        if (meta == null) {
            return this;
        }
        run(() -> {
            EventObject e = new EventObject(this);
            model = new AbstractFormDataModel(this, meta, list ? new MainEntityType(meta.id, meta.map("listFields")) : meta.type());
            plugins.forEach(p -> p.registerListener(e));
            // Stored data is loaded only for a BaseShowParameter in EDIT status. Any other open
            // gets the metadata defaults, with "today" taken as the current date and time, and
            // then the new-data hooks.
            if (param instanceof BaseShowParameter && ((BaseShowParameter) param).getStatus() == OperationStatus.EDIT) {
                model.load(((BaseShowParameter) param).getPkId());
            } else {
                (list ? Map.<String, String>of() : meta.map("defaults")).forEach((k, v) -> model.init(k, "today".equals(v) ? new java.util.Date() : v));
                plugins.forEach(p -> p.createNewData(new BizDataEventArgs()));
                plugins.forEach(p -> p.afterCreateNewData(e));
            }
            plugins.forEach(p -> p.afterBindData(e));
            if (list) {
                startList();
            }
        });
        return this;
    }

    /** The opener, show type, style, caption and custom params of this open. */
    private String openText() {
        return (parent == null ? "" : " from " + parent.param.getFormId())
                + " " + param.getOpenStyle().getShowType() + (param.getOpenStyle().getInlineStyleCss() == null ? "" : " " + param.getOpenStyle().getInlineStyleCss())
                + (param.getCaption() == null ? "" : " \"" + param.getCaption() + "\"") + (param.getCustomParams().isEmpty() ? "" : " " + param.getCustomParams());
    }

    private void startList() {
        provider = new ListDataProvider();
        if (mobile) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
            mobPlugins().forEach(p -> p.beforeCreateListDataProvider(args));
            provider = args.getListDataProvider() == null ? provider : args.getListDataProvider();
            meta.json.getJSONObject("filters").forEach((key, v) -> {
                com.alibaba.fastjson.JSONObject column = (com.alibaba.fastjson.JSONObject) v;
                MobCommonDateFilterColumn filterColumn = new MobCommonDateFilterColumn(key, column.getString("parser"));
                for (String item : column.getString("items").split(",")) {
                    String[] pair = item.split("\\|", 2);
                    filterColumn.getComboItems().add(new ComboItem(new LocaleString(pair[1]), pair[0]));
                }
                filterColumns.put(key, filterColumn);
            });
            MobFilterSortInitArgs sortInitArgs = new MobFilterSortInitArgs(this, new MobFilterSortInitEvent(filterColumns));
            mobPlugins().forEach(p -> p.mobFilterSortInit(sortInitArgs));
            filterColumns.forEach((k, c) -> Trace.add(this, "filter " + k + " default " + c.getDefaultValue() + " options " + c.getComboItems()));
        }
        ((BillList) getControl("billlistap")).refresh();
    }

    private List<AbstractMobListPlugin> mobPlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractMobListPlugin).map(p -> (AbstractMobListPlugin) p).collect(Collectors.toList());
    }

    /** Rows of the list under the control's filter, the show parameter's filters, setFilter and the filter columns. */
    public List<DynamicObject> queryList() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(((BillList) getControl("billlistap")).getFilter());
        ListShowParameter lp = (ListShowParameter) param;
        filters.addAll(lp.getListFilterParameter().getQFilters());
        filters.add(lp.getListFilterParameter().getFilter());
        SetFilterEvent e = new SetFilterEvent(this);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).setFilter(e));
        filters.addAll(e.getQFilters());
        for (MobCommonDateFilterColumn column : filterColumns.values()) {
            String value = filterValues.getOrDefault(column.getFieldName(), column.getDefaultValue());
            if (value != null) {
                try {
                    AbstractFilterContantParser parser = (AbstractFilterContantParser) Class.forName(column.getParser()).getDeclaredConstructor().newInstance();
                    filters.add(parser.getQFilter(new FilterContantParserArgs(new FilterRow(List.of(value)))));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        filters.removeIf(Objects::isNull);
        provider.setQuery(meta.id, filters);
        // At most the first 1000 rows are returned; there is no paging beyond that.
        return provider.getData(0, 1000);
    }

    public String describe(List<DynamicObject> rows) {
        return rows.size() + " " + rows.stream().map(r -> r.getValues().entrySet().stream()
                .filter(v -> v.getValue() != null).map(v -> v.getKey() + "=" + v.getValue())
                .collect(Collectors.joining(", ", "{", "}"))).collect(Collectors.toList());
    }

    /** Runs an action; a business error stops it and is shown. */
    public void run(Runnable action) {
        try {
            action.run();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        Trace.add(this, "field " + e.getProperty().getName() + " = " + e.getChangeSet()[0].getNewValue());
        plugins.forEach(p -> p.propertyChanged(e));
    }

    public void listenClicks(String... keys) {
        clickKeys.addAll(List.of(keys));
    }

    public void listenItemClicks(String... keys) {
        itemKeys.addAll(List.of(keys));
    }

    public void setField(String key, Object value) {
        run(() -> model.setValue(key, value));
    }

    public void click(String key) {
        if (!clickKeys.contains(key)) {
            Trace.add(this, "click " + key + ": nothing listens");
            return;
        }
        Control control = getControl(key);
        EventObject e = new EventObject(control == null ? new Control(key, this) : control);
        run(() -> plugins.forEach(p -> p.click(e)));
    }

    public void itemClick(String toolbar, String item) {
        if (!itemKeys.contains(toolbar) && !itemKeys.contains(item)) {
            Trace.add(this, "item " + item + ": nothing listens");
            return;
        }
        ItemClickEvent e = new ItemClickEvent(getControl(toolbar), item);
        run(() -> plugins.forEach(p -> p.itemClick(e)));
    }

    public void doOperation(String key) {
        run(() -> {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(key));
            plugins.forEach(p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                Trace.add(this, "operation " + key + " cancelled");
                return;
            }
            // Only save, new and refresh (the last two on lists only) do any work here; any other
            // key runs just the before and after hooks. The must-input check sees only controls
            // that getControl has already created.
            if ("save".equals(key)) {
                List<String> empty = controls.values().stream().filter(c -> c instanceof FieldEdit && ((FieldEdit) c).isMustInput()
                        && Objects.toString(model.getValue(c.getKey()), "").isEmpty()).map(Control::getKey).sorted().collect(Collectors.toList());
                if (!empty.isEmpty()) {
                    showTipNotification("请填写必录项：" + String.join(", ", empty));
                    return;
                }
                Db.save(model.getDataEntity());
            } else if ("new".equals(key) && list) {
                BaseShowParameter bill = new BaseShowParameter();
                bill.setFormId(((ListShowParameter) param).getBillFormId());
                Host.show(bill, this, mobile);
            } else if ("refresh".equals(key) && list) {
                ((BillList) getControl("billlistap")).refresh();
            }
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, key);
            plugins.forEach(p -> p.afterDoOperation(after));
        });
    }

    public void customEvent(String key, String name, String args) {
        CustomEventArgs e = new CustomEventArgs(this, key, name, args);
        run(() -> plugins.forEach(p -> p.customEvent(e)));
    }

    public void selectTab(String tabControl, String tab) {
        run(() -> ((Tab) getControl(tabControl)).select(tab));
    }

    /** Opens the picker of a basedata field after its BeforeF7SelectListeners; a selection closed there sets the field. */
    public FormView f7(String field) {
        BasedataEdit edit = getControl(field);
        DynamicProperty property = model.getDataEntityType().getProperty(field);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_listf7");
        lp.setBillFormId(Meta.refEntity(property.getType()));
        lp.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, property, lp);
        for (BeforeF7SelectListener listener : edit.getListeners()) {
            listener.beforeF7Select(e);
        }
        FormView picker = Host.show(lp, this, false);
        if (picker != null) {
            picker.f7Field = field;
        }
        return picker;
    }

    public void select(Object... pks) {
        BillList billList = getControl("billlistap");
        billList.getSelectedRows().clear();
        for (Object pk : pks) {
            billList.getRows().stream().filter(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(pk)))
                    .forEach(billList::select);
        }
        // For a list that is not multi-select, only the first selected row is kept.
        while (list && !((ListShowParameter) param).isMultiSelect() && billList.getSelectedRows().size() > 1) {
            billList.getSelectedRows().remove(1);
        }
        Trace.add(this, "selected " + billList.getSelectedRows().stream().map(r -> String.valueOf(r.getPrimaryKeyValue())).collect(Collectors.toList()));
    }

    public void filter(String column, String value) {
        filterValues.put(column, value);
        ((BillList) getControl("billlistap")).refresh();
    }

    /** A search on the report filter: its listeners, then the plugin's query check. */
    public void search() {
        run(() -> {
            ((ReportFilter) getControl("reportfilterap")).search();
            for (AbstractFormPlugin plugin : plugins) {
                try {
                    // Report plugins are found by a public query(ReportQueryParam) method that is
                    // called reflectively, with a fresh empty ReportQueryParam each time.
                    Object ran = plugin.getClass().getMethod("query", ReportQueryParam.class).invoke(plugin, new ReportQueryParam());
                    Trace.add(this, Boolean.TRUE.equals(ran) ? "report query with " + model.getDataEntity().getValues() : "report query not run");
                } catch (NoSuchMethodException e) {
                    // not a report plugin
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        });
    }

    /** Client callbacks that came due. */
    public void runCallbacks() {
        List<String> due = new ArrayList<>(callbacks);
        callbacks.clear();
        for (String name : due) {
            ClientCallBackEvent e = new ClientCallBackEvent(this, name);
            run(() -> plugins.forEach(p -> p.clientCallBack(e)));
        }
    }

    public void download(String name, byte[] content) {
        downloads.put(name, content);
        try {
            // Each download is also written under target/downloads, replacing any file of the same
            // name.
            java.nio.file.Path file = java.nio.file.Path.of("target", "downloads", name);
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.write(file, content);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Trace.add(this, "download " + name + " (" + content.length + " bytes)");
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && meta != null) {
            control = create(key);
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    private Control create(String key) {
        String kind = meta.controls.get(key);
        if (kind == null && list && "billlistap".equals(key)) {
            kind = "billlist";
        }
        if (kind == null) {
            DynamicProperty property = model == null ? null : model.getDataEntityType().getProperty(key);
            String type = property == null ? meta.fields.get(key) : property.getType();
            if (type == null) {
                return null;
            }
            return type.startsWith("combo") ? new ComboEdit(key, this)
                    : type.startsWith("basedata") ? new BasedataEdit(key, this) : new FieldEdit(key, this);
        }
        switch (kind.split(":")[0]) {
            case "label": return new Label(key, this);
            case "iframe": return new IFrame(key, this);
            case "tab": return new Tab(key, this, kind.substring(4).split(",")[0]);
            case "container": return new Container(key, this);
            case "custom": return new CustomControl(key, this);
            case "billlist": return new BillList(key, this);
            case "reportfilter": return new ReportFilter(key, this);
            case "entrygrid": return new EntryGrid(key, this);
            default: return new Control(key, this);
        }
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        // Each call gives a new wrapper over the same per-view map, so values live only as long as
        // this view and are not shared with other pages.
        return new IPageCache() {
            @Override
            public String get(String key) {
                return (String) cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, Object> getAll() {
                return cache;
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shown.add(parameter);
        parameter.setParentFormId(param.getFormId());
        Host.show(parameter, this, false);
    }

    private void notice(String kind, String message) {
        notices.add(kind + ": " + message);
        Trace.add(this, kind + " notice: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notice("success", message);
    }

    @Override
    public void showTipNotification(String message) {
        notice("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        notice("error", message);
    }

    /** Closes the view: beforeClosed, then the opener's close callback with the returned data or the list selection. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
        Host.unregister(this);
        Trace.add(this, "closed" + (returnData == null ? "" : " returning " + returnData));
        Object data = returnData;
        if (data == null && list) {
            ListSelectedRowCollection rows = ((BillList) getControl("billlistap")).getSelectedRows();
            data = rows.isEmpty() ? null : rows;
        }
        if (parent == null) {
            return;
        }
        if (f7Field != null && data != null) {
            // A picker returns only the first selected row's primary key to the field, even when
            // several rows were selected.
            parent.setField(f7Field, ((ListSelectedRowCollection) data).get(0).getPrimaryKeyValue());
        }
        if (param.getCloseCallBack() != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, param.getCloseCallBack().getActionId(), data);
            parent.run(() -> ((AbstractFormPlugin) param.getCloseCallBack().getPlugin()).closedCallBack(e));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void updateView(String key) {
        String entry = meta.json.containsKey("entries") && meta.json.getJSONObject("entries").containsKey(key) ? key : null;
        if (entry != null && getControl(key) instanceof EntryGrid) {
            ((EntryGrid) getControl(key)).getRowBackColors().clear();
        }
        Trace.add(this, "update " + key + (entry == null ? "" : " rows " + model.getEntryRows(entry)));
    }

    @Override
    public void updateView() {
        if (list) {
            ((BillList) getControl("billlistap")).refresh();
        }
    }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        for (String key : keys) {
            if (enabled) {
                disabled.remove(key);
            } else {
                disabled.add(key);
            }
        }
        Trace.add(this, (enabled ? "enabled " : "disabled ") + List.of(keys));
    }

    @Override
    public void addClientCallBack(String name, int delay) {
        // The delay is only traced. Callbacks wait until runCallbacks is called, which runs every
        // due one in the order added.
        callbacks.add(name);
        Trace.add(this, "client callback " + name + " in " + delay + " ms");
    }
}
