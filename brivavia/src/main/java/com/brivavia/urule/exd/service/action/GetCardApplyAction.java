/*
 * Builds a fixed applicant profile and returns it on every call, ignoring the input map, so any
 * rule fed by this action always sees the same values.
 */
package com.brivavia.urule.exd.service.action;

import com.brivavia.urule.exd.service.MyDataAction;
import com.brivavia.urule.model.GeneralEntity;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Registered under BEAN_ID so the action can be looked up by that bean name.
 */
@Service(GetCardApplyAction.BEAN_ID)
public class GetCardApplyAction implements MyDataAction {
    public static final String BEAN_ID="getCardApplyAction";

    @Override
    public Object execute(Map<String, Object> inparam) {
        // Every field below is stored as a String, even numeric ones such as age "30" or "10000",
        // so a reader that compares numbers must parse them first.
        GeneralEntity generalEntity = new GeneralEntity("com.brivavia.demo.card.PersonInfo");
        generalEntity.put("name", "张三");
        generalEntity.put("gender", "male");
        generalEntity.put("age", "30");
        generalEntity.put("educa", "本科");
        generalEntity.put("marStatus", "1");
        generalEntity.put("yrInComp", "10");
        generalEntity.put("last6MAvgUtlOpenCC", "2");
        generalEntity.put("maxDelq12MTotal", "1");
        generalEntity.put("hjgsd", "本地户籍");
        generalEntity.put("zfqk", "自置");
        generalEntity.put("csbhygznx", "10");
        generalEntity.put("shrqk", "10000");
        generalEntity.put("certNum", "000000199001010000");

        return generalEntity;
    }
}
