/*
 * Serves the variable models used by rule strategies and the bindings attached to their variable
 * categories. varTree and listVar read data, and saveBindData and removeBind write bindings
 * through modelService. listVar loads a stored file by id, parses it as XML and deserializes it
 * into variable categories. It then copies each category into a VarCategory and adds the bind type
 * found through ruleJdbcService. getBindData reads a single binding by uuid through
 * ruleJdbcService.
 */
package com.brivavia.rule.exd.controller;

import com.brivavia.urule.exd.model.VarBind;
import com.brivavia.urule.exd.model.VarCategory;
import com.brivavia.urule.exd.model.VarTreeSelect;
import com.brivavia.urule.exd.service.RuleJdbcService;
import com.brivavia.urule.exd.service.VarBindService;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.console.database.manager.file.FileManager;
import com.brivavia.urule.console.editor.FileDeserializer;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.parse.deserializer.Deserializer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模型服务
 */
@RestController
@RequestMapping("/risk/strategy/model")
public class ModelController {

    @Resource(name = "urule.modelService")
    private VarBindService modelService;

    @Resource(name = "urule.ruleJdbcService")
    private RuleJdbcService ruleJdbcService;

    /**
     * 获取模型数据树列表
     */
    @GetMapping("/varTree")
    public Result varTree(VarTreeSelect varTreeSelect) {
        // The bound VarTreeSelect is not read, so the tree depends only on what
        // modelService.selectTreeList returns.
        return Result.success(modelService.selectTreeList());
    }

    /**
     * 获取指定模型文件下的变量树
     */
    @GetMapping("/listVar")
    public Result listVar(VarTreeSelect varTreeSelect) throws Exception {
        if (varTreeSelect == null) {
            return Result.success(null);
        }
        // The same id is later converted with Integer.valueOf for fileId, so it must be numeric
        // text for the request to finish; content that cannot be found gives a success result with
        // no data.
        String xml = FileManager.ins.loadContent(varTreeSelect.getId());
        if (xml == null) {
            return Result.success(null);
        }
        Element element = FileDeserializer.getInstance().parseXml(xml);
        // The deserializer is chosen from the parsed root element, so the file's own XML decides
        // how it is read.
        Deserializer deserializer = FileDeserializer.getInstance().getDeserializer(element);
        // The unchecked cast assumes the file deserializes to a list of VariableCategory; any
        // other result type fails only when the loop reads its elements.
        List<VariableCategory> varList = (List<VariableCategory>) deserializer.deserialize(element);
        List<VarCategory> list = new ArrayList<>();
        for (VariableCategory variableCategory : varList) {
            VarCategory varCategory = new VarCategory();
            BeanUtils.copyProperties(variableCategory, varCategory);
            // One binding lookup per category, keyed by the category uuid; a category without a
            // binding keeps its bindType unset.
            VarBind varBind = ruleJdbcService.getVarBind(variableCategory.getUuid());
            if (varBind != null) {
                varCategory.setBindType(varBind.getType());
            }
            // Variables are assigned directly after the property copy, so the VarCategory carries
            // the same variable list as the deserialized category.
            varCategory.setVariables(variableCategory.getVariables());
            list.add(varCategory);
        }
        // The list and the numeric file id go into separate keys of the result instead of being
        // passed to success.
        Result ajax = Result.success();
        ajax.put("data", list);
        ajax.put("fileId", Integer.valueOf(varTreeSelect.getId()));
        return ajax;
    }

    /**
     * 获取绑定数据
     *
     * @param uuid 变量的uuid是唯一的
     */
    @GetMapping("/getBind/{uuid}")
    public Result getBindData(@PathVariable(value = "uuid", required = true) String uuid) {
        VarBind varBind = ruleJdbcService.getVarBind(uuid);
        // An unbound uuid still returns an object: a new VarBind holding only that uuid, so the
        // client gets something to fill in and save.
        if (varBind == null) {
            varBind = new VarBind();
            varBind.setUuid(uuid);
        }
        return Result.success(varBind);
    }

    /**
     * 保存变量绑定数据表述
     *
     * @return 结果
     */
    @PostMapping("/saveBindData")
    public Result saveBindData(@Validated @RequestBody VarBind varBind) {
        modelService.saveBindData(varBind);
        return Result.success();
    }

    /**
     * 删除变量绑定
     */
    @DeleteMapping("/removeBind/{uuid}")
    public Result remove(@PathVariable String uuid) {
        // Deletion goes by uuid alone; the result is success whatever modelService does with an
        // unknown uuid.
        modelService.removeBind(uuid);
        return Result.success();
    }
}
