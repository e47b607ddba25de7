/*
 * Serves a cross-origin call endpoint that runs the rule package tied to a REST definition, using
 * only values from the request body. Each restInput entry is resolved in one of two ways. An entry
 * whose uuid matches a package category becomes a GeneralEntity fact. Any other entry becomes an
 * engine parameter, converted into entities when the first 参数 category declares it as an Object or
 * a List of a known category. The facts are inserted into a new session. The rules fire, or the
 * package's first flow starts, with the parameters. The response carries the declared restOutput
 * values plus the execution duration.
 */
package com.brivavia.urule.exd.controller;

import com.alibaba.fastjson2.JSONArray;
import com.brivavia.urule.Utils;
import com.brivavia.urule.exception.RuleException;
import com.brivavia.urule.exd.model.RestPak;
import com.brivavia.urule.exd.model.RestParam;
import com.brivavia.urule.exd.service.RuleJdbcService;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.model.GeneralEntity;
import com.brivavia.urule.model.flow.FlowDefinition;
import com.brivavia.urule.model.library.Datatype;
import com.brivavia.urule.model.library.variable.Variable;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.runtime.KnowledgePackage;
import com.brivavia.urule.runtime.KnowledgeSession;
import com.brivavia.urule.runtime.KnowledgeSessionFactory;
import com.brivavia.urule.runtime.response.FlowExecutionResponse;
import com.brivavia.urule.runtime.response.RuleExecutionResponse;
import com.brivavia.urule.runtime.service.KnowledgeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/exd/api")
public class RuleRestController {



    private static final Logger logger = LoggerFactory.getLogger(RuleRestController.class);

    @Autowired
    private RuleJdbcService ruleJdbcService;


