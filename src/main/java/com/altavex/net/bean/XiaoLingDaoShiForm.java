package com.altavex.net.bean;

import java.util.ArrayList;
import java.util.List;

/** The journeys of a business-trip request. */
public class XiaoLingDaoShiForm {
    private List<XiaoLingDaoBean> xldList = new ArrayList<XiaoLingDaoBean>();

    public List<XiaoLingDaoBean> getXldList() {
        return xldList;
    }
}
