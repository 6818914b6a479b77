package com.altavex.net.bean;

import java.io.Serializable;

/** One cell of a free-form table image: the column name and this row's value. */
public class TableModel implements Serializable {
    private String element_name;
    private String element_data;

    public String getElement_name() {
        return element_name;
    }

    public String getElement_data() {
        return element_data;
    }
}
