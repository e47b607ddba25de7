/*
 * Serves two endpoints: a test endpoint that runs the rule package tied to a REST definition, and
 * a second endpoint that runs a MyDataAction bean directly. For a test call, the definition from
 * RuleJdbcService gives the package code. The package's categories are narrowed to those listed in
 * the packet's restInput, and each one becomes a fact. The 参数 category becomes a HashMap. The
 * others become GeneralEntity objects filled from the request body, a Sql bind map or a BeanId
 * bean, through buildObject and buildBeanDataVar. Facts go into a new session, the parameter map
 * takes the body's entries, the rules fire, and the restOutput names pick the returned values.
 */
package com.brivavia.rule.exd.controller;

import com.alibaba.fastjson2.JSONArray;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.model.DsApiField;
import com.brivavia.urule.exd.model.RestPak;
import com.brivavia.urule.exd.model.RestParam;
import com.brivavia.urule.exd.model.VarBind;
import com.brivavia.urule.exd.model.VarRestCategory;
import com.brivavia.urule.exd.service.MyDataAction;
import com.brivavia.urule.exd.service.RuleJdbcService;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.exd.utils.SpringUtils;
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.manager.packet.PacketManager;
import com.brivavia.urule.console.database.model.Packet;
import com.brivavia.urule.exception.RuleException;
import com.brivavia.urule.model.GeneralEntity;
import com.brivavia.urule.model.library.Datatype;
import com.brivavia.urule.model.library.variable.Variable;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.runtime.KnowledgePackage;
import com.brivavia.urule.runtime.KnowledgeSession;
import com.brivavia.urule.runtime.KnowledgeSessionFactory;
import com.brivavia.urule.runtime.response.RuleExecutionResponse;
import com.brivavia.urule.runtime.service.KnowledgeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController("ruleExdRestController")
@RequestMapping("rest/api")
public class RuleRestController {
	private final static Logger logger = LoggerFactory.getLogger(RuleRestController.class);

	/**
	 * Every lookup in this controller goes through this service: REST definitions, variable
	 * bindings, bound rows and API definitions.
	 */
	@Autowired
	private RuleJdbcService ruleJdbcService;

	/**
	 * Keeps, in the package's order, only the categories whose uuid appears in the packet's
	 * restInput JSON. With no packet, or when parsing yields null, the lookup map is empty and so
	 * is the result. The toMap call has no merge function, so two restInput entries with the same
	 * uuid make collect throw IllegalStateException.
	 */
	private List<VariableCategory> buildVariableCategorys(List<VariableCategory> variableCategoryList, Packet packet) {
		List<VariableCategory> list = new ArrayList<>();
		List<VarRestCategory> inputVars = packet == null ? null : JSONArray.parseArray(packet.getRestInput(), VarRestCategory.class);
		Map<String, VarRestCategory> map = inputVars == null ? new HashMap<>() : inputVars.stream().collect(Collectors.toMap(VarRestCategory::getUuid, Function.identity()));
		for (VariableCategory vc : variableCategoryList) {
			if (map.get(vc.getUuid()) != null) {
				list.add(vc);
			}
		}
		return list;
	}

