package com.altavex.net.bean;

import java.util.List;

/** One row of a free-form table image. */
public class TableModelList {
    private List<TableModel> elements_list;

    public List<TableModel> getElements_list() {
        return elements_list;
    }
}
