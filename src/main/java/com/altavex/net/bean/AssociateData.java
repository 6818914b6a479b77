/*
 * Pairs a page of AssociatedApprove rows with has_next_page; unlike ApproveItemList, this wrapper
 * is not Serializable, although its rows are.
 */
package com.altavex.net.bean;

import java.util.List;

/** A page of the related-approvals list. */
public class AssociateData {
    private List<AssociatedApprove> list;
    private int has_next_page;

    public List<AssociatedApprove> getList() {
        return list;
    }

    public void setList(List<AssociatedApprove> list) {
        this.list = list;
    }

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }
}
