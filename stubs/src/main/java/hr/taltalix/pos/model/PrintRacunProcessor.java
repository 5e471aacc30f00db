// Stand-in for the POS host: prints a storno bill.
package hr.taltalix.pos.model;

public class PrintRacunProcessor extends PrintanjeRacunaProcessor {
}
