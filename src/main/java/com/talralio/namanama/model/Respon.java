/*
 * Gson fills the single list, and JSON without a data key leaves getData returning null.
 */
package com.talralio.namanama.model;

import java.util.List;

/**
 * Gson target of {"data": [...]}, the stored names array wrapped by MainActivity.loadData.
 */
public class Respon {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}
