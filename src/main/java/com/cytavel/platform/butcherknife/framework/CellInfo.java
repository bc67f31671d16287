package com.cytavel.platform.butcherknife.framework;

/** A card cell registered into a page: the cell class and its position among the page's cells. */
public class CellInfo {
    public final Class<?> cellClass;
    public String index;

    public CellInfo(Class<?> cellClass) {
        this.cellClass = cellClass;
    }
}
