// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

/** The one view of a form: holds the parameter it was opened with, records the forms it showed and its tips. */
public class IFormView {
    private final FormShowParameter formShowParameter;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();

    public IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }
}
