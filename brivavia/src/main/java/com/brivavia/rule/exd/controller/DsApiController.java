/*
 * Serves REST endpoints for API definitions: fetch one by id, list a fixed page filtered by name,
 * and insert or update one. Saving turns the header, input and output lists into JSON text before
 * the service stores the record.
 */
package com.brivavia.rule.exd.controller;

import com.alibaba.fastjson2.JSONArray;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.service.DsApiService;
import com.brivavia.urule.exd.utils.Page;
import com.brivavia.urule.exd.utils.Result;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/risk/ds/dsapi")
public class DsApiController {

    @Resource(name = "urule.dsApiService")
    private DsApiService dsApiService;

    @GetMapping("/get/{id}")
    public Result get(@PathVariable(value = "id", required = true) String id) {
        // The service result is wrapped as success without a null check.
        DsApi dsApi = dsApiService.getDsApi(id);
        return Result.success(dsApi);
    }

    /**
     * 查询接口列表
     */
    @GetMapping("/listDsApi")
    public Result listDsApi(String name) throws Exception {
        Page<DsApi> page = new Page<>(1, 100);
        // The service fills the page object in place, so its data can only be read after this
        // call.
        dsApiService.getDsApiList(page, name, null);
        List<DsApi> restPaks = page.getPageData();
        return Result.success(restPaks);
    }

    /**
     * 新增/更新接口信息
     */
    @PostMapping("/save")
    public Result save(@Validated @RequestBody DsApi dsApi) {
        if (StringUtils.isNotBlank(dsApi.getId())) {
            // A non-blank id means an existing record to update; a blank or missing id means
            // insert.
            dsApi.setReqHeader(JSONArray.toJSONString(dsApi.getInHeaderList()));
            dsApi.setReqParam(JSONArray.toJSONString(dsApi.getInList()));
            dsApi.setResParam(JSONArray.toJSONString(dsApi.getOutList()));
            dsApiService.updateDsApi(dsApi);
        } else {
            // New records get a random UUID here, so a blank id sent by the client is replaced
            // before saving.
            dsApi.setId(UUID.randomUUID().toString());
            // Repeats the update branch's conversions, so both paths store the lists in the same
            // JSON form.
            dsApi.setReqHeader(JSONArray.toJSONString(dsApi.getInHeaderList()));
            dsApi.setReqParam(JSONArray.toJSONString(dsApi.getInList()));
            dsApi.setResParam(JSONArray.toJSONString(dsApi.getOutList()));
            dsApiService.saveDsApi(dsApi);
        }
        return Result.success();
    }
}
