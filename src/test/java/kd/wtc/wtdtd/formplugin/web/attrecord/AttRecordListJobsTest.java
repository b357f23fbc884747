/*
 * Tests the list plug-ins of four attendance forms through ListFormExample, against a store
 * reloaded from example/attrecords.json before each test. Each test opens a list with a bare
 * ListShowParameter, runs an operation or clicks a link on one row id, and checks the tips and
 * show parameters that the view recorded. A history list that an operation shows is reopened with
 * openShownList so that its rows can be checked too. A view keeps every tip and shown form for as
 * long as it lives, so a test opens a fresh list before each separate check.
 */
package kd.wtc.wtdtd.formplugin.web.attrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtdtd.example.ListFormExample;

/** Drives the list forms' jobs through the example, on the example's data file. */
class AttRecordListJobsTest {
    /**
     * Compared for exact equality with the tips; the ResManager stub returns the text unchanged
     * when no arguments are given, so the plug-in's message must match these literals character
     * for character.
     */
    private static final String GONE = "数据已不存在，请刷新页面。";
    private static final String NO_STEPS = "核算任务未存储核算步骤。";

    /**
     * Reloading before each test keeps one test's store changes from reaching the next; the path
     * is resolved against the working directory.
     */
    @BeforeEach
    void loadStore() throws Exception {
        HRBaseServiceHelper.load(Path.of("example/attrecords.json"));
    }

    /**
     * The bare parameter has no bill form id and no custom params, so a plug-in that filters on
     * those params sees none, unlike a list reached through openShownList.
     */
    private static ListFormExample open(String formId) throws ReflectiveOperationException {
        return ListFormExample.open(formId, new ListShowParameter());
    }

    /**
     * Keeps the order that the provider's sort gave, so an equality check on this list checks the
     * ordering too.
     */
    private static List<Object> ids(ListFormExample list) {
        return list.getRows().stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }

    /**
     * Tips are checked first so that a plug-in that refused with a tip fails here with its
     * message, not with a bare count mismatch.
     */
    private static FormShowParameter onlyForm(IFormView view) {
        assertEquals(List.of(), view.getTips());
        assertEquals(1, view.getShownForms().size());
        return view.getShownForms().get(0);
    }

    /**
     * Needs the plug-in to have set an inline style; without one, getInlineStyleCss is null and
     * this throws a NullPointerException.
     */
    private static String size(FormShowParameter form) {
        return form.getOpenStyle().getInlineStyleCss().getWidth() + "x" + form.getOpenStyle().getInlineStyleCss().getHeight();
    }

    private static ListShowParameter assertHistoryList(FormShowParameter shown, String billFormId) {
        // Throws ClassCastException if the plug-in showed a parameter that is not a list.
        ListShowParameter form = (ListShowParameter) shown;
        assertEquals("bos_list", form.getFormId());
        assertEquals(billFormId, form.getBillFormId());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals("800x600", size(form));
        assertTrue(form.isMultiSelect());
        // In this map the date is the string "2026-12-01", while the step form's params carry a
        // Date; Map.of also rejects null values, so every key must be present.
        assertEquals(Map.of("personid", 1001L, "owndate", "2026-12-01", "attitemid", 501L, "attitemtype", "1"), form.getCustomParams());
        return form;
    }

    private static void assertCalStepParams(FormShowParameter form, String versionId, List<String> parentIds) {
        assertEquals("wtte_viewcalculatestep", form.getFormId());
        assertEquals(OperationStatus.VIEW, form.getStatus());
        // The expected owndate is parsed with the same pattern, and Date equality needs the same
        // instant, so a time part on the plug-in's side would fail this check.
        assertEquals(Map.of("personid", 1001L, "attitemid", 501L, "owndate", WTCDateUtils.str2Date("2026-12-01", "yyyy-MM-dd"),
                "versionid", versionId, "parentIds", parentIds), form.getCustomParams());
    }

    /**
     * Used for the history lists, which show the steps modally at 1400x800 with a caption; the
     * main lists open them in a new tab instead.
     */
    private static void assertCaptionedModal(FormShowParameter form) {
        assertCalStepParams(form, "V2", List.of("12", "34"));
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals("1400x800", size(form));
        assertEquals("核算步骤-张三", form.getCaption());
    }

