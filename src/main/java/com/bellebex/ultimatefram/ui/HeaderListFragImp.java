/*
 * Adds to the list contract a bulk insert that also takes section headers keyed by Integer.
 */
package com.bellebex.ultimatefram.ui;

import java.util.List;
import java.util.Map;

/**
 * TODO Android 列表基类的接口
 */
public interface HeaderListFragImp<Data>
        extends ListFragImp<Data> {
    void insertAllData(List<Data> datum, Map<Integer, Data> headerMap, boolean isRefresh);
}
