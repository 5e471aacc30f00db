// Stand-in for the POS host: a processor that works for a till and a waiter.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;

public interface KasaKonobarProcessor extends Processor {
    void setKasa(Kasa kasa);

    void setKonobar(Konobar konobar);
}
