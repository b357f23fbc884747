/*
 * Shows historical attendance detail rows for one person, day and attendance item, with the
 * person, date, item and item type taken from the form's custom parameters. setFilter turns those
 * parameters into a list of detail ids by first querying matching base history rows and then
 * detail rows linked to them. If a parameter set is missing or nothing matches, it adds a filter
 * on id -1, which is meant to return no rows. Hyperlinks on the shift and item names open those
 * records read-only. The "showcalculate" operation opens a modal calculation-step view, but only
 * if step data is stored. A custom data provider adds six display-only columns and fills them with
 * names read from each row's base record.
 */
package kd.wtc.wtdtd.formplugin.web.attrecord;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @描述 考勤数据值列表插件 查询分页
 */
public class AttrecordDetailHisListPlugin extends AbstractListPlugin {


    /**
     * Static helper for the detail history entity, shared by every plugin instance; setFilter, the
     * hyperlink handler and beforeDoOperation all query through it.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetailhis");
    /**
     * Helper for the base history entity: setFilter reads only ids from it, and the data provider
     * loads whole objects so the nested attfilevid references can be read.
     */
    private static HRBaseServiceHelper ATT_MAIN_HIS = new HRBaseServiceHelper("wtdtd_attrecordbasehis");
    /**
     * Helper for the entity that holds stored calculation steps; beforeDoOperation only checks
     * whether matching rows exist before opening the step view.
     */
    private static HRBaseServiceHelper dataJsonServiceHelper=new HRBaseServiceHelper("wtte_datajson");
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // An empty or missing parameter map means the list was opened without a context, so the
        // list is forced to show nothing rather than all rows.
        if(customParams ==null || customParams.size() == 0){
            setFilterEvent.getCustomQFilters().add(getNoDataQf());
            return;
        }
        // 主要是拿日期和人员查询主表，然后用主表id查询明细

        Long personid = (Long) customParams.get("personid");
        // 考勤日期
        String owndate =(String) customParams.get("owndate");
        // The casts above require personid to be stored as a Long and owndate as a String, and
        // owndate must be written in yyyy-MM-dd form.
        Date parse = WTCDateUtils.str2Date(owndate,"yyyy-MM-dd");
        QFilter qFilterPerson = new QFilter("personid","=",personid);
        QFilter qFilterOwn = new QFilter("owndate","=",parse);
        // Several base rows can match one person and date, and all of their ids go into the detail
        // filter below.
        DynamicObject[] baseInfo = ATT_MAIN_HIS.query("id",new QFilter[]{qFilterOwn,qFilterPerson});
        if(isNull(baseInfo)){
            setFilterEvent.getCustomQFilters().add(getNoDataQf());
            return;
        }
        // The ids are collected into a list so they can be passed as the operand of an "in"
        // filter.
        List<Long> mIds = Arrays.stream(baseInfo)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        QFilter qFilterMIds = new QFilter("attmain","in",mIds);

