// Stand-in for the POS host: the codes of the functions the handhelds run.
package hr.taltalix.pos.remote.funkcije;

public enum RemoteFunkcijaSifra {
    NAPLATA, PROMJENA_SREDSTVA_NAPLATE, FLEXI_PANSION
}
