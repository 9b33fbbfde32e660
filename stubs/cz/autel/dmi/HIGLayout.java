/*
 * Stand-in for cz.autel.dmi.HIGLayout of the HIGLayout library (not served by any registry): a grid
 * layout of fixed and preferred sizes, with only the members this program calls. A width or height
 * above 0 is fixed in pixels; 0 (and every row or column beyond the given specs) takes the largest
 * preferred size of the components in it. Columns and rows are numbered from 1.
 */
package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class HIGLayout implements LayoutManager2 {
    private final int[] widths;
    private final int[] heights;
    private final Map<Component, HIGConstraints> constraints = new HashMap<Component, HIGConstraints>();

    public HIGLayout(int[] widths, int[] heights) {
        this.widths = widths.clone();
        this.heights = heights.clone();
    }

    public void addLayoutComponent(Component comp, Object c) {
        constraints.put(comp, (HIGConstraints) c);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private int[][] sizes(Container parent) {
        int columns = widths.length;
        int rows = heights.length;
        for (HIGConstraints c : constraints.values()) {
            columns = Math.max(columns, c.column);
            rows = Math.max(rows, c.row);
        }
        int[] w = new int[columns];
        int[] h = new int[rows];
        for (int i = 0; i < columns; i++) {
            w[i] = i < widths.length ? Math.max(widths[i], 0) : 0;
        }
        for (int i = 0; i < rows; i++) {
            h[i] = i < heights.length ? Math.max(heights[i], 0) : 0;
        }
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null || !comp.isVisible()) {
                continue;
            }
            Dimension d = comp.getPreferredSize();
            if (c.column - 1 >= widths.length || widths[c.column - 1] == 0) {
                w[c.column - 1] = Math.max(w[c.column - 1], d.width);
            }
            if (c.row - 1 >= heights.length || heights[c.row - 1] == 0) {
                h[c.row - 1] = Math.max(h[c.row - 1], d.height);
            }
        }
        return new int[][] { w, h };
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    public Dimension preferredLayoutSize(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        return new Dimension(sum(s[0]) + in.left + in.right, sum(s[1]) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null) {
                continue;
            }
            int x = in.left;
            for (int i = 0; i < c.column - 1; i++) {
                x += s[0][i];
            }
            int y = in.top;
            for (int i = 0; i < c.row - 1; i++) {
                y += s[1][i];
            }
            int cellW = s[0][c.column - 1];
            int cellH = s[1][c.row - 1];
            Dimension d = comp.getPreferredSize();
            int w = cellW;
            int h = cellH;
            boolean left = c.alignment.indexOf('l') >= 0;
            boolean right = c.alignment.indexOf('r') >= 0;
            boolean top = c.alignment.indexOf('t') >= 0;
            boolean bottom = c.alignment.indexOf('b') >= 0;
            if (left != right) {
                w = Math.min(d.width, cellW);
                x += right ? cellW - w : 0;
            }
            if (top != bottom) {
                h = Math.min(d.height, cellH);
                y += bottom ? cellH - h : 0;
            }
            comp.setBounds(x, y, w, h);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
