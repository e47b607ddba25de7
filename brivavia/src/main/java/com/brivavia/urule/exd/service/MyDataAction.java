/*
 * Defines one operation that takes string-keyed input values and returns an untyped result.
 */
package com.brivavia.urule.exd.service;

import java.util.Map;

public interface MyDataAction {


    /**
     * Callers must cast the returned Object to whatever type an implementation produces.
     */
    Object execute(Map<String, Object> inputMap);

}
