// Stand-in for the POS host: the licences a till may hold.
package hr.taltalix.licences;

public enum LicenceType {
    GARTNER
}
