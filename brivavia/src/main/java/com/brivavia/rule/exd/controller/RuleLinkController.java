/*
 * Links rule packages (packets) with REST definitions (RestPak) whose code matches a packet code.
 * getPakVar loads the compiled knowledge package for a code and keeps only the variable categories
 * that are REST inputs. A category counts as a REST input if its uuid appears in the packet's
 * restInput JSON or if it is named "参数". Each kept category carries its bind type. listPak and
 * getPack read packets through PacketManager. listRest and getRestInfo turn the stored restInput
 * and restOutput JSON text into RestParam lists, and save writes those lists back as JSON text
 * before it updates or inserts the record.
 */
package com.brivavia.rule.exd.controller;

import com.alibaba.fastjson2.JSONArray;
import com.brivavia.urule.exd.model.RestPak;
import com.brivavia.urule.exd.model.RestParam;
import com.brivavia.urule.exd.model.VarBind;
import com.brivavia.urule.exd.model.VarCategory;
import com.brivavia.urule.exd.model.VarRestCategory;
import com.brivavia.urule.exd.service.RestPackService;
import com.brivavia.urule.exd.service.RuleJdbcService;
import com.brivavia.urule.exd.utils.Page;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.manager.packet.PacketManager;
import com.brivavia.urule.console.database.manager.packet.PacketQuery;
import com.brivavia.urule.console.database.model.Packet;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.runtime.KnowledgePackage;
import com.brivavia.urule.runtime.service.KnowledgeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规则引擎规则关联服务
 */
@RestController
@RequestMapping("/risk/strategy/link")
public class RuleLinkController {

    @Resource(name = "urule.restPackService")
    private RestPackService restPakService;

    @Resource(name = "urule.ruleJdbcService")
    private RuleJdbcService ruleJdbcService;

    /**
     * 获取代码包模型数据树列表
     */
    @GetMapping("/getPakVar/{pakCode}")
    public Result getPakVar(@PathVariable(value = "pakCode", required = true) String pakCode) throws IOException {
        List<VarCategory> list = new ArrayList<>();
        // The knowledge service is fetched from the application context by bean name on every call
        // rather than injected like the two fields.
        KnowledgeService knowledgeService = (KnowledgeService) Utils.getApplicationContext().getBean("urule.knowledgeService");
        KnowledgePackage knowledgePackage = knowledgeService.getKnowledge(pakCode);
        List<VariableCategory> variableCategoryList = knowledgePackage.getVariableCategories();
        // The packet is loaded separately from the knowledge package; the categories come from the
        // package, and the filter comes from the packet.
        Packet packet = PacketManager.ins.load(pakCode);
        // restInput holds a JSON array of categories, keyed by uuid below for lookup in the loop;
        // duplicate uuids make Collectors.toMap throw IllegalStateException. Without a packet or
        // its restInput, no category is a REST input.
        List<VarRestCategory> inputVars = packet == null ? null : JSONArray.parseArray(packet.getRestInput(), VarRestCategory.class);
        //获取一份REST参数的集合
        Map<String, VarRestCategory> map = inputVars == null ? new HashMap<>() : inputVars.stream().collect(Collectors.toMap(VarRestCategory::getUuid, Function.identity()));
        for (VariableCategory variableCategory : variableCategoryList) {
            VarCategory varCategory = new VarCategory();
            BeanUtils.copyProperties(variableCategory, varCategory);
            // Same per-category binding lookup as in ModelController.listVar, so both endpoints
            // report bindType the same way.
            VarBind varBind = ruleJdbcService.getVarBind(variableCategory.getUuid());
            if (varBind != null) {
                varCategory.setBindType(varBind.getType());
            }
            varCategory.setVariables(variableCategory.getVariables());
            //和规则引擎输入参数相同 或者 名称为 参数 的类型
            if (map.get(variableCategory.getUuid()) != null || variableCategory.getName().equals("参数")) {
                list.add(varCategory);
            }
        }
        return Result.success(list);
    }