	/**
	 * 测试接口
	 */
	@PostMapping("/test/{restId}")
	public Result execute(@PathVariable String restId, @RequestBody Map<String, Object> inParam) throws Exception {
		// Builds one fact per selected category, fires the rules and returns only the parameters
		// named in restOutput. An unknown restId, a failed conversion, an invalid bean or an
		// unknown binding type ends the call early with an error Result.
		System.out.println("restId=" + restId);
		System.out.println("inParam=" + inParam);
		logger.info("step1：打印请求数据，restId={},inParam={}", restId, inParam);
		// A null RestPak means there is no REST definition for this id, and nothing else runs.
		RestPak restPak = ruleJdbcService.getRestPak(restId);
		if (restPak == null) {
			return Result.error("未查询到规则接口定义信息！");
		}
		String packageCode = restPak.getCode();
		logger.info("step2：开始组装知识包【{}】的决策参数和变量", packageCode);
		KnowledgeService knowledgeService = (KnowledgeService) Utils.getApplicationContext().getBean("urule.knowledgeService");
		KnowledgePackage knowledgePackage = knowledgeService.getKnowledge(packageCode);
		Packet packet = PacketManager.ins.load(packageCode);
		// Only categories listed in the packet's restInput become facts. varMap, built next, still
		// covers every category in the package and is handed to getBindList for List variables.
		List<VariableCategory> variableCategoryList = buildVariableCategorys(knowledgePackage.getVariableCategories(), packet);
		// The merge function keeps the first category when two share a uuid.
		Map<String, VariableCategory> varMap = knowledgePackage.getVariableCategories().stream().collect(Collectors.toMap(VariableCategory::getUuid, Function.identity(), (key1, key2) -> key1));

		List<RestParam> inputVars = JSONArray.parseArray(restPak.getRestInput(), RestParam.class);
		List<RestParam> outputVars = JSONArray.parseArray(restPak.getRestOutput(), RestParam.class);
		// A parameter can only be matched to a category if it has both a uuid and a clazz. Entries
		// lacking either are dropped before inputVarMap is built, and the map keeps the first of
		// any duplicate uuids.
		List<RestParam> inputVars2 = inputVars.stream().filter(param -> Objects.nonNull(param.getUuid())).filter(param -> Objects.nonNull(param.getClazz()))
			.collect(Collectors.toList());
		Map<String, RestParam> inputVarMap = inputVars2.stream().collect(Collectors.toMap(RestParam::getUuid, Function.identity(), (key1, key2) -> key1));
		// Replaces a missing body with an empty map, so the later get, getBindMap and putAll calls
		// always receive a map.
		if (inParam == null) {
			inParam = new HashMap<>();
		}

		Map<VariableCategory, Object> facts = new HashMap<>();
		// mapData is declared outside the loop, so it keeps the last assigned map from one
		// category to the next.
		Map<String, Object> mapData = new HashMap<>();
		for (VariableCategory vc : variableCategoryList) {
			String clazz = vc.getClazz();
			Object entity = null;
			// The category named 参数 becomes a plain HashMap. The insertion loop later recognises
			// it as the parameter map rather than a fact.
			if (vc.getName().equals("参数")) {
				entity = new HashMap<>();
			} else {
				entity = new GeneralEntity(clazz);
				//取出数据绑定的数据表和对应字段
				VarBind varBind = ruleJdbcService.getVarBind(vc.getUuid());
				// Without a binding, values come from the body entry named by the matching
				// RestParam. A category with no matching RestParam, or with no such body entry,
				// stays an empty GeneralEntity.
				if (varBind == null) {//没有绑定其他系统数据
					RestParam restParam = inputVarMap.get(vc.getUuid());
					if (restParam != null) {
						Object object = inParam.get(restParam.getName());
						if (object != null) {
							try {
								// The cast and every Datatype.convert call run inside the try. A
								// body entry that is not a Map, or a value that cannot be
								// converted, therefore returns an error Result instead of
								// throwing.
								mapData = (Map<String, Object>) object;
								for (Variable var : vc.getVariables()) {
									String name = var.getName();
									Datatype type = var.getType();
									Object value = type.convert(mapData.get(name));
									Utils.setObjectProperty(entity, name, value);
								}
								logger.info("step3-ClientIn：已从消费方上送的inParam中取值=[{},{}，{}]，映射数据={}", vc.getUuid(), vc.getName(), vc.getClazz(), mapData);
							} catch (Exception e) {
								return Result.error("输入的参数" + restParam + "类型转换失败！");
							}

						}
					}
				} else {
					String type = varBind.getType();
					// For a Sql binding, getBindMap receives the whole body and returns the row
					// map. buildObject then fills each variable from it, following the variables'
					// own bindings for Map and List types.
					if ("Sql".equalsIgnoreCase(type)) {
						mapData = ruleJdbcService.getBindMap(varBind, inParam);
						for (Variable var : vc.getVariables()) {
							buildObject(entity, var, mapData, inParam, varMap);
						}
						logger.info("step3-Sql：已从消费方上送的inParam中取值=[{},{}，{}]，映射数据={}", vc.getUuid(), vc.getName(), vc.getClazz(), mapData);
					} else if ("Api".equalsIgnoreCase(type)) {
						String apiId = varBind.getBind();
						DsApi dsApi = ruleJdbcService.getDsApi(apiId);
						if (dsApi != null) {
							RestTemplate restTemplate = new RestTemplate();
							String requestUrl = dsApi.getUrl();
							HttpHeaders head = new HttpHeaders();
							head.add("Content-Type", "application/json");
							StringBuilder sb = new StringBuilder(requestUrl);
							Map<String, Object> map = new HashMap<>();
							if ("post".equalsIgnoreCase(dsApi.getReqType())) {
								Map<String, Object> postData = new HashMap<>();
								String respJson = restTemplate.postForObject(sb.toString(), postData, String.class, inParam);
							} else {
								List<DsApiField> inList = dsApi.getInList();

								String str = restTemplate.getForObject(sb.toString(), String.class, inParam);
								System.out.println(str);
								List<DsApiField> outList = dsApi.getOutList();
							}
						}
						logger.info("step3-Api：已从消费方上送的inParam中取值=[{},{}，{}]，映射数据={}", vc.getUuid(), vc.getName(), vc.getClazz(), mapData);
					} else if ("BeanId".equalsIgnoreCase(type)) {
						String beanId = varBind.getBind();
						// A bean that is not a MyDataAction counts as invalid and ends the whole
						// request with an error naming the beanId.
						MyDataAction myDataAction = SpringUtils.getBean(beanId) instanceof MyDataAction ? (MyDataAction) SpringUtils.getBean(beanId) : null;
						if (myDataAction == null) {
							return Result.error("输入的beanId=" + beanId + "无效！！");
						}
						// The bean receives the whole body. Only a GeneralEntity result is
						// accepted, because buildObject reads it as the source map of variable
						// values.
						Object objData = myDataAction.execute(inParam);
						if (objData instanceof GeneralEntity) {
							GeneralEntity gData = (GeneralEntity) objData;
							for (Variable var : vc.getVariables()) {
								buildObject(entity, var, gData, inParam, varMap);
							}
						} else {
							return Result.error("变量[" + vc.getClazz() + "]不支持的返回值类型BeanId=" + beanId);
						}
						logger.info("step3-BeanId：已从消费方上送的inParam中取值=[{},{}，{}]，映射数据={}", vc.getUuid(), vc.getName(), vc.getClazz(), objData);
					} else {
						logger.error("未知类型:" + type);
						return Result.error("未知的数据来源类型:" + type);
					}
				}
			}

			// Each category that reaches this point is stored, even when no value was filled in.
			facts.put(vc, entity);
			logger.info("step3：输入的facts元信息=[{},{}，{}]，决策数据={}", vc.getUuid(), vc.getName(), vc.getClazz(), entity);
		}
		logger.info("step4：将参数和变量插入到session中，准备触发引擎进行决策");
		// Objects that are a HashMap but not a GeneralEntity are taken as the parameter map, and
		// everything else is inserted as a fact. The GeneralEntity test keeps entities out of the
		// parameter branch.
		KnowledgeSession session = KnowledgeSessionFactory.newKnowledgeSession(knowledgePackage);
		Map<String, Object> parameters = null;
		// 插入实体对象，把普通参数放入map后面统一处理
		for (Object obj : facts.values()) {
			// 非组装值类型，就true
			if (!(obj instanceof GeneralEntity) && obj instanceof HashMap) {
				parameters = (Map<String, Object>) obj;
			} else {
				session.insert(obj);
			}
		}
		// 触发规则
		RuleExecutionResponse response = null;
		// With no 参数 category, the rules fire without parameters. Otherwise the parameter map,
		// which started empty, ends up holding exactly the body's top-level entries; for example,
		// the body {"amount": 100} fires with amount=100.
		if (parameters == null) {
			response = session.fireRules();
		} else {
			parameters.putAll(inParam);
			response = session.fireRules(parameters);
		}
		// The execution log is written before the outputs are read from the session.
		session.writeLogFile();
		System.out.println("---------------end-----------------");
		logger.info("step5：决策结果={}", session.getParameters());
		Map<String, Object> outParam = new HashMap<>();
		// Only outputs declared in restOutput are returned, read from the session parameters. A
		// declared output whose value is null is left out of the response.
		for (RestParam p : outputVars) {
			Object outObj = session.getParameter(p.getName());
			if (outObj != null) {
				outParam.put(p.getName(), outObj);
			}
		}

		return Result.success(outParam);
	}

