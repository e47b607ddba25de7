/*
 * Holds an HTTP interface definition, with the request headers, request parameters and response
 * parameters kept both as stored JSON strings and as DsApiField lists. Each list getter returns
 * its list field when it has been set. Otherwise it parses the matching JSON string again on every
 * call, so edits to a parsed list are not kept. The rule controller reads url and reqType to make
 * the call.
 */
package com.brivavia.urule.exd.model;

import com.alibaba.fastjson2.JSONArray;

import java.util.Date;
import java.util.List;

/**
 * Http接口定义（urule_exd_ds_api）。字段列表未设置时，取自库中保存的JSON：
 * inHeaderList取req_header，inList取req_param，outList取res_param
 */
public class DsApi {

	private String id;
	private String name;
	/**
	 * The url is passed to RestTemplate as a URI template, so {name} placeholders are filled from
	 * the request values.
	 */
	private String url;
	/**
	 * Compared with post ignoring case; any other value, including null, selects GET.
	 */
	private String reqType;
	/**
	 * reqHeader, reqParam and resParam are JSON arrays of DsApiField, read only while the matching
	 * list field is null.
	 */
	private String reqHeader;
	private String reqParam;
	private String resParam;
	private String resCode;
	private String resRpath;
	private String resRootDataType;
	private String channelname;
	private String sccureType;
	private String dataFilter;
	private String remark;
	private Long projectId;
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;
	/**
	 * When set, these lists take precedence. Their setters do not write back to reqHeader,
	 * reqParam or resParam, so the two forms can differ.
	 */
	private List<DsApiField> inHeaderList;
	private List<DsApiField> inList;
	private List<DsApiField> outList;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getReqType() { return reqType; }
	public void setReqType(String reqType) { this.reqType = reqType; }
	public String getReqHeader() { return reqHeader; }
	public void setReqHeader(String reqHeader) { this.reqHeader = reqHeader; }
	public String getReqParam() { return reqParam; }
	public void setReqParam(String reqParam) { this.reqParam = reqParam; }
	public String getResParam() { return resParam; }
	public void setResParam(String resParam) { this.resParam = resParam; }
	public String getResCode() { return resCode; }
	public void setResCode(String resCode) { this.resCode = resCode; }
	public String getResRpath() { return resRpath; }
	public void setResRpath(String resRpath) { this.resRpath = resRpath; }
	public String getResRootDataType() { return resRootDataType; }
	public void setResRootDataType(String resRootDataType) { this.resRootDataType = resRootDataType; }
	public String getChannelname() { return channelname; }
	public void setChannelname(String channelname) { this.channelname = channelname; }
	public String getSccureType() { return sccureType; }
	public void setSccureType(String sccureType) { this.sccureType = sccureType; }
	public String getDataFilter() { return dataFilter; }
	public void setDataFilter(String dataFilter) { this.dataFilter = dataFilter; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
	/**
	 * While inHeaderList is null, each call returns a freshly parsed list. A parse failure is
	 * thrown from the getter itself.
	 */
	public List<DsApiField> getInHeaderList() { return inHeaderList != null ? inHeaderList : JSONArray.parseArray(reqHeader, DsApiField.class); }
	public void setInHeaderList(List<DsApiField> inHeaderList) { this.inHeaderList = inHeaderList; }
	/**
	 * Same fallback as getInHeaderList, but reading reqParam.
	 */
	public List<DsApiField> getInList() { return inList != null ? inList : JSONArray.parseArray(reqParam, DsApiField.class); }
	public void setInList(List<DsApiField> inList) { this.inList = inList; }
	/**
	 * Same fallback, but reading resParam.
	 */
	public List<DsApiField> getOutList() { return outList != null ? outList : JSONArray.parseArray(resParam, DsApiField.class); }
	public void setOutList(List<DsApiField> outList) { this.outList = outList; }
}
