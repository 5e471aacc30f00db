// Stand-in for the POS host: how a discount is given.
package hr.taltalix.pos.data;

public enum PopustTip {
    POSTOTAK, IZNOS
}