	/**
	 * Fills one variable of a fact. Map and List variables with their own Sql or BeanId binding
	 * are loaded separately through getBindMap, getBindList or buildBeanDataVar. Map and List
	 * variables without a binding, and Set variables, stay unset. Any other type is converted from
	 * the mapData entry with the variable's name.
	 */
	@SuppressWarnings("unchecked")
	private void buildObject(Object obj, Variable var, Map<String, Object> mapData, Map<String, Object> inParam, Map<String, VariableCategory> varMap) {
		String name = var.getName();
		Datatype type = var.getType();
		// The binding is looked up by the variable's own uuid, which is separate from the
		// category's binding.
		VarBind varBind = ruleJdbcService.getVarBind(var.getUuid());
		if (type.equals(Datatype.Map)) {
			if (varBind != null) {//表示从数据库中取对象的子Map对象
				String bindType = varBind.getType();
				if ("Sql".equalsIgnoreCase(bindType)) {
					// Reassigning mapData only changes this call's local reference, so the
					// caller's map is untouched.
					mapData = ruleJdbcService.getBindMap(varBind, inParam);
					Utils.setObjectProperty(obj, name, mapData);
				} else if ("Api".equalsIgnoreCase(bindType)) {

				} else if ("BeanId".equalsIgnoreCase(bindType)) {
					buildBeanDataVar(obj, inParam, name, varBind);
				}
			}
		} else if (type.equals(Datatype.List)) {
			if (varBind != null) {
				String bindType = varBind.getType();
				if ("Sql".equalsIgnoreCase(bindType)) {
					List<GeneralEntity> list = ruleJdbcService.getBindList(varBind, inParam, var, mapData, varMap);
					Utils.setObjectProperty(obj, name, list);
				} else if ("Api".equalsIgnoreCase(bindType)) {

				} else if ("BeanId".equalsIgnoreCase(bindType)) {
					buildBeanDataVar(obj, inParam, name, varBind);
				}
			}
		} else if (!type.equals(Datatype.Set)) {
			Object value = type.convert(mapData.get(name));
			Utils.setObjectProperty(obj, name, value);
		}
	}

