/*
 * Stand-in for cz.autel.dmi.HIGConstraints of the HIGLayout library (not served by any registry):
 * only the members this program calls. rc(row, column[, alignment]) places a component in a cell;
 * the alignment letters l, r, t, b pin it to a side, otherwise it fills the cell that way.
 */
package cz.autel.dmi;

public class HIGConstraints {
    int row;
    int column;
    String alignment = "";

    public HIGConstraints rc(int row, int column) {
        return rc(row, column, "");
    }

    public HIGConstraints rc(int row, int column, String alignment) {
        HIGConstraints c = new HIGConstraints();
        c.row = row;
        c.column = column;
        c.alignment = alignment == null ? "" : alignment;
        return c;
    }
}
