/*
 * Lists attendance records, sorted, and handles the no-op operations showhistory and showcalculate
 * on the first selected row. For showhistory it rereads the row's person, date, item type and
 * item, then opens the matching history list as a modal. For showcalculate it rereads the person,
 * item, version, source items and date, then opens the calculation step view in a new main tab.
 * Both paths reread the row through serviceHelper, so a row that no longer exists shows a tip
 * instead of a form. The static methods that build the parameter maps and form settings can also
 * be called on their own.
 */
package kd.wtc.wtdtd.formplugin.web.attrecord;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * @Description: 考勤记录明细(中间结果)-非分录-查看界面插件
 */
public class AttRecordEditPlugin extends AbstractListPlugin  {
    /**
     * Static, so every instance shares one helper bound to the wtdtd_attrecord entity, and both
     * operations read through it.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecord");
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Sort keys apply in order: date first, then person number, item type and item number, so
        // one person's rows for a day stay together.
        setFilterEvent.setOrderBy("owndate asc,personid.number asc,attitemtype asc,attitemid.number asc");
    }

    /**
     * The row must be loaded with personid, attitemid, owndate and attitemtype, as the showhistory
     * query does. Its values are handed straight to packageAttRecordHisParams.
     */
    public static Map<String, Object> getAttRecordHisParams(DynamicObject dynamicObject) {
        Long personid = dynamicObject.getLong("personid.id");
        Long attitemid = dynamicObject.getLong("attitemid.id");
        Date owndate = dynamicObject.getDate("owndate");
        String attitemtype =  dynamicObject.getString("attitemtype");
        return packageAttRecordHisParams(personid, owndate, attitemid, attitemtype);
    }

    public static Map<String, Object> getCalStepParams(DynamicObject dynamicObject) {
        Long personid = dynamicObject.getLong("personid.id");
        Long attitemid = dynamicObject.getLong("attitemid.id");
        Date owndate = dynamicObject.getDate("owndate");
        String versionid = dynamicObject.getString("versionid");
        String sourceattitemids =  dynamicObject.getString("sourceattitemids");
        // Null becomes empty so the split below cannot fail. Splitting "" on commas gives one
        // empty piece, which the filter drops, so parentIds ends up an empty list.
        if(sourceattitemids == null){
            sourceattitemids = "";
        }
        // Splits the comma-separated source item ids and drops empty pieces, e.g. "11,,12," gives
        // ["11", "12"].
        List<String> parentIds = Arrays.stream(sourceattitemids.split(","))
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toList());
        return packageCalStepParams(personid, attitemid, versionid, owndate, parentIds);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only no-op operations are handled here; any other operation just passes through after
        // the base call.
        if(args.getSource() instanceof Donothing){
            if(Objects.equals(((Donothing) args.getSource()).getOperateKey(),"showhistory")){
                // Rereads the first selected row by primary key, or uses 0L when the selection is
                // empty. Any further selected rows are ignored.
                DynamicObject dynamicObject = serviceHelper.queryOne("personid,owndate,attitemtype,attitemid",
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                                ? WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                                : 0L);
                // A null result means no record matched the key, so a localized tip is shown and
                // no form opens.
                if(null == dynamicObject){
                    String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                            "wtc-wtdtd-formplugin");
                    this.getView().showTipNotification(message);
                    return;
                }
                // The history list gets its filter values as custom params and a close callback
                // that targets this plugin under the key recoredCallBackEvent.
                this.getView().showForm(getAttRecordHisShowParameter(getAttRecordHisParams(dynamicObject),new CloseCallBack(this,"recoredCallBackEvent")));
            }else if(Objects.equals(((Donothing) args.getSource()).getOperateKey(),"showcalculate")){
                // The field list covers every value getCalStepParams reads; a field dropped from
                // it would be missing from the step view's parameters.
                DynamicObject dynamicObject = serviceHelper.queryOne("personid,attitemid,versionid,sourceattitemids,owndate",
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                                ? WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                                : 0L);
                if(null == dynamicObject){
                    String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                            "wtc-wtdtd-formplugin");
                    this.getView().showTipNotification(message);
                    return;
                }
                this.getView().showForm(getCalStepFormParameter(getCalStepParams(dynamicObject)));
            }
        }
    }







    public static Map<String, Object> packageAttRecordHisParams(Long personid, Date owndate,
                                                                Long attitemid, String attitemtype){
        Map<String, Object> params =  new HashMap<String, Object>(16);
        params.put("personid",personid);
        // Owndate goes out as a yyyy-MM-dd string, not a Date, because
        // AttRecordHisEditPlugin.setFilter casts it to String and parses it with that same
        // pattern. A null owndate makes format throw.
        params.put("owndate",new SimpleDateFormat("yyyy-MM-dd").format(owndate));
        params.put("attitemid",attitemid);
        params.put("attitemtype",attitemtype);
        return params;
    }

    public static ListShowParameter getAttRecordHisShowParameter(Map<String, Object> params, CloseCallBack closeCallBack){
        ListShowParameter listShowParameter = new ListShowParameter();
        // Shows wtdtd_attrecordhis records in the generic bos_list form, as an 800 by 600 modal
        // with multi-select on.
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("wtdtd_attrecordhis");
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setCloseCallBack(closeCallBack);
        listShowParameter.setCustomParams(params);
        return listShowParameter;
    }

    public static FormShowParameter getCalStepFormParameter(Map<String, Object> params){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        // The step view opens read-only in a new main tab, with no size or caption set.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        return formShowParameter;
    }

    public static Map<String, Object> packageCalStepParams(Long personid, Long attitemid,
                                                           String versionid, Date owndate, List<String> parentIds){
        Map<String, Object> params =  new HashMap<String, Object>(16);
        params.put("parentIds",parentIds);
        params.put("personid",personid);
        params.put("attitemid",attitemid);
        // Here owndate stays a Date, unlike the string in packageAttRecordHisParams. The keys
        // match those in AttRecordHisEditPlugin.packageParams.
        params.put("owndate",owndate);
        params.put("versionid",versionid);
        return params;
    }
}
