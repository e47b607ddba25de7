/*
 * Supplies the HTTP connector list for a console dropdown: it reads every urule_exd_datalink row
 * of bind type Api and returns one "code:name" string per row, in query order.
 */
package com.brivavia.urule.exd.action;

import com.brivavia.urule.console.SimpleDataProvider;
import com.brivavia.urule.exd.model.DataLink;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component("exd.dataLinkHttpDropdown")
public class DataLinkHttpDropdown implements SimpleDataProvider{

	@Resource(name = "jdbcTemplate")
    JdbcTemplate jdbcTemplate;
	
	@Override
	public List<String> data() {
		List<String> result = new ArrayList<>();
		List<DataLink> list = getDataLink("Api");
		for (DataLink dataLink : list) {
			String code = dataLink.getCode();
			String name = dataLink.getName();
            // Code comes first because DataLinkAction keeps only the part before the first colon
            // as its lookup key.
            result.add(code  + ":" +name);
        }
        return result;
	}

	@Override
	public String name() {
		return "http连接器列表";
	}
	
	
    private List<DataLink> getDataLink(String bindtype) {
        // Bound by position to the ? marker; no matching rows gives an empty list, not an error.
        String sql = "select id, name,code, bindtype, sql_ds sqlDs, bind, projectid, in_param inParam, out_param outParam,out_datatype outDataType from urule_exd_datalink  where bindType= ? ";
        return jdbcTemplate.query(sql, new Object[]{bindtype}, new BeanPropertyRowMapper<>(DataLink.class));
    }
}