    /**
     * 获取规则引擎包列表
     */
    @GetMapping("/listPak")
    public Result getPackages(String name) {
        PacketQuery query = PacketManager.ins.newQuery();
        // Only the page requested by paging(1, 100) is returned; no later pages are fetched, so
        // packets beyond it never appear in this list.
        query.paging(1, 100);
        // isNotEmpty applies the name filter even to a whitespace-only name; a null or empty name
        // lists packets unfiltered.
        if(StringUtils.isNotEmpty(name)){
            query.nameLike(name);
        }
        List<Packet> list = query.list();
        return Result.success(list);
    }

    /**
     * 获取规则引擎包相关
     */
    @GetMapping("/getPack/{pakCode}")
    public Result getPack(@PathVariable(value = "pakCode", required = true) String pakCode) {
        Packet packet = PacketManager.ins.load(pakCode);
        return Result.success(packet);
    }

    /**
     * 查询REST列表
     */
    @GetMapping("/listRest")
    public Result listRest(String name) throws Exception {
        List<RestPak> restPakList = new ArrayList<>();
        Page<RestPak> page = new Page<>(1, 100);
        // The service fills the Page passed in rather than returning data, so the rows are read
        // from page.getPageData() afterwards; the three trailing criteria are passed as null.
        restPakService.getRestPack(page, name, null, null, null);
        List<RestPak> restPaks = page.getPageData();
        for (RestPak restPak : restPaks) {
            // Each row's stored JSON text is expanded into RestParam lists so the client receives
            // structured parameters alongside the raw strings.
            List<RestParam> inputVars = JSONArray.parseArray(restPak.getRestInput(), RestParam.class);
            List<RestParam> outputVars = JSONArray.parseArray(restPak.getRestOutput(), RestParam.class);
            restPak.setRestParamInput(inputVars);
            restPak.setRestParamOutput(outputVars);
            // restPakList holds the same objects as the page data, now carrying the parsed
            // parameter lists.
            restPakList.add(restPak);
        }
        return Result.success(restPakList);
    }


    /**
     * 获取REST信息
     */
    @GetMapping("/getRestInfo/{restId}")
    public Result getRestInfo(@PathVariable(value = "restId", required = true) String restId) {
        RestPak restPak = restPakService.getRestPack(restId);
        // An unknown restId gives a success result with null data; otherwise the files of the
        // packet with the same code, if it still exists, are attached.
        if (restPak != null) {
            Packet packet = PacketManager.ins.load(restPak.getCode());
            if (packet != null) {
                restPak.setFiles(packet.getFiles());
            }
            // The same JSON-to-list expansion as listRest, applied to the single record.
            List<RestParam> inputVars = JSONArray.parseArray(restPak.getRestInput(), RestParam.class);
            List<RestParam> outputVars = JSONArray.parseArray(restPak.getRestOutput(), RestParam.class);
            restPak.setRestParamInput(inputVars);
            restPak.setRestParamOutput(outputVars);
        }
        return Result.success(restPak);
    }

    /**
     * 新增/更新规则 REST信息
     */
    @PostMapping("/save")
    public Result save(@Validated @RequestBody RestPak restPak) {
        // A non-blank restId means an existing record to update; a blank or missing one means a
        // new record.
        if (StringUtils.isNotBlank(restPak.getRestId())) {
            // In both branches the parameter lists are serialized into restInput and restOutput
            // before the write, so the stored text matches what listRest and getRestInfo parse
            // back.
            restPak.setRestInput(JSONArray.toJSONString(restPak.getRestParamInput()));
            restPak.setRestOutput(JSONArray.toJSONString(restPak.getRestParamOutput()));
            restPakService.updateRestPack(restPak);
        } else {
            // A random UUID string becomes the key of the new record; any restId the client sent
            // as blank text is replaced.
            restPak.setRestId(UUID.randomUUID().toString());
            restPak.setRestInput(JSONArray.toJSONString(restPak.getRestParamInput()));
            restPak.setRestOutput(JSONArray.toJSONString(restPak.getRestParamOutput()));
            restPakService.saveRestPack(restPak);
        }
        return Result.success();
    }
}