        // attitemid is kept as a plain Object and passed straight into the filter, so whatever
        // type the caller stored is compared as it is.
        Object attitemid=customParams.get("attitemid");
        String attitemtype=(String)customParams.get("attitemtype");
        QFilter qFilterAttItem = new QFilter("attitemid","=",attitemid);
        QFilter qFilterAttItemType = new QFilter("attitemtype","=",attitemtype);
        // The owndate filter built for the base entity is applied to the detail entity too, so
        // both entities are filtered on a field named owndate.
        DynamicObject[] detailinfo = serviceHelper.query("id",new QFilter[]{qFilterOwn,qFilterMIds,qFilterAttItem,qFilterAttItemType});
        if(isNull(detailinfo)){
            setFilterEvent.getCustomQFilters().add(getNoDataQf());
            return;
        }
        List<Long> ids = Arrays.stream(detailinfo)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        // The list is limited to the detail ids found above. The person, date and item conditions
        // have already been applied by the two queries.
        setFilterEvent.getCustomQFilters().add(new QFilter("id","in",ids));
        // 根据主表id降序
        setFilterEvent.setOrderBy("attmain desc");
    }

    /**
     * Filter used by every "show nothing" path in setFilter.
     */
    private QFilter getNoDataQf() {
        return new QFilter("id", "=", -1);
    }

    private boolean isNull(DynamicObject[] dyn){
        return null == dyn || dyn.length == 0;
    }


    /**
     * Builds the read-only shift form opened in a new main tab. The caller supplies the shift
     * primary key, and the checkRightAppId parameter is passed to the opened form.
     */
    public static BillShowParameter getShiftFormParameter(Object pkValue) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_shift");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCustomParam("checkRightAppId", "wtp");
        billShowParameter.setPkId(pkValue);
        return billShowParameter;
    }

    /**
     * Same as getShiftFormParameter, but opens the attendance item form.
     */
    public static BillShowParameter getAttItemFormParameter(Object pkValue) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_attitem");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCustomParam("checkRightAppId", "wtp");
        billShowParameter.setPkId(pkValue);
        return billShowParameter;
    }

    /**
     * 列表超链接 点击
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Reads the clicked row's primary key, which must be a Long, before checking which field
        // was clicked. Clicks on fields other than the two handled here keep their default
        // behaviour.
        Long rowId = (Long) ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        if ("shiftid_name".equals(fieldName)) {
            // 取消默认点击事件
            args.setCancel(true);
            // The row is queried again by id, because the row shown in the list may have been
            // deleted since the page loaded. A null result shows a refresh tip.
            DynamicObject attdrecord = serviceHelper.queryOne("attmain.shiftid", new QFilter[]{new QFilter("id", "=", rowId)});
            if (null == attdrecord) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtdtd-formplugin");
                getView().showTipNotification(message);
                return;
            }
            // The shift is reached through the row's base record (attmain), not through the detail
            // row.
            getView().showForm(getShiftFormParameter(attdrecord.getDynamicObject("attmain.shiftid").getPkValue()));
        } else if ("attitemid_name".equals(fieldName)) {
            // 取消默认点击事件
            args.setCancel(true);
            // The attendance item is read directly from the detail row.
            DynamicObject attdrecord = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", "=", rowId)});
            if (null == attdrecord) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtdtd-formplugin");
                getView().showTipNotification(message);
                return;
            }
            getView().showForm(getAttItemFormParameter(attdrecord.getDynamicObject("attitemid").getPkValue()));
        }
    }

    /**
     * 执行操作之前事件，展示核算过程
     *
     * @param args 事件变量
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the no-op operation with key "showcalculate" is handled here; every other operation
        // passes through untouched.
        if (args.getSource() instanceof Donothing) {
            if (Objects.equals(((Donothing) args.getSource()).getOperateKey(), "showcalculate")) {
                // Uses the first selected row. With no selection the id falls back to 0L, and a
                // query that returns no row goes down the tip-and-cancel path below.
                Long rowId = (Long) (WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent() ?
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0)
                                .get().getPrimaryKeyValue() : 0L);

                DynamicObject dynamicObject = serviceHelper.queryOne(
                        "attmain.personid,attitemid,attmain.versionid,sourceattitemids,owndate", rowId);
                if (null == dynamicObject) {
                    String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtdtd-formplugin");
                    getView().showTipNotification(message);
                    args.setCancel(true);
                    return;
                }
                // The person and version come from the base record. The item, the date and the
                // source item ids come from the detail row itself.
                Long personId = dynamicObject.getLong("attmain.personid.id");
                String versionId = dynamicObject.getString("attmain.versionid");
                Long attItemId = dynamicObject.getLong("attitemid.id");
                Date ownDate = dynamicObject.getDate("owndate");
                String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
                // A null value is turned into "" so the split below gives an empty list instead of
                // throwing.
                if (sourceAttItemIds == null) {
                    sourceAttItemIds = "";
                }
                // Checks that steps were stored for this person, date and version. If none exist,
                // the operation is cancelled with a tip and the modal is never opened.
                DynamicObject[] query = dataJsonServiceHelper.query(getQFilter(personId, ownDate, versionId));
                if (query.length == 0) {
                    String message = ResManager.loadKDString("核算任务未存储核算步骤。", "AttItemSetCheckService_1", "wtc-wtdtd-formplugin");
                    getView().showTipNotification(message);
                    args.setCancel(true);
                    return;
                }
                // sourceattitemids is a comma-separated list, and empty pieces are dropped. For
                // example "12,,34," becomes ["12","34"], and null or "" an empty list.
                List<String> parentIds = Arrays.stream(sourceAttItemIds.split(",")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                Map<String,Object> params = packageParams(personId, ownDate, parentIds, attItemId,versionId);
                // The person's name goes into the modal's caption.
                getView().showForm(getCalStepFormParameter(params,dynamicObject.getString("attmain.personid.name")));
            }
        }
    }

    /**
     * Filter for the stored-step entity. There the version field is named "version", while the
     * base record calls it versionid.
     */
    public static QFilter[] getQFilter(Long personId, Date ownDate, String versionId) {
        return new QFilter[]{new QFilter("personid", "=", personId),
                new QFilter("owndate", "=", ownDate),
                new QFilter("version", "=", versionId)
        };
    }

    /**
     * Packs the keys the step view receives as custom parameters: personid, owndate, parentIds
     * (the source item id strings), attitemid and versionid.
     */
    public static Map<String,Object> packageParams(Long personId, Date ownDate, List<String> parentIds, Long attItemId,String versionId) {
        Map<String,Object> params = new HashMap<>(16);
        params.put("personid", personId);
        params.put("owndate", ownDate);
        params.put("parentIds", parentIds);
        params.put("attitemid", attItemId);
        params.put("versionid",versionId);
        return params;
    }

    /**
     * 组装弹窗参数
     *
     * @param params     数据参数
     * @param personName 人员名
     * @return 参数
     */
    public static FormShowParameter getCalStepFormParameter(Map<String,Object> params, String personName) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        // Opens as a 1400 by 800 modal. The caption fills %s with the person's name, for example
        // "核算步骤-" followed by the name.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1400");
        styleCss.setHeight("800");
        formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        formShowParameter.setCaption(ResManager.loadKDString("核算步骤-%s", "AttItemSetCheckService_2", "wtc-wtdtd-formplugin", personName));
        return formShowParameter;
    }

    /**
     * 构建虚拟属性，并用主表档案信息填充
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the list's data provider so that each page of rows is enriched after the normal
        // query has run.
        args.setListDataProvider(
                new ListDataProvider() {
                    @Override
                    public DynamicObjectCollection getData(int start, int limit) {
                        // 查询出所有考勤明细
                        DynamicObjectCollection rows = super.getData(start, limit);
                        // An empty page is returned at once, which also means buildDyProp never
                        // sees an empty collection.
                        if(rows.isEmpty()){
                            return rows;
                        }
                        // Collects the distinct base ids on this page, skipping rows that have no
                        // base record, so that all base records load in one query.
                        Set<Long> attmain = rows.stream()
                                // 因为明细存了主表的字段 所以这里获取一下主表
                                .map(dy -> dy.getDynamicObject("attmain"))
                                .filter(Objects::nonNull)
                                .map(dy -> dy.getLong("id"))
                                .collect(Collectors.toSet());
                        // Loads the full base objects, not only ids, so that attfilevid and its
                        // referenced names can be read in fillDyProp.
                        DynamicObject[] attMainDys = ATT_MAIN_HIS.loadDynamicObjectArray(new QFilter[]{new QFilter("id","in",attmain)});
                        Map<Long,DynamicObject> attBaseMap = new HashMap<>();
                        for (DynamicObject attMainDy : attMainDys) {
                            // Map from base id to base object. putIfAbsent keeps the first object
                            // if an id appears twice.
                            attBaseMap.putIfAbsent(attMainDy.getLong("id"), attMainDy);
                        }
                        // 定义虚拟属性
                        buildDyProp(rows);
                        // 循环给每个属性 赋值
                        rows.forEach(row -> fillDyProp(attBaseMap,row));
                        return rows;
                    }
                });
    }

    /**
     * Copies the name of each reference on the base record's attfilevid into the matching virtual
     * column of a row. If the row has no base, the base was not loaded, or attfilevid is null, the
     * method returns early and all six columns stay unset. Each reference that is null leaves only
     * its own column unset. The agreedlocation reference fills the agreedworkplace column.
     */
    private void fillDyProp(Map<Long, DynamicObject> attBaseMap, DynamicObject row) {
        DynamicObject base = row.getDynamicObject("attmain");
        if(base == null){
            return;
        }
        base = attBaseMap.get(base.getLong("id"));
        if(base == null){
            return;
        }
        DynamicObject attfilevid = base.getDynamicObject("attfilevid");
        if(attfilevid == null){
            return;
        }
        DynamicObject managingScope = attfilevid.getDynamicObject("managingscope");
        if(managingScope != null){
            row.set("managingscope",managingScope.getString("name"));
        }
        DynamicObject empGroup = attfilevid.getDynamicObject("empgroup");
        if(empGroup != null){
            row.set("empgroup",empGroup.getString("name"));
        }
        DynamicObject dependency = attfilevid.getDynamicObject("dependency");
        if(dependency != null){
            row.set("dependency",dependency.getString("name"));
        }
        DynamicObject dependencyType = attfilevid.getDynamicObject("dependencytype");
        if(dependencyType != null){
            row.set("dependencytype",dependencyType.getString("name"));
        }
        DynamicObject agreedLocation = attfilevid.getDynamicObject("agreedlocation");
        if(agreedLocation != null){
            row.set("agreedworkplace",agreedLocation.getString("name"));
        }
        DynamicObject workplace = attfilevid.getDynamicObject("workplace");
        if(workplace != null){
            row.set("workplace",workplace.getString("name"));
        }
    }

    /**
     * Adds the six virtual property names that fillDyProp writes to the entity type of the first
     * row. getData calls this before filling any row, and the page is never empty here.
     */
    private void buildDyProp(DynamicObjectCollection rows) {
        DynamicObject dynamicObject = WTCCollectionIndexUtil.getEleFromList(rows, 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromList(rows, 0).get() : null;
        if(dynamicObject == null){
            return;
        }
        // 在明细实体类型上追加虚拟属性
        DynamicSimpleProperty prop = new DynamicSimpleProperty();
        prop.setName("managingscope");
        dynamicObject.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("empgroup");
        dynamicObject.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("dependency");
        dynamicObject.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("dependencytype");
        dynamicObject.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("agreedworkplace");
        dynamicObject.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("workplace");
        dynamicObject.getDataEntityType().getProperties().add(prop);
    }

}
