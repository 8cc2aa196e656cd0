/*
 * Carries a list of Serializable models together with paging numbers; the wrapper itself is not
 * Serializable.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;
import java.util.List;

public class ModelWrapper {
    public List<Serializable> models;// 内容
    public int pageIndex;
    public int pageCount;// 总页数
    public int pageSize;
    public boolean hasPage;
}