	/**
	 * Stores whatever the bean returns under the property name, without checking its type. An
	 * unknown bean, or one that is not a MyDataAction, leaves the property unset instead of
	 * failing the request.
	 */
	private void buildBeanDataVar(Object obj, Map<String, Object> inParam, String name, VarBind varBind) {
		String beanId = varBind.getBind();
		MyDataAction myDataAction = SpringUtils.getBean(beanId) instanceof MyDataAction ? (MyDataAction) SpringUtils.getBean(beanId) : null;
		if (myDataAction != null) {
			Object objData = myDataAction.execute(inParam);
			Utils.setObjectProperty(obj, name, objData);
		}
	}

	/**
	 * Applies a variable's default value. Intermediate objects are created first for dotted names,
	 * and a blank default stops there. List and Set defaults are parsed from JSON, and other
	 * non-Map types are converted from the default string.
	 */
	private void buildObject(Object obj, Variable var) {
		String name = var.getName();

		if (name.indexOf(".") != -1) {
			instanceChildObject(obj, name);
		}

		String defaultValue = var.getDefaultValue();
		if (StringUtils.isBlank(defaultValue)) {
			return;
		}

		Datatype type = var.getType();
		if (type.equals(Datatype.List)) {
			Utils.setObjectProperty(obj, name, buildList(defaultValue));
		} else if (type.equals(Datatype.Set)) {
			Utils.setObjectProperty(obj, name, buildSet(defaultValue));
		} else if (type.equals(Datatype.Map)) {

		} else {
			Object value = type.convert(defaultValue);
			Utils.setObjectProperty(obj, name, value);
		}
	}

