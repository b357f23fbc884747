/*
 * Narrows an attendance record history list to one person, date, item and item type, and lets
 * users drill from a row into its shift, its attendance item or its calculation steps. setFilter
 * reads the custom params the opening form passed, with owndate as a yyyy-MM-dd string, and sorts
 * newest calculation first. Clicking the shift or item name cancels the default link action,
 * rereads the row's reference and opens that record read-only in a new tab. The showcalculate
 * operation rereads the first selected row and checks that wtte_datajson holds data for that
 * person, date and version. Only then does it open the step view as a modal titled with the
 * person's name.
 */
package kd.wtc.wtdtd.formplugin.web.attrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @Description: 考勤记录编辑-非分录版本-查看界面插件
 */
public class AttRecordHisEditPlugin extends AbstractListPlugin  {
    /**
     * Static helpers shared by all instances: the first reads history rows, the second checks for
     * stored calculation data before the step view opens.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecordhis");
    private static HRBaseServiceHelper dataJsonServiceHelper = new HRBaseServiceHelper("wtte_datajson");
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With null or empty custom params, such as when the list is opened without them, no
        // filter or order is added and the base list behaviour stands.
        if(customParams != null && customParams.size() != 0){
            // The casts rely on the types the opener put in: a Long personid and a String owndate,
            // as packageAttRecordHisParams in the record plugins produces. Any other type throws
            // ClassCastException.
            Long personid = (Long)customParams.get("personid");
            String owndate = (String)customParams.get("owndate");
            // Turns the yyyy-MM-dd string back into a Date so it can be compared with the owndate
            // field.
            Date parse = WTCDateUtils.str2Date(owndate,"yyyy-MM-dd");
            Object attitemid = customParams.get("attitemid");
            String attitemtype = (String)customParams.get("attitemtype");

            // These four equality filters pin the list to the one person, day, item and item type
            // the opener chose.
            List<QFilter> qFilters = new ArrayList<>(16);
            qFilters.add(new QFilter("personid","=",personid));
            qFilters.add(new QFilter("owndate","=",parse));
            qFilters.add(new QFilter("attitemid","=",attitemid));
            qFilters.add(new QFilter("attitemtype","=",attitemtype));
            setFilterEvent.setCustomQFilters(qFilters);
            // The newest calculation appears first, so the latest result for the item leads the
            // list.
            setFilterEvent.setOrderBy("calculatedate desc");
        }
    }

    /**
     * Builds a read-only view of one wtbd_shift record by primary key, opened in a new main tab.
     * getAttItemFormParameter does the same for wtbd_attitem.
     */
    public static BillShowParameter getShiftFormParameter(Object pkValue){
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_shift");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setPkId(pkValue);
        return billShowParameter;
    }
    public static BillShowParameter getAttItemFormParameter(Object pkValue){
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_attitem");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setPkId(pkValue);
        return billShowParameter;
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // The clicked row's primary key is cast to Long, so the history entity's key must be a
        // long value.
        Long rowId = (Long)((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        if("shiftid_name".equals(fieldName)){
            // Cancelling stops the list's default link action, so only the shift form below opens.
            args.setCancel(true);
            // Rereads only shiftid for this row. A null result means the row no longer exists, so
            // a localized tip is shown and no form opens.
            DynamicObject attdrecord = serviceHelper.queryOne("shiftid", new QFilter[]{new QFilter("id", "=", rowId)});
            if(null == attdrecord){
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                        "wtc-wtdtd-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            this.getView().showForm(getShiftFormParameter(attdrecord.getDynamicObject("shiftid").getPkValue()));
        }else if("attitemid_name".equals(fieldName)){
            // Same flow as the shift link, but it rereads attitemid and opens the attendance item
            // instead.
            args.setCancel(true);
            DynamicObject attdrecord = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", "=", rowId)});
            if(null == attdrecord){
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                        "wtc-wtdtd-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            this.getView().showForm(getAttItemFormParameter(attdrecord.getDynamicObject("attitemid").getPkValue()));
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the showcalculate no-op operation is handled; all other operations pass through
        // after the base call.
        if(args.getSource() instanceof Donothing && Objects.equals(((Donothing) args.getSource()).getOperateKey(),"showcalculate")){
            // Takes the first selected row's key, or 0L when nothing is selected, and casts it to
            // Long for the lookup.
            Long rowId = (Long) (WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                    ? WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(),0).get().getPrimaryKeyValue()
                    : 0L);
            DynamicObject dynamicObject = serviceHelper.queryOne("personid,attitemid,versionid,sourceattitemids,owndate",rowId);
            if(null == dynamicObject){
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                        "wtc-wtdtd-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            Long personId = dynamicObject.getLong("personid.id");
            String versionId = dynamicObject.getString("versionid");
            Long attItemId = dynamicObject.getLong("attitemid.id");
            Date ownDate = dynamicObject.getDate("owndate");
            String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
            if(sourceAttItemIds == null){
                sourceAttItemIds = "";
            }
            // Looks for stored calculation data for this person, date and version. Note that the
            // data entity's field is named version, not versionid.
            DynamicObject[] query = dataJsonServiceHelper.query(getQFilter(personId, ownDate, versionId));

            // An empty result means the calculation task stored no steps, so the step view is not
            // opened and a tip says why.
            if(query.length == 0){
                String message = ResManager.loadKDString("核算任务未存储核算步骤。", "AttItemSetCheckService_1",
                        "wtc-wtdtd-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            // Splits the comma-separated source item ids and drops empty pieces. A null value,
            // turned into "" above, gives an empty list, and "5,,6" gives ["5", "6"].
            List<String> parentIds = Arrays.stream(sourceAttItemIds.split(","))
                    .filter(HRStringUtils::isNotEmpty)
                    .collect(Collectors.toList());
            Map<String, Object> params = packageParams(personId, ownDate, parentIds, attItemId, versionId);
            // The person's name read from the row fills the caption of the step view.
            this.getView().showForm(getCalStepFormParameter(params,dynamicObject.getString("personid.name")));
        }
    }


    /**
     * Returns three equality filters that match stored calculation data on person, date and
     * version, for dataJsonServiceHelper.query.
     */
    public static QFilter[] getQFilter(Long personId, Date ownDate, String versionId){
        QFilter personFilter = new QFilter("personid", "=", personId);
        QFilter ownDateFilter = new QFilter("owndate", "=", ownDate);
        QFilter versionFilter = new QFilter("version", "=", versionId);
        return new QFilter[]{personFilter,ownDateFilter,versionFilter};
    }

    /**
     * The keys match those packageCalStepParams builds in the record plugins, with owndate kept as
     * a Date.
     */
    public static Map<String, Object> packageParams(Long personId, Date ownDate, List<String> parentIds,
                                                    Long attItemId, String versionId){
        Map<String, Object> params =  new HashMap<String, Object>(16);
        params.put("personid",personId);
        params.put("owndate",ownDate);
        params.put("parentIds",parentIds);
        params.put("attitemid",attItemId);
        params.put("versionid",versionId);
        return params;
    }

    /**
     * Opens the step view read-only as a 1400 by 800 modal. Its caption is a localized pattern
     * whose %s is filled with personName.
     */
    public static FormShowParameter getCalStepFormParameter(Map<String, Object> params,String personName){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1400");
        styleCss.setHeight("800");
        formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        formShowParameter.setCaption(ResManager.loadKDString("核算步骤-%s","AttItemSetCheckService_2",
                "wtc-wtdtd-formplugin",personName));
        return formShowParameter;
    }
}
