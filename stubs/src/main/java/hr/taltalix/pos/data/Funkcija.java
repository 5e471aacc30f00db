// Stand-in for the POS host: a till function, registered under its code (sifra) for a GUI type ("FUNKCIJA" at the
// till, "POST" for the handhelds' remote API) and run with its arguments.
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;

import java.util.ResourceBundle;

public abstract class Funkcija<A extends FunctionArguments, B extends FunctionArgumentsBuilder<A, B>> {
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Funkcije");
    private final String naziv;
    private ParametriKaseService parametriKaseService;
    private String sifra;
    private String guiType;
    private A functionArguments;

    protected Funkcija(String naziv) {
        this.naziv = naziv;
    }

    protected Funkcija(String naziv, ParametriKaseService parametriKaseService) {
        this(naziv);
        this.parametriKaseService = parametriKaseService;
    }

    public abstract boolean isEnabled(RacuniController controller);

    public abstract void execute(RacuniController controller) throws UserException;

    protected abstract B createBuilderInstance();

    /**
     * The arguments of a menu button: its parameter, through the function's own builder.
     */
    public void setMenuParameter(String parameter) {
        functionArguments = createBuilderInstance().withMenuParameter(parameter).createArguments();
    }

    public A getFunctionArguments() {
        return functionArguments;
    }

    public void setFunctionArguments(A functionArguments) {
        this.functionArguments = functionArguments;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getGuiType() {
        return guiType;
    }

    public void setGuiType(String guiType) {
        this.guiType = guiType;
    }
}