	/**
	 * Parses JSON shaped like {"type": "Order", "rows": [{"id": 1}, {"id": 2}, 3]}. Each map in
	 * rows becomes a GeneralEntity of that type holding the row's entries, so this example gives
	 * two entities and skips the 3. A missing rows key returns null, and any parse or cast failure
	 * is rethrown as RuleException.
	 */
	@Deprecated //目前只能构建簡單的list类型的对象数据
	private List<GeneralEntity> buildList(String value) {
		try {
			List<GeneralEntity> result = new ArrayList<GeneralEntity>();
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> map = mapper.readValue(value, HashMap.class);
			if (!map.containsKey("rows")) {
				return null;
			}
			List<Object> list = (List<Object>) map.get("rows");
			for (Object obj : list) {
				if (obj instanceof Map<?, ?>) {
					GeneralEntity entity = new GeneralEntity((String) map.get("type"));
					entity.putAll((Map<String, Object>) obj);
					result.add(entity);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new RuleException(ex);
		}
	}

	/**
	 * Parses the same shape as buildList but collects into a HashSet, so entities that are equal
	 * by their equals and hashCode are merged.
	 */
	@Deprecated //目前只能构建簡單的set类型的对象数据
	private Set<GeneralEntity> buildSet(String value) {
		try {
			Set<GeneralEntity> result = new HashSet<GeneralEntity>();
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> map = mapper.readValue(value, HashMap.class);
			if (!map.containsKey("rows")) {
				return null;
			}
			List<Object> list = (List<Object>) map.get("rows");
			for (Object obj : list) {
				if (obj instanceof Map<?, ?>) {
					GeneralEntity entity = new GeneralEntity((String) map.get("type"));
					entity.putAll((Map<String, Object>) obj);
					result.add(entity);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new RuleException(ex);
		}
	}

	/**
	 * Walks a dotted path such as customer.address.city. It reads customer from obj, creates a
	 * GeneralEntity named customer and sets it if the value is null, then recurses on
	 * address.city. The last segment is never created, so only the intermediate objects are
	 * ensured. Property access failures become RuleException.
	 */
	private void instanceChildObject(Object obj, String propertyName) {
		int pointIndex = propertyName.indexOf(".");
		if (pointIndex == -1) {
			return;
		} else {
			String name = propertyName.substring(0, pointIndex);
			propertyName = propertyName.substring(pointIndex + 1);
			try {
				Object instance = PropertyUtils.getProperty(obj, name);
				if (instance != null) {
					instanceChildObject(instance, propertyName);
					return;
				} else {
					Object targetEntity = new GeneralEntity(name);
					PropertyUtils.setProperty(obj, name, targetEntity);
					instanceChildObject(targetEntity, propertyName);
					return;
				}
			} catch (Exception ex) {
				throw new RuleException(ex);
			}
		}
	}

	/**
	 * Runs the MyDataAction named by the beanId query parameter, passing a null argument. The
	 * result is returned only when it is a List or a GeneralEntity; any other result, including
	 * null, yields an error.
	 */
	@GetMapping("/getMyDataAction")
	public Result execute(String beanId) {
		MyDataAction myDataAction = SpringUtils.getBean(beanId) instanceof MyDataAction ? (MyDataAction) SpringUtils.getBean(beanId) : null;
		if (myDataAction == null) {
			return Result.error("输入的beanId无效！！");
		}
		Object obj = myDataAction.execute(null);
		if (obj instanceof List) {
			System.out.println("List");
		} else if (obj instanceof GeneralEntity) {
			System.out.println("GeneralEntity");
		} else {
			return Result.error("不支持的返回值！！！");
		}

		return Result.success(obj);
	}

}
