/*
 * Returns two category entities, with codes a1 and a2, and ignores the input map. Each call builds
 * a new list.
 */
package com.brivavia.urule.exd.service.action;

import com.brivavia.urule.exd.service.MyDataAction;
import com.brivavia.urule.model.GeneralEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service(GetShoppingDataAction.BEAN_ID)
public class GetShoppingDataAction implements MyDataAction {
    public static final String BEAN_ID="getShoppingDataAction";
    @Override
    public List<GeneralEntity> execute(Map<String, Object> inparam) {
        List<GeneralEntity> list = new ArrayList<>();

        GeneralEntity generalEntity = new GeneralEntity("com.dem.category");
        generalEntity.put("code", "a1");
        generalEntity.put("name", "食物");
        list.add(generalEntity);

        // A fresh entity is needed here: reusing the first one would put the same object in the
        // list twice, and the a2 values would overwrite a1.
        generalEntity = new GeneralEntity("com.dem.category");
        generalEntity.put("code", "a2");
        generalEntity.put("name", "药品");
        list.add(generalEntity);

        return list;
    }
}
