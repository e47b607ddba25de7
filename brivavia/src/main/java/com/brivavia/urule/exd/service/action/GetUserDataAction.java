/*
 * Returns one fixed user entity, code stu-1, and ignores the input map.
 */
package com.brivavia.urule.exd.service.action;

import com.brivavia.urule.exd.service.MyDataAction;
import com.brivavia.urule.model.GeneralEntity;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service(GetUserDataAction.BEAN_ID)
public class GetUserDataAction implements MyDataAction {
    public static final String BEAN_ID = "getUserDataAction";

    /**
     * The narrower GeneralEntity return type is a covariant override of the Object-returning
     * contract, so direct callers need no cast.
     */
    @Override
    public GeneralEntity execute(Map<String, Object> inparam) {
        GeneralEntity user = new GeneralEntity("com.demo.user");
        user.put("code", "stu-1");
        user.put("name", "关云长");
        return user;
    }
}
