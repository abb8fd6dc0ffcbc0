/*
 * Fills Set or List fields marked with ManyToManyField after a MyBatis SELECT. For each element
 * already in the field, it reads the property named by RelationField.parentRefKey and queries the
 * ManyToManyField schema on the child foreign key. Each returned row is mapped to
 * ManyToManyField.clazz and added to a new collection, which replaces the field's value. The base
 * class sets the connection, keys and column list before fetch runs.
 */
package com.mybatis.ext.interceptor;

import com.mybatis.ext.annotaion.ManyToManyField;
import com.mybatis.ext.annotaion.RelationField;
import com.mybatis.ext.annotaion.RelationFieldException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * <strong>M<i>any</i>ToM<i>any</i>FieldHandlerInterceptor</strong>
 * <p>SELECT拦截器处理, <i>支持多个</i>
 * <p>参考{@link OneToManyFieldHandlerInterceptor}
 */
@Intercepts({ @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = { Statement.class }) })
public class ManyToManyFieldHandlerInterceptor extends RelationFieldHandlerInterceptor<ManyToManyField> {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		return super.intercept(invocation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fetch(Object object, Field field) throws Exception {
		RelationField relationField = field.getAnnotation(RelationField.class);
		ManyToManyField manyField = field.getAnnotation(ManyToManyField.class);
		
		Class<?> type = field.getType();
		
		Collection<Object> fieldValues;// 原始数组
		Collection<Object> newValues = null;// 新数组
		try {
			fieldValues = ((Collection<Object>) field.get(object));
		} catch (Exception e) {
			 throw new RelationFieldException(e.getMessage());
		}
		// schema is shared state that forwardQuery reads, so it must be set before any query in
		// the loop.
		schema = manyField.schema();
		if (fieldValues == null)
			return;
		
		// The declared type must be exactly Set or List. Any other type, including a concrete
		// collection class, raises a plain Exception that carries the field name.
		if(type.equals(Set.class)) {
			newValues = new HashSet<>();
		}else if(type.equals(List.class)) {
			newValues = new ArrayList<>();
		}else {
			throw new Exception(field.getName());
		}
		for (Object value : fieldValues) {
			Object pkValue = findPkValue(value, relationField.parentRefKey());
			// An element that has no such property, or holds null in it, adds no rows.
			if(pkValue==null)
				continue;
			ResultSet rs = forwardQuery(pkValue);
			
			try {
				while (rs.next()) {
					newValues.add(rsToObject(rs, manyField.clazz()));
				}
				// The field is reassigned after each element's rows are read. With three elements
				// it is set three times, each time to the same growing collection.
				field.setAccessible(true);
				field.set(object, newValues);
			} catch (Exception e) {
				throw new RelationFieldException(e.getMessage());
			}
		}
	}
	/***
	 * 快速找到关联表主键对应对象
	 * @param object
	 * @param name
	 * @return
	 */
	Object findPkValue(Object object, String name) {
		// Only fields declared directly on the element's class are searched. A read failure is
		// printed and the search goes on, ending in null if nothing else matches.
		for (Field field : object.getClass().getDeclaredFields()) {
			if(field.getName().equals(name)) {
				field.setAccessible(true);
				try {
					return field.get(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return null;
	}
}
