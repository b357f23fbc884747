package kd.wtc.wtdtd.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Plays the platform's part for the list forms: loads a data file into the store, opens a list
 * form with the plug-in that listplugins.properties names, and runs an operation or a link click
 * on a row, printing what the view received.
 * <pre>
 *   &lt;data.json&gt; &lt;list form id&gt;                           open the list, print its rows
 *   &lt;data.json&gt; &lt;list form id&gt; op &lt;operation key&gt; &lt;id&gt;   then run the operation on row &lt;id&gt;
 *   &lt;data.json&gt; &lt;list form id&gt; link &lt;field&gt; &lt;id&gt;         then click the link on row &lt;id&gt;
 * </pre>
 */
public class ListFormExample {
    /**
     * Read once, when the class is first used. A read failure surfaces as UncheckedIOException and
     * fails class initialisation, so no list can be opened after it.
     */
    private static final Properties PLUGINS = registration();
    private static final int PAGE_SIZE = 100;

    private final AbstractListPlugin plugin;
    private final IFormView view;
    private final DynamicObjectCollection rows;

    private ListFormExample(AbstractListPlugin plugin, IFormView view, DynamicObjectCollection rows) {
        this.plugin = plugin;
        this.view = view;
        this.rows = rows;
    }

    private static Properties registration() {
        try (InputStream in = ListFormExample.class.getResourceAsStream("/listplugins.properties")) {
            Properties plugins = new Properties();
            plugins.load(in);
            return plugins;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Opens a list form as the platform does: its plug-in gets a view holding the show parameter,
     * may hand in its own data provider and sets the filters and order; the first page is loaded.
     */
    public static ListFormExample open(String formId, FormShowParameter parameter) throws ReflectiveOperationException {
        // The form id must be a key of listplugins.properties, and its value must name a plug-in
        // class with an accessible no-argument constructor.
        AbstractListPlugin plugin = (AbstractListPlugin) Class.forName(PLUGINS.getProperty(formId))
                .getDeclaredConstructor().newInstance();
        IFormView view = new IFormView(parameter);
        // Set before any event is fired, so the handlers already see the view and the show
        // parameter with its custom params.
        plugin.setView(view);
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        plugin.beforeCreateListDataProvider(providerArgs);
        SetFilterEvent filterEvent = new SetFilterEvent();
        plugin.setFilter(filterEvent);
        // Taken only after beforeCreateListDataProvider, so a provider the plug-in handed in
        // replaces the default one.
        ListDataProvider provider = providerArgs.getListDataProvider();
        // Entity, filters and order are always set from here and from the filter event, whatever
        // provider the plug-in chose.
        provider.setEntityId(formId);
        provider.setQFilters(filterEvent.getCustomQFilters());
        provider.setOrderBy(filterEvent.getOrderBy());
        // Only the first PAGE_SIZE rows are loaded; a row past the hundredth is never shown or
        // printed.
        return new ListFormExample(plugin, view, provider.getData(0, PAGE_SIZE));
    }

    /** Opens a shown form that is a list of a registered form, with the custom params it was given. */
    public static Optional<ListFormExample> openShownList(FormShowParameter shown) throws ReflectiveOperationException {
        // Any other shown form, or a list whose bill form has no registered plug-in, gives empty
        // rather than failing.
        if (shown instanceof ListShowParameter && PLUGINS.containsKey(((ListShowParameter) shown).getBillFormId())) {
            // The shown parameter itself becomes the new view's parameter, so that plug-in reads
            // the custom params the first one set.
            return Optional.of(open(((ListShowParameter) shown).getBillFormId(), shown));
        }
        return Optional.empty();
    }

    public BeforeDoOperationEventArgs operate(String operateKey, Long pk) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        // The plug-in always sees exactly one selected row, carrying only its primary key.
        selected.add(new ListSelectedRow(pk));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new Donothing(operateKey), selected);
        plugin.beforeDoOperation(args);
        // Returned so the caller can read isCancel; tips and shown forms land on the view instead.
        return args;
    }

    public HyperLinkClickArgs clickLink(String fieldName, Long pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(fieldName, new BillListHyperLinkClickEvent(new ListSelectedRow(pk)));
        plugin.billListHyperLinkClick(args);
        return args;
    }

    public IFormView getView() {
        return view;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    private void printRows() {
        for (DynamicObject row : rows) {
            System.out.println("row: " + row.getDataEntityType().getProperties().stream()
                    .map(p -> p.getName() + "=" + text(row.get(p.getName())))
                    .collect(Collectors.joining(", ")));
        }
    }

    private static String describe(FormShowParameter shown) {
        // TreeMap sorts the params by key, so the printed line does not depend on hash order.
        Map<String, String> params = new TreeMap<>();
        shown.getCustomParams().forEach((key, value) -> params.put(key, text(value)));
        // Null when the shown form set no inline style, printed as "size null".
        StyleCss size = shown.getOpenStyle().getInlineStyleCss();
        return "form: " + shown.getFormId()
                + ", bill " + (shown instanceof ListShowParameter ? ((ListShowParameter) shown).getBillFormId() : null)
                + ", show " + shown.getOpenStyle().getShowType()
                + ", status " + shown.getStatus()
                + ", caption " + shown.getCaption()
                + ", pk " + (shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId() : null)
                + ", params " + params
                + ", size " + (size == null ? null : size.getWidth() + "x" + size.getHeight());
    }

    /** A date as yyyy-MM-dd, a reference by its id. */
    private static String text(Object value) {
        if (value instanceof Date) {
            // Formatted in the JVM's default time zone; a new formatter each call, as
            // SimpleDateFormat keeps state.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        // A null value prints as "null".
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    public static void main(String[] args) throws Exception {
        // The store must be loaded before open, because the first page is queried straight away.
        HRBaseServiceHelper.load(Path.of(args[0]));
        ListFormExample list = open(args[1], new ListShowParameter());
        list.printRows();
        // With fewer than five arguments only the rows are printed. Any third argument other than
        // "op" is taken as a link click.
        if (args.length < 5) {
            return;
        }
        Long pk = Long.valueOf(args[4]);
        boolean cancelled = "op".equals(args[2]) ? list.operate(args[3], pk).isCancel() : list.clickLink(args[3], pk).isCancel();
        list.view.getTips().forEach(tip -> System.out.println("tip: " + tip));
        System.out.println("cancelled: " + cancelled);
        for (FormShowParameter shown : list.view.getShownForms()) {
            System.out.println(describe(shown));
            // A shown list gets its own plug-in and view; forms that it shows in turn are not
            // followed.
            Optional<ListFormExample> shownList = openShownList(shown);
            if (shownList.isPresent()) {
                shownList.get().printRows();
            }
        }
    }
}
