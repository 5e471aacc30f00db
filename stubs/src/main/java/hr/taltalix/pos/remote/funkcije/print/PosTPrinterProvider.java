// Stand-in for the POS host: the handhelds' printers.
package hr.taltalix.pos.remote.funkcije.print;

public class PosTPrinterProvider {
}
