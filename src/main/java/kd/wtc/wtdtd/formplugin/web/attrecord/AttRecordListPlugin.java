/*
 * Lists attendance record details, where person and version come through the attmain reference
 * rather than from the row itself. It sorts the list, and for the no-op operations showhistory and
 * showcalculate it rereads the first selected row. Depending on the operation, it then opens
 * either the detail history list as a modal or the calculation step view in a new main tab. A row
 * that no longer exists produces a localized tip instead of a form. The static methods that pack
 * parameters and build show parameters mirror those in AttRecordEditPlugin, but differ in field
 * paths and in the history entity they open.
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
 * @Description: 考勤记录明细-查看界面插件
 */
public class AttRecordListPlugin extends AbstractListPlugin {
    /**
     * Static helper bound to wtdtd_attrecorddetail and shared by all instances; both operations
     * read through it.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Sorts by date, then by the person number reached through attmain, then item type and
        // item number.
        setFilterEvent.setOrderBy("owndate asc,attmain.personid.number asc,attitemtype asc,attitemid.number asc");
    }
    /**
     * The row must be loaded with attmain.personid, attitemid, owndate and attitemtype, as the
     * showhistory query does.
     */
    public static Map<String, Object> getAttRecordHisParams(DynamicObject dynamicObject) {
        Long personid = dynamicObject.getLong("attmain.personid.id");
        Long attitemid = dynamicObject.getLong("attitemid.id");
        Date owndate = dynamicObject.getDate("owndate");
        String attitemtype =  dynamicObject.getString("attitemtype");
        return packageAttRecordHisParams(personid, owndate, attitemid, attitemtype);
    }
    public static Map<String, Object> getCalStepParams(DynamicObject dynamicObject) {
        Long personid = dynamicObject.getLong("attmain.personid.id");
        Long attitemid = dynamicObject.getLong("attitemid.id");
        Date owndate = dynamicObject.getDate("owndate");
        // Version is read through the attmain reference, and the step view receives it under the
        // plain key versionid.
        String versionid = dynamicObject.getString("attmain.versionid");
        String sourceattitemids =  dynamicObject.getString("sourceattitemids");
        if(sourceattitemids == null){
            sourceattitemids = "";
        }
        // Splits the comma-separated source item ids and drops empty pieces, e.g. "7,8," gives
        // ["7", "8"]. A null value gives an empty list.
        List<String> parentIds = Arrays.stream(sourceattitemids.split(","))
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toList());
        return packageCalStepParams(personid, attitemid, versionid, owndate, parentIds);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Donothing){
            if(Objects.equals(((Donothing) args.getSource()).getOperateKey(),"showhistory")){
                // Loads only the fields getAttRecordHisParams reads, by the first selected row's
                // key, or 0L when nothing is selected.
                DynamicObject dynamicObject = serviceHelper.queryOne("attmain.personid,owndate,attitemtype,attitemid",
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                                ? WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                                : 0L);
                // A null result means the detail row no longer exists, so only a localized tip is
                // shown.
                if(null == dynamicObject){
                    String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3",
                            "wtc-wtdtd-formplugin");
                    this.getView().showTipNotification(message);
                    return;
                }
                // The detail history list is opened as a modal with a close callback that targets
                // this plugin under the key recoredCallBackEvent.
                this.getView().showForm(getAttRecordHisShowParameter(getAttRecordHisParams(dynamicObject),new CloseCallBack(this,"recoredCallBackEvent")));
            }else if(Objects.equals(((Donothing) args.getSource()).getOperateKey(),"showcalculate")){
                // The field list covers every path getCalStepParams reads, including
                // attmain.versionid.
                DynamicObject dynamicObject = serviceHelper.queryOne("attmain.personid,attitemid,attmain.versionid,sourceattitemids,owndate",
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
        // Owndate goes out as a yyyy-MM-dd string, the form that AttRecordHisEditPlugin.setFilter
        // parses. A null date makes format throw.
        params.put("owndate",new SimpleDateFormat("yyyy-MM-dd").format(owndate));
        params.put("attitemid",attitemid);
        params.put("attitemtype",attitemtype);
        return params;
    }

    public static ListShowParameter getAttRecordHisShowParameter(Map<String, Object> params, CloseCallBack closeCallBack){
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        // Shows wtdtd_attrecorddetailhis in the generic bos_list form as an 800 by 600 modal with
        // multi-select on.
        listShowParameter.setBillFormId("wtdtd_attrecorddetailhis");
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
        // Unlike AttRecordHisEditPlugin, this opens the step view in a new main tab with no
        // caption or size, and without first checking for stored step data.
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
        // Owndate stays a Date here, and the keys match those that packageAttRecordHisParams'
        // counterpart in AttRecordHisEditPlugin.packageParams uses.
        params.put("owndate",owndate);
        params.put("versionid",versionid);
        return params;
    }
}
