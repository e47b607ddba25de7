/*
 * Trial REST endpoints under /rest/exd/testds for the rule engine's dynamic data sources, and the
 * class is marked deprecated. One route forwards a request body to a configured third-party API
 * through HttpRestUtils. Another binds a data source key to DataSourceContextHolder, runs a
 * JdbcTemplate query and clears the key in a finally block. Others run a MyDataAction bean by name
 * or report database types. Registration builds a Druid pool from a request map and hands it to
 * DynamicDataSource under a caller-chosen key. Unregistering and listing go through that same
 * DynamicDataSource, so keys registered here are the ones listed and removed.
 */
package com.brivavia.urule.exd.controller;

import com.alibaba.druid.pool.DruidDataSource;
import com.brivavia.urule.console.database.util.JdbcUtils;
import com.brivavia.urule.exd.ds.DataSourceContextHolder;
import com.brivavia.urule.exd.ds.DynamicDataSource;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.model.DsApiField;
import com.brivavia.urule.exd.service.MyDataAction;
import com.brivavia.urule.exd.service.RuleJdbcService;
import com.brivavia.urule.exd.utils.HttpRestUtils;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.exd.utils.SecurityUtils;
import com.brivavia.urule.exd.utils.SpringUtils;
import com.brivavia.urule.model.GeneralEntity;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ClassUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Deprecated
@RestController
@RequestMapping("/rest/exd/testds")
public class TestDsController {
    private Logger logger = LoggerFactory.getLogger(TestDsController.class);

    @Autowired
    private RuleJdbcService ruleJdbcService;

    @Resource
    JdbcTemplate jdbcTemplate;

    @Autowired
    private DynamicDataSource dynamicDataSource;


    /**
     * 模拟调用第三方接口的地址
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("/mock/{id}")
    public Result execute(@PathVariable(value = "id", required = true) String id, @RequestBody Map<String, Object> inParam) throws Exception {
        // Looks up the API definition by the path id, then passes the request body and that
        // definition to HttpRestUtils.call, returning its Result unchanged.
        DsApi dsApi = ruleJdbcService.getDsApi(id);
        return HttpRestUtils.call(inParam, dsApi);
    }

    @GetMapping("/getDbType")
    public Result getDbType() {
        String dbtype = ruleJdbcService.getDbType();
        String uruleDb = JdbcUtils.getPlatform();
        // Joins the two platform names with a pipe, giving a value of the form "A|B".
        return Result.success(dbtype + "|" + uruleDb);
    }

    @GetMapping("changeDs")
    public Result testDs(String dsName) {

        List<Map<String, Object>> list = new ArrayList<>();
        try {


            // A null or empty dsName sets no key, so the query runs without an explicit source
            // selection.
            if (StringUtils.isNotEmpty(dsName)) {
                DataSourceContextHolder.setDataSource(dsName);
            }

            list = jdbcTemplate.queryForList("select * from urule_project");

            System.out.println("当前数据源=" + DataSourceContextHolder.getDataSource());

        } finally {
            // Runs even if the query throws, so the key set above only lasts for this call.
            DataSourceContextHolder.clearDataSource();

        }


        return Result.success(list);
    }

    @GetMapping("/getMyDataAction")
    public Result execute(String beanId) {

        // Any bean that is not a MyDataAction gives null here, which leads to the error reply
        // below.
        MyDataAction exdDataAction = SpringUtils.getBean(beanId) instanceof MyDataAction ? (MyDataAction) SpringUtils.getBean(beanId) : null;
        if (exdDataAction == null) {
            return Result.error("输入的beanId无效！！");
        }

        // The action is run with a null argument. Only a List or GeneralEntity result is returned.
        // Anything else, including null, gets an error.
        Object obj = exdDataAction.execute(null);
        if (obj instanceof List) {
            System.out.println("List");
        } else if (obj instanceof GeneralEntity) {
            System.out.println("GeneralEntity");
        } else {
            return Result.error("不支持的返回值！！！");
        }
        return Result.success(obj);
    }



    /**
     * 规则引擎中动态数据源注册-注册数据源
     *
     * @param dsParam
     * @return
     */
    @PostMapping("/registerds")
    public Result registerNewDataSource(@Validated @RequestBody Map<String, Object> dsParam) {
        // Registration needs a logged-in user. Other routes in this class make no such check.
        if (SecurityUtils.getLoginUser() == null) {
            return Result.error("未登录，不能注册数据源！");
        }
        String driverClassName = (String) dsParam.get("driverClassName");
        ClassLoader classLoader = getClass().getClassLoader();
        // The driver is checked only when a name is given. It must be loadable by this class's
        // loader and implement java.sql.Driver. For example, java.lang.String is present but fails
        // the Driver check.
        if (StringUtils.isNotEmpty(driverClassName) && !(ClassUtils.isPresent(driverClassName, classLoader)
                && Driver.class.isAssignableFrom(ClassUtils.resolveClassName(driverClassName, classLoader)))) {
            return Result.error("无效的数据库驱动：" + driverClassName);
        }
        String key = (String) dsParam.get("key");
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName((String) dsParam.get("driverClassName"));
        dataSource.setUrl((String) dsParam.get("url"));
        dataSource.setUsername((String) dsParam.get("username"));
        dataSource.setPassword((String) dsParam.get("password"));
        Object maxActiveObj = dsParam.get("maxActive");
        // Defaults to 20 when absent. String.valueOf lets both 30 and "30" parse, while a
        // non-numeric value throws NumberFormatException.
        int maxActive = maxActiveObj == null ? 20 : Integer.parseInt(String.valueOf(maxActiveObj));
        dataSource.setMaxActive(maxActive);

        Object initialSizeObj = dsParam.get("initialSize");
        // Defaults to 10 when absent, parsed the same way as maxActive.
        int initialSize = initialSizeObj == null ? 10 : Integer.parseInt(String.valueOf(initialSizeObj));
        dataSource.setInitialSize(initialSize);
        dataSource.setValidationQuery((String) dsParam.get("validationQuery"));
        // The pool's name matches the key it is registered under, which ties it to that
        // DynamicDataSource entry.
        dataSource.setName(key);

        dynamicDataSource.registerDataSource(key, dataSource);


        return Result.success("数据源注册成功");
    }


