/*
 * Calls an HTTP API described by a DsApi and turns its JSON reply into a Result. call builds a
 * query string from the API's input fields with createNewUrl3, which also collects the placeholder
 * values into a map that RestTemplate expands into the URL. A POST also sends the whole input map
 * as the body. convertResult then parses the reply, can descend to a JSON Pointer, and passes each
 * object through convertMappingField to rename and filter keys when output fields are defined.
 * createNewUrl and createNewUrl2 work on placeholders already in a URL, either substituting them
 * or only collecting their values.
 */
package com.brivavia.urule.exd.utils;

import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.model.DsApiField;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class HttpRestUtils {
	
	private static Logger logger = LoggerFactory.getLogger(HttpRestUtils.class);
	
	public static Result call(Map<String,Object> inParam,DsApi dsApi) {
		if(dsApi!=null) {
			String callResult=null;
			HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
			// Each call builds a fresh client with a 10-second connect timeout and a 30-second
			// read timeout.
			requestFactory.setConnectTimeout(10000);
		    requestFactory.setReadTimeout(30000);
			RestTemplate restTemplate = new RestTemplate(requestFactory);
			
			String requestUrl = dsApi.getUrl();	
			Map<String, Object> httpParam = new HashMap<>();
			// A missing input field list counts as empty, so the URL keeps only its own
			// placeholders.
			List<DsApiField> inList = dsApi.getInList()==null?new ArrayList<>():dsApi.getInList();
			String newUrl = createNewUrl3(inParam,requestUrl,httpParam,inList);
			
			  //get请求和post请求区分
			if("post".equalsIgnoreCase(dsApi.getReqType())) {
				logger.info("接口post调用时输入参数：{}",httpParam);
				try {
					// RestTemplate takes the URL variables from httpParam, while the body is the
					// full input map rather than only the declared fields.
					callResult =restTemplate.postForObject(newUrl, inParam, String.class, httpParam);
					return convertResult(dsApi, callResult);
				}catch(Exception ex) {
					ex.printStackTrace();
					// Errors from the request, the parsing and the mapping all end up here as an
					// error Result that carries the exception message.
					return Result.error("接口调用异常："+ex.getMessage());
				}

			}else {
				logger.info("接口get调用时输入参数：{}",httpParam);
				try {
					callResult =restTemplate.getForObject(newUrl, String.class, httpParam);
					return convertResult(dsApi, callResult);
				}catch(Exception ex) {
					ex.printStackTrace();
					return Result.error("接口调用异常："+ex.getMessage());
				}
			}
			
		}else {
			return Result.error("未查询到接口定义信息！");
		}
		
	}
	/**
	 * 解析接口返回报文，并按输出字段定义映射
	 * @param dsApi
	 * @param callResult
	 * @return
	 * @throws Exception
	 */
	private static Result convertResult(DsApi dsApi,String callResult) throws Exception {
		logger.info("callResult：{}",callResult);
		// Without output field definitions, the parsed data is returned with its original keys.
		List<DsApiField> outList = dsApi.getOutList()==null?new ArrayList<>():dsApi.getOutList();
		if(StringUtils.isNotBlank(callResult)) {
			//解析返回报文
			ObjectMapper mapper = new ObjectMapper();
			//判断RES_Root_DataType是待List,还是Map
			if(dsApi.getResRootDataType().equalsIgnoreCase("List")) {
				List<Map<String,Object>> resList = new ArrayList<Map<String,Object>>();
				//判断RES_Rpath是否为空
				if(StringUtils.isBlank(dsApi.getResRpath())) {
					resList = mapper.readValue(callResult,List.class);
				}else {
					JsonNode rootNode = mapper.readTree(callResult);
					// ResRpath is a JSON Pointer such as /data/rows. A textual, null or absent node
					// at that path leaves the result empty.
					JsonNode myNode = rootNode.at(dsApi.getResRpath());
					if(!myNode.isTextual() && !myNode.isNull() && !myNode.isMissingNode()) {
						resList= mapper.treeToValue(myNode, List.class);
					}
				}
				//映射字段
				if(outList.size()>0) {
					List<Map<String,Object>> mappedList = new ArrayList<Map<String,Object>>();
					// Each element must be a JSON object, because convertMappingField reads it as
					// a map.
					for( Map<String,Object> resMap :resList) {
						resMap = convertMappingField(outList,resMap);
						mappedList.add(resMap);
					}	
					logger.info(mappedList.toString());
					return Result.success("接口调用成功", mappedList );
				}else {
					logger.info(resList.toString());
					return Result.success("接口调用成功", resList );
				}
				
			}else {
				Map<String,Object> resMap = new HashMap<String,Object>();
				//判断RES_Rpath是否为空
				if(StringUtils.isBlank(dsApi.getResRpath())) {
					resMap = mapper.readValue(callResult,Map.class);
				}else {
					JsonNode rootNode = mapper.readTree(callResult);
					JsonNode myNode = rootNode.at(dsApi.getResRpath());
					// As in the list branch, a textual, null or missing node leaves the result as
					// an empty map.
					if(!myNode.isTextual() && !myNode.isNull() && !myNode.isMissingNode()) {
						resMap= mapper.treeToValue(myNode, Map.class);
					}
				}
				//映射字段
				if(outList.size()>0) {
					resMap = convertMappingField(outList,resMap);
				}
				logger.info(resMap.toString());
				return Result.success("接口调用成功",resMap );
				
			}
		
		}else {
			return Result.error("接口调用异常，服务端无响应！");
		}
	}
	
	/**
	 * Builds a new map that holds only the declared output fields. Names are looked up
	 * case-insensitively. The output key is the mapping name when one is set and the field name
	 * otherwise, and a field absent from the response maps to null. For example, field userId with
	 * mapping uid against {"USERID": 5} gives {uid=5}.
	 */
	private static Map<String,Object> convertMappingField(List<DsApiField> outList,Map<String,Object> resMap ){
		Map<String,Object> outMap = new HashMap<String,Object>();
		CaseInsensitiveMap<String, Object> map =new CaseInsensitiveMap<>(resMap);
		for(DsApiField dsApiField :outList) {
			String name = dsApiField.getName();
			if(StringUtils.isNotEmpty(dsApiField.getMappingName())) {
				outMap.put(dsApiField.getMappingName(),map.get(name));
			}else {
				outMap.put(name,map.get(name));
			}
		}
		return outMap;
	}
	
	/**
	 * 根据输入参数替换URL中入参字段的占位符
	 * @param inParam
	 * @param url
	 * @return
	 */
	public static String createNewUrl(Map<String,Object> inParam,String url) {
		String regex = "\\{([^}]+)}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(url);
		StringBuffer sb = new StringBuffer();
		// Each {name} is replaced by the input value under that name, so /users/{id} with id "7"
		// becomes /users/7; the value is cast to String.
		while (matcher.find()) {
			String matcherStr = matcher.group(1);
			System.out.println(matcherStr);
			String val = (String) inParam.get(matcherStr);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(val));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	/**
	 * 根据输入参数收集URL中占位符对应的参数值，URL保持不变
	 * @param inParam
	 * @param url
	 * @param httpParam
	 * @return
	 */
	public static String createNewUrl2(Map<String,Object> inParam,String url,Map<String, Object> httpParam) {
		String regex = "\\{([^}]+)}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(url);
		while (matcher.find()) {
			String matcherStr = matcher.group(1);
			System.out.println(matcherStr);
			String val = (String) inParam.get(matcherStr);
			// Only the values are gathered, and RestTemplate later expands the unchanged URL from
			// httpParam.
			httpParam.put(matcherStr, val);
		}
		
		return url;
	}
	
	
	/**
	 * 按输入字段拼接URL查询参数占位符，并收集占位符对应的参数值
	 * @param inParam
	 * @param url
	 * @param httpParam
	 * @param inList
	 * @return
	 */
	public static String createNewUrl3(Map<String,Object> inParam,String url,Map<String, Object> httpParam,List<DsApiField> inList) {
		for (int i = 0; i < inList.size(); i++) {
		    DsApiField field = inList.get(i);
		    if (url.contains("?")) {
		    	if(StringUtils.isNotEmpty(field.getMappingName())) {
					url += "&" + field.getName() + "={"+field.getMappingName()+"}";
				}else {
					url += "&" + field.getName() + "={"+field.getName()+"}";
				}
		    } else {
		        if (i == 0) {
		        	if(StringUtils.isNotEmpty(field.getMappingName())) {
						url += "?" + field.getName() + "={"+field.getMappingName()+"}";
					}else {
						url += "?" + field.getName() + "={"+field.getName()+"}";
					}
		        } else {
		        	if(StringUtils.isNotEmpty(field.getMappingName())) {
						url += "&" + field.getName() + "={"+field.getMappingName()+"}";
					}else {
						url += "&" + field.getName() + "={"+field.getName()+"}";
					}
		        }
		    }
		}
		
		StringBuffer sb = new StringBuffer();
		String regex = "\\{([^}]+)}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(url);
		while (matcher.find()) {
			String matcherStr = matcher.group(1);
			// Every placeholder, including any already in the base URL, is filled from inParam by
			// its key, and keys absent from inParam map to null.
			httpParam.put(matcherStr, inParam.get(matcherStr));
		}
		// No replacement was appended, so appendTail copies the whole URL from its start and the
		// result keeps its placeholders for RestTemplate to expand.
		matcher.appendTail(sb);
		return sb.toString();
	}
	
	
	
}