    /**
     * Relies on id 99 naming no row of the list, and on the plug-in showing no form after giving
     * the tip.
     */
    private static void assertGoneTip(ListFormExample list, String operationKey) {
        list.operate(operationKey, 99L);
        assertEquals(List.of(GONE), list.getView().getTips());
        assertEquals(List.of(), list.getView().getShownForms());
    }

    private static void assertOpensReadOnly(FormShowParameter form, String formId, Object pk) {
        assertEquals(formId, form.getFormId());
        assertEquals(OperationStatus.VIEW, form.getStatus());
        // Object equality, so the stored pk must be a Long; the same number boxed as Integer would
        // not be equal.
        assertEquals(pk, ((BillShowParameter) form).getPkId());
    }

    @Test
    void attRecordListIsOrderedByDatePersonNumberItemTypeAndItemNumber() throws Exception {
        // The expected order follows from the plug-in's orderBy run through ListDataProvider's
        // comparator: keys in turn, nulls first, and desc reversing one key.
        assertEquals(List.of(15L, 12L, 14L, 13L, 11L), ids(open("wtdtd_attrecord")));
    }

    @Test
    void attRecordShowHistoryListsThatRowsHistoryNewestFirstOrTipsWhenRowIsGone() throws Exception {
        ListFormExample list = open("wtdtd_attrecord");
        list.operate("showhistory", 14L);
        ListShowParameter form = assertHistoryList(onlyForm(list.getView()), "wtdtd_attrecordhis");
        // openShownList reuses the shown parameter, so the history plug-in filters on the custom
        // params asserted above.
        assertEquals(List.of(102L, 101L), ids(ListFormExample.openShownList(form).get()));

        assertGoneTip(open("wtdtd_attrecord"), "showhistory");
    }

    @Test
    void attRecordShowCalculateOpensStepsInNewTabOrTipsWhenRowIsGone() throws Exception {
        ListFormExample list = open("wtdtd_attrecord");
        list.operate("showcalculate", 14L);
        FormShowParameter form = onlyForm(list.getView());
        assertCalStepParams(form, "V2", List.of("12", "34"));
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());

        // A fresh list is needed because onlyForm would also count the form shown by the previous
        // operation.
        list = open("wtdtd_attrecord");
        list.operate("showcalculate", 12L);
        // Row 12 is expected to yield an empty parentIds list, not a missing key; get would give
        // null for a missing key.
        assertEquals(List.of(), onlyForm(list.getView()).getCustomParams().get("parentIds"));