    /**
     * None of the values here come from data bindings. Conversion failures return an error Result
     * naming the offending RestParam.
     */
    @CrossOrigin
    @PostMapping("/call/{restId}")
    public Result execute(@PathVariable String restId, @RequestBody Map<String, Object> inParam) throws Exception {
        System.out.println("---------------fireRules Start-----------------");

        // The null body is replaced before any lookup, so the code below never calls get on null.
        if (inParam == null) {
            inParam = new HashMap<>();
        }
        logger.info("step1：打印消费方请求数据，restId={},inParam={}", restId, inParam);
        RestPak restPak = ruleJdbcService.getRestPak(restId);
        if (restPak == null) {
            return Result.error("未查询到规则接口定义信息！");
        }
        String packageCode = restPak.getCode(); //接口关联的知识包
        logger.info("step2：开始组装知识包【{}】的决策参数和变量", packageCode);
        // Each entry pairs a body key (name) with an optional category uuid, and this list drives
        // the whole fact-building loop.
        List<RestParam> inputVarList = JSONArray.parseArray(restPak.getRestInput(), RestParam.class);

        KnowledgeService knowledgeService = (KnowledgeService) Utils.getApplicationContext().getBean("urule.knowledgeService");
        KnowledgePackage knowledgePackage = knowledgeService.getKnowledge(packageCode);
        // This check comes first because every later step reads from the package.
        if (knowledgePackage == null) {
            return Result.error("未查询到关联的知识包信息，请检查配置！");
        }
        List<VariableCategory> variableCategoryList = knowledgePackage.getVariableCategories();
        // Also used to resolve the category behind an Object variable's dataType and a List
        // variable's childTypeUuid. The first category wins when uuids repeat.
        Map<String, VariableCategory> varMap = variableCategoryList.stream().collect(Collectors.toMap(VariableCategory::getUuid, Function.identity(), (key1, key2) -> key1));
        // Only the first category named 参数 serves as the parameter library, indexed by variable
        // name with the first variable winning on duplicates.
        List<VariableCategory> paramVarList = variableCategoryList.stream().filter(category -> category.getName().equals("参数")).collect(Collectors.toList());
        Map<String, Variable> varParamMap = new HashMap<>();
        if (paramVarList.size() > 0) {
            VariableCategory vc = paramVarList.get(0);
            varParamMap = vc.getVariables().stream().collect(Collectors.toMap(Variable::getName, Function.identity(), (key1, key2) -> key1));
        }
        // Collects everything that is not a category fact and becomes the engine's parameter map.
        Map<String, Object> parameters = new HashMap<>();
        //第三步：知识包的参数和变量组装完成，开始请求决策引擎
        //1、先组装变量
        Map<VariableCategory, Object> facts = new HashMap<>();
        Map<String, List<Map<String, Object>>> childFacts = new HashMap<>();
        for (RestParam restParam : inputVarList) {
            String uuid = restParam.getUuid();
            String pName = restParam.getName();
            // Null when the body lacks the key. In that case a parameter is stored as null, and a
            // fact stays empty.
            Object value = inParam.get(pName);
            VariableCategory vc = varMap.get(uuid);
            // With no category for this uuid, the entry is a parameter. If the 参数 library has no
            // variable of that name, the raw body value is stored as is; for example, {"score":
            // 80} gives score=80.
            if (vc == null) {
                Variable var = varParamMap.get(pName);
                if (var == null) {
                    parameters.put(pName, value);//参数就是一级简单属性
                } else {
                    logger.info("参数库值类型=[{},{}]", var.getName(), value);
                    Datatype childType = var.getType();
                    // An Object variable whose dataType names a known category becomes a
                    // GeneralEntity of that category's class. An unknown category or a null value
                    // passes the raw value through instead.
                    if (childType == Datatype.Object) {
                        String dataTypeUUid = var.getDataType();
                        VariableCategory childVariableCategory = varMap.get(dataTypeUUid);
                        if (childVariableCategory != null && value != null) {
                            String clazz = childVariableCategory.getClazz();
                            Object entity = new GeneralEntity(clazz);
                            try {
                                buildVariableCategoryValue(pName, value, childVariableCategory, entity);
                                parameters.put(pName, entity);
                            } catch (Exception e) {
                                return Result.error("输入的参数" + restParam + "类型转换失败！");
                            }
                        } else {
                            parameters.put(pName, value);
                        }
                    } else if (childType == Datatype.List) {
                        String childTypeUuid = var.getChildTypeUuid();
                        VariableCategory childVariableCategory = varMap.get(childTypeUuid);
                        if (childVariableCategory != null && value instanceof List) {
                            List<GeneralEntity> newChildList = new ArrayList<>();
                            List<Map> childValList = (List) value;
                            String clazz = childVariableCategory.getClazz();
                            for (Object childData : childValList) {
                                GeneralEntity entity = new GeneralEntity(clazz);
                                try {
                                    buildVariableCategoryValue(pName, childData, childVariableCategory, entity);
                                    newChildList.add(entity);
                                } catch (Exception e) {
                                    return Result.error("输入的参数" + restParam + "类型转换失败！");

                                }
                            }
                            parameters.put(pName, newChildList);
                        } else {
                            parameters.put(pName, value);
                        }
                    } else {
                        parameters.put(pName, value);
                    }
                }
            } else {
                // A matched category is always inserted as a fact. It is left empty when the body
                // has no value for it.
                String clazz = vc.getClazz();
                Object entity = new GeneralEntity(clazz);
                if (value != null) {
                    try {
                        buildVariableCategoryValue(pName, value, vc, entity);
                    } catch (Exception e) {
                        return Result.error("输入的参数" + restParam + "类型转换失败！");
                    }
                }
                // facts is keyed by category, so two restInput entries with the same uuid leave
                // only the later entity.
                facts.put(vc, entity);
                logger.info("step3-2：输入的facts元信息=[{},{}，{}]，决策数据={}", pName, vc.getName(), vc.getClazz(), entity);
            }
        }

        KnowledgeSession session = KnowledgeSessionFactory.newKnowledgeSession(knowledgePackage);
        if (facts.size() > 0) {
            Iterator<Object> it = facts.values().iterator();
            while (it.hasNext()) {
                session.insert(it.next());
            }
            logger.info("step4-1：已将变量插入到session中......");
        }
        // Having any flow decides the mode. With none, the rules fire with the parameters;
        // otherwise the flow chosen by getFlowKey starts with the same parameters.
        String flowKey = getFlowKey(knowledgePackage);
        logger.info("step4-2：已将参数插入到session中......");
        long duration = 0;
        if (flowKey == null) {//规则集
            RuleExecutionResponse ruleExecutionResponse = session.fireRules(parameters);
            duration = ruleExecutionResponse.getDuration();
        } else {//决策流
            FlowExecutionResponse flowExecutionResponse = session.startProcess(flowKey, parameters);
            duration = flowExecutionResponse.getDuration();
        }
        session.writeLogFile();
        logger.info("step5：决策结果={}", session.getParameters());

        Map<String, Object> outParam = new HashMap<>();
        List<RestParam> outputVars = JSONArray.parseArray(restPak.getRestOutput(), RestParam.class);
        for (RestParam p : outputVars) {
            Object outObj = session.getParameter(p.getName());
            if (outObj != null) {
                outParam.put(p.getName(), outObj);
            }
        }
        // duration is added after the declared outputs, so it replaces an output that is also
        // named duration.
        outParam.put("duration", duration);
        logger.info("step6：应答消费方结果={}", outParam);
        System.out.println("---------------fireRules End-----------------");

        return Result.success(outParam);
    }



