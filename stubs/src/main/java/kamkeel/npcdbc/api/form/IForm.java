// Stand-in for NPCDBC: IForm, the script view of a custom form.
package kamkeel.npcdbc.api.form;

public interface IForm {
    int getID();

    String getName();
}
