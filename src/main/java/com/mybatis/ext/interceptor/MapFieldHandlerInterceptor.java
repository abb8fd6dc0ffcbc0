/*
 * Fills List fields marked with MapField after a MyBatis SELECT. It reads the parent key value
 * from the result object and queries the MapField schema on the child foreign key. Each row is
 * mapped to MapField.clazz and then flattened into a property map. Any field type other than List
 * raises RelationFieldException.
 */
package com.mybatis.ext.interceptor;

import com.mybatis.ext.annotaion.MapField;
import com.mybatis.ext.annotaion.RelationFieldException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;

/**
 * <p>MapField拦截器
 */
@Intercepts({ @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = { Statement.class }) })
public class MapFieldHandlerInterceptor extends RelationFieldHandlerInterceptor<MapField> {

	@Override
	public void fetch(Object object, Field field) throws RelationFieldException {
		MapField mapField = field.getAnnotation(MapField.class);
		schema = mapField.schema();
		
		// Uses parentRefKey, which the base class set from RelationField. When the value read is
		// null, the field is left untouched.
		findParentRefKeyValue(object);
		
		if (parentRefKeyValue == null)
			return;
		
		ResultSet rs = forwardQuery(parentRefKeyValue);
		Class<?> fClazz = field.getType();
		
		if(fClazz.equals(List.class)) {
			try {
				List<Map<String,Object>> values = new ArrayList<>();
				while (rs.next()) {
					// BeanUtils.describe turns the mapped entity into entries keyed by bean
					// property name, so the list holds maps rather than entities.
					Map<String, Object>  value = BeanUtils.describe(rsToObject(rs, mapField.clazz()));
					values.add(value);
				}
				field.set(object, values);
			} catch (Exception e) {
				throw new RelationFieldException(e.getMessage());
			}
		}else {
			throw new RelationFieldException(String.format("Schema[%s] Collection [%s] on child [%s] without supported", schema, field.getName(), field.getClass()));
		}
	}

}
