/*
 * Spring initialization hook whose afterPropertiesSet does nothing once properties are set.
 */
package com.brivavia.urule.exd.service;

import org.springframework.beans.factory.InitializingBean;

public class InitDataSource implements InitializingBean {
	@Override
	public void afterPropertiesSet() throws Exception {
	}
}
