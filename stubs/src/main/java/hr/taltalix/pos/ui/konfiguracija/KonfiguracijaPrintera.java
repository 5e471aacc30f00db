// Stand-in for the POS host: the printer settings screen; its preferences name the printers used for bills.
package hr.taltalix.pos.ui.konfiguracija;

public class KonfiguracijaPrintera {
}
