// Stand-in for the POS host: each waiter's order print mode on each till.
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;

import java.util.HashMap;
import java.util.Map;

public class PrintNarudzbaController {
    private final Map<String, Integer> printModes = new HashMap<>();

    public int getPrintMode(Kasa kasa, Long konobarId) {
        return printModes.getOrDefault(kasa.getId() + "/" + konobarId, 0);
    }

    public void setPrintMode(Kasa kasa, Long konobarId, int printMode) {
        printModes.put(kasa.getId() + "/" + konobarId, printMode);
    }
}