    /**
     * 将上送的Map数据按变量类型转换后，逐个写入实体对应的属性
     */
    private void buildVariableCategoryValue(String pName, Object obj, VariableCategory vc, Object entity) {
        // Each variable is read from the map by its own name and converted by its Datatype. Body
        // keys without a matching variable are ignored, and a missing key is converted from null.
        // A non-map obj throws ClassCastException here, which every caller catches and turns into
        // an error Result.
        Map<String ,Object > mapData = (Map)obj;
        for (Variable var : vc.getVariables()) {
            String name = var.getName();
            Datatype type = var.getType();
            Object value = type.convert(mapData.get(name));
            Utils.setObjectProperty(entity, name, value);
        }
        logger.info("step3-1：已从消费方上送的inParam中取值=[{},{}，{}]，映射到的变量数据={}", pName, vc.getName(), vc.getClazz(), mapData);

    }


    /**
     * Returns the first key of the package's flow map. With several flows, the one chosen depends
     * on that map's iteration order, and an empty map yields null, which means rules are fired.
     */
    private String getFlowKey(KnowledgePackage knowledgePackage) {
        Map<String, FlowDefinition> flowDefinitionMap = knowledgePackage.getFlowMap();
        if (flowDefinitionMap.size() > 0) {
            return flowDefinitionMap.keySet().iterator().next();
        } else {
            return null;
        }
    }

    /**
     * 按点号分隔的属性路径，递归创建缺失的中间子对象
     */
    private void instanceChildObject(Object obj, String propertyName) {
        // For a.b.c on obj, this ensures obj.a and then a.b exist, creating GeneralEntity objects
        // named after the segment wherever the property is null. The final segment c is left
        // untouched, and access errors surface as RuleException.
        int pointIndex = propertyName.indexOf(".");
        if (pointIndex == -1) {
            return;
        }
        String name = propertyName.substring(0, pointIndex);
        propertyName = propertyName.substring(pointIndex + 1);

        try {
            Object instance = PropertyUtils.getProperty(obj, name);
            if (instance != null) {
                instanceChildObject(instance, propertyName);
            } else {
                Object targetEntity = new GeneralEntity(name);
                PropertyUtils.setProperty(obj, name, targetEntity);
                instanceChildObject(targetEntity, propertyName);
            }
        } catch (Exception e) {
            throw new RuleException(e);
        }

    }



}
