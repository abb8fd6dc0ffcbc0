/*
 * Fills Set or List fields marked with OneToManyField after a MyBatis SELECT. Without BridgeQuery,
 * it selects rows of the OneToManyField schema whose child foreign key equals the parent key
 * value. With BridgeQuery, it first reads bridge-table rows whose rightKey equals that value and
 * collects each row's bridgeKey column. It then selects target rows whose child foreign key is in
 * that list. fetchCollection maps every row to the target class and replaces the field's value.
 */
package com.mybatis.ext.interceptor;

import com.mybatis.ext.annotaion.BridgeQuery;
import com.mybatis.ext.annotaion.OneToManyField;
import com.mybatis.ext.annotaion.RelationFieldException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;

/**
 * <strong>OneToManyFieldHandlerInterceptor</strong>
 * <p>SELECT拦截器处理, <i>支持多个</i>
 */
@Intercepts({ @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = { Statement.class }) })
public class OneToManyFieldHandlerInterceptor extends RelationFieldHandlerInterceptor<OneToManyField> {
	
	// Always returns null; its effect is the field assignment done in fetchCollection. It depends
	// on fetch having already read parentRefKeyValue.
	ResultSet bridgeFetch(Object object, Field field) throws SQLException {
		ResultSet bridgeRs;
		BridgeQuery bridgeQuery = field.getAnnotation(BridgeQuery.class);
		
		// 桥表关系处理
		bridgeRs = bridgeQuery(bridgeQuery.schema(), parentRefKeyValue, bridgeQuery.rightKey());
		OneToManyField oneToManyField =field.getAnnotation(OneToManyField.class);
		// schema is switched to the target table only after the bridge query, because
		// forwardInQuery reads it.
		schema = oneToManyField.schema();
		findParentRefKeyValue(object);
		
		if (bridgeRs == null)
			return null;
		
		try {
			List<Object>values = new ArrayList<>();
			while (bridgeRs.next()) {
				Object bridgeValue = bridgeRs.getObject(bridgeQuery.bridgeKey());
				values.add(bridgeValue);
			}
			
			// When there are no bridge rows, no IN query runs and the field keeps its current
			// value. With bridge values 3 and 7, the next query matches the child key against
			// both.
			if(values.size()==0)
				return null;
			
			ResultSet rs = forwardInQuery(values);
			
			fetchCollection(rs, object, field, oneToManyField.clazz());
			
		} catch (SQLException e) {
			throw new RelationFieldException(e.getMessage());
		}
		return null;
	}
	
	@Override
	public void fetch(Object object, Field field) throws RelationFieldException {
		
		OneToManyField oneToManyField =field.getAnnotation(OneToManyField.class);
		schema = oneToManyField.schema();
		findParentRefKeyValue(object);
		
		// The presence of BridgeQuery on the same field selects the bridge path. Otherwise a
		// single equality query on the child foreign key is used.
		if(field.isAnnotationPresent(BridgeQuery.class)) {
			try {
				bridgeFetch(object, field);
			} catch (SQLException e) {
				throw new RelationFieldException(e.getMessage());
			}
			return;
		}else {
			ResultSet rs = forwardQuery(parentRefKeyValue);
			fetchCollection(rs, object, field, oneToManyField.clazz());
		}
	}
	
	void fetchCollection(ResultSet rs, Object object, Field field, Class<?>clazz) {
		Class<?> fClazz = field.getType();
		
		// The declared type must be exactly Set or List; anything else raises
		// RelationFieldException. A Set drops elements that compare equal, while a List keeps
		// every row in result order.
		if(fClazz.equals(Set.class)) {
			Set<Object> newValues = new HashSet<>();
			try {
				while (rs.next()) {
					Object  value = rsToObject(rs, clazz);
					newValues.add(value);
				}
				field.setAccessible(true);
				field.set(object, newValues);				
			} catch (Exception e) {
				throw new RelationFieldException(e.getMessage());
			}
			
		}else if(fClazz.equals(List.class)) {
			List<Object> newValues = new ArrayList<>();
			try {
				while (rs.next()) {
					Object  value = rsToObject(rs, clazz);
					newValues.add(value);
				}
				field.setAccessible(true);
				field.set(object, newValues);
			} catch (Exception e) {
				throw new RelationFieldException(e.getMessage());
			}
			
		}else {
			throw new RelationFieldException(String.format("Schema[%s] Collection [%s] on child [%s] without supported", schema, field.getName(), field.getClass()));
		}
	}
}
