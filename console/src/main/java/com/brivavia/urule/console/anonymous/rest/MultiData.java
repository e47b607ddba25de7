/*
 * Holds a list of arbitrary objects, set once by the constructor and returned unchanged by its
 * getter.
 */
package com.brivavia.urule.console.anonymous.rest;

import java.util.List;

public class MultiData {
    private List<Object> data;

    public MultiData(List<Object> data) {
        this.data = data;
    }

    public List<Object> getData() {
        return data;
    }
}
