// Stand-in for the host framework (com.infodesire), which can't be had: copies the properties of a parsed request body onto a bean.
package com.infodesire.v20.bean;

import org.apache.commons.beanutils.BeanUtils;

public class FromXmlBeanHelper {

	public void copyProperties( Object bean, Object data ) throws ReflectiveOperationException {
		BeanUtils.copyProperties( bean, data );
	}
}