    @PostMapping("/unregisterds/{key}")
    public Result unregisterDataSource(@PathVariable("key") String key) {
        dynamicDataSource.unregisterDataSource(key);
        return Result.success("删除成功！");
    }


    @GetMapping("/getDsList")
    public Result getDatasourceList() {
        // Only the registered keys are returned, never the DataSource objects or their settings.
        Map<String, DataSource> map = dynamicDataSource.getDataSourceMap();
        return Result.success(map.keySet());
    }

    /**
     * Runs the three HttpRestUtils URL builders with the same a, b, c parameters. The second and
     * third also fill a separate map, which is printed after each call.
     */
    public static void main(String[] args) {
        Map<String, Object> inParam = new HashMap<>();
        inParam.put("a", "a1");
        inParam.put("b", "b2");
        inParam.put("c", "c3");
        String url = "http://localhost:8080/memo/{a}/{b}";
        System.out.println(HttpRestUtils.createNewUrl(inParam, url));

        url = "http://localhost:8080/memo/list1?clientId={a}&supplierId={b}";
        Map<String, Object> httpParam = new HashMap<>();
        System.out.println(HttpRestUtils.createNewUrl2(inParam, url, httpParam));
        System.out.println(httpParam);

        Map<String, Object> httpParam3 = new HashMap<>();
        List<DsApiField> inList = new ArrayList<>();
        DsApiField dsApiField = new DsApiField("code1", "a");
        inList.add(dsApiField);
        DsApiField dsApiField2 = new DsApiField("name", "b");
        inList.add(dsApiField2);
        System.out.println(HttpRestUtils.createNewUrl3(inParam, url, httpParam3, inList));
        System.out.println(httpParam3);
    }
}