        assertGoneTip(open("wtdtd_attrecord"), "showcalculate");
    }

    @Test
    void attRecordHisOpensUnfilteredAndLinksOpenShiftAndItemReadOnly() throws Exception {
        ListFormExample list = open("wtdtd_attrecordhis");
        // Opened bare, the record history shows all four rows in id order.
        assertEquals(List.of(101L, 102L, 103L, 104L), ids(list));
        assertTrue(list.clickLink("shiftid_name", 104L).isCancel());
        assertTrue(list.clickLink("attitemid_name", 104L).isCancel());
        // Each click records one form, in click order, so index 0 is the shift and index 1 is the
        // item.
        assertEquals(2, list.getView().getShownForms().size());
        assertOpensReadOnly(list.getView().getShownForms().get(0), "wtbd_shift", 802L);
        assertOpensReadOnly(list.getView().getShownForms().get(1), "wtbd_attitem", 501L);
    }

    @Test
    void attRecordHisShowCalculateNeedsStoredStepsAndTheRow() throws Exception {
        ListFormExample list = open("wtdtd_attrecordhis");
        list.operate("showcalculate", 102L);
        assertCaptionedModal(onlyForm(list.getView()));

        // Again reopened, so that the form from row 102 does not make onlyForm see two forms.
        list = open("wtdtd_attrecordhis");
        list.operate("showcalculate", 103L);
        assertEquals(List.of(), onlyForm(list.getView()).getCustomParams().get("parentIds"));
        assertGoneTip(open("wtdtd_attrecordhis"), "showcalculate");

        list = open("wtdtd_attrecordhis");
        list.operate("showcalculate", 104L);
        // Row 104 exists but has no stored steps, so the tip is the one about steps, not the one
        // about a missing row.
        assertEquals(List.of(NO_STEPS), list.getView().getTips());
        assertEquals(List.of(), list.getView().getShownForms());
    }

    @Test
    void attRecordDetailListIsOrderedThroughAttMain() throws Exception {
        assertEquals(List.of(22L, 21L, 24L, 23L), ids(open("wtdtd_attrecorddetail")));
    }

    @Test
    void attRecordDetailShowHistoryListsDetailsOfThatPersonsHeadersFilledFromTheirAttendanceFileOrTips() throws Exception {
        ListFormExample list = open("wtdtd_attrecorddetail");
        list.operate("showhistory", 21L);
        ListShowParameter form = assertHistoryList(onlyForm(list.getView()), "wtdtd_attrecorddetailhis");
        ListFormExample history = ListFormExample.openShownList(form).get();
        assertEquals(List.of(402L, 401L), ids(history));
        // Arrays.asList because one expected value is null, which List.of rejects.
        assertEquals(Arrays.asList("华南考勤", "正式员工", "测试部", "直属", "深圳", null), fileValues(history.getRows().get(0)));
        assertEquals(List.of("华南考勤", "正式员工", "研发部", "直属", "深圳", "南山园区"), fileValues(history.getRows().get(1)));

        // Unlike the record history, the detail history opened without params shows no rows.
        assertEquals(List.of(), ids(open("wtdtd_attrecorddetailhis")));
        assertGoneTip(open("wtdtd_attrecorddetail"), "showhistory");
    }

    private static List<Object> fileValues(DynamicObject row) {
        return Arrays.asList(row.get("managingscope"), row.get("empgroup"), row.get("dependency"),
                row.get("dependencytype"), row.get("agreedworkplace"), row.get("workplace"));
    }

    @Test
    void attRecordDetailShowCalculateTakesPersonAndVersionThroughAttMainOrTips() throws Exception {
        ListFormExample list = open("wtdtd_attrecorddetail");
        list.operate("showcalculate", 21L);
        FormShowParameter form = onlyForm(list.getView());
        assertCalStepParams(form, "V2", List.of("12", "34"));
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertGoneTip(open("wtdtd_attrecorddetail"), "showcalculate");
    }

    @Test
    void attRecordDetailHisLinksOpenShiftThroughAttMainOrTipWhenRowIsGone() throws Exception {
        ListFormExample list = open("wtdtd_attrecorddetailhis");
        list.clickLink("shiftid_name", 402L);
        list.clickLink("attitemid_name", 402L);
        List<FormShowParameter> forms = list.getView().getShownForms();
        assertOpensReadOnly(forms.get(0), "wtbd_shift", 802L);
        assertOpensReadOnly(forms.get(1), "wtbd_attitem", 501L);
        // Only the detail history's links are checked for this param.
        assertEquals(Map.of("checkRightAppId", "wtp"), forms.get(0).getCustomParams());
        assertEquals(Map.of("checkRightAppId", "wtp"), forms.get(1).getCustomParams());

        list = open("wtdtd_attrecorddetailhis");
        list.clickLink("shiftid_name", 999L);
        list.clickLink("attitemid_name", 999L);
        // Each click adds its own tip to the same view, so two clicks give two tips.
        assertEquals(List.of(GONE, GONE), list.getView().getTips());
        assertEquals(List.of(), list.getView().getShownForms());
    }

    @Test
    void attRecordDetailHisShowCalculateCancelsWhenRowIsGoneOrNoStepsAreStored() throws Exception {
        ListFormExample list = open("wtdtd_attrecorddetailhis");
        // An operation that shows the form is expected not to be cancelled.
        assertEquals(false, list.operate("showcalculate", 402L).isCancel());
        assertCaptionedModal(onlyForm(list.getView()));

        list = open("wtdtd_attrecorddetailhis");
        list.operate("showcalculate", 403L);
        assertEquals(List.of(), onlyForm(list.getView()).getCustomParams().get("parentIds"));

        list = open("wtdtd_attrecorddetailhis");
        assertTrue(list.operate("showcalculate", 401L).isCancel());
        assertTrue(list.operate("showcalculate", 999L).isCancel());
        // Both refusals go to one view, so the tips appear in call order.
        assertEquals(List.of(NO_STEPS, GONE), list.getView().getTips());
        assertEquals(List.of(), list.getView().getShownForms());
    }
}
