/*
 * Fills a single-object field marked with OneToOneField after a MyBatis SELECT. In reverse mode,
 * which is RelationField's default, the field's current object supplies its parentRefKey value,
 * and the same column of the target table is queried. Otherwise the parent object's parentRefKey
 * value is matched against the child foreign key. Only the first returned row is mapped, to the
 * field's declared type.
 */
package com.mybatis.ext.interceptor;

import com.mybatis.ext.annotaion.OneToOneField;
import com.mybatis.ext.annotaion.RelationField;
import com.mybatis.ext.annotaion.RelationFieldException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;

/**
 * <strong>OneToOneFieldHandlerInterceptor</strong>
 */
@Intercepts({ @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = { Statement.class }) })
public class OneToOneFieldHandlerInterceptor extends RelationFieldHandlerInterceptor<OneToOneField> {

	@Override
	public void fetch(Object object, Field field) throws RelationFieldException {
		
		RelationField relationField = field.getAnnotation(RelationField.class);
		
		ResultSet rs;
		
		if(relationField.reverse()) {
			Object value;
			try {
				value = field.get(object);
			} catch (Exception e1) {
				throw new RelationFieldException(e1.getMessage());
			}
			
			// A null field value gives null here, and query then binds it through String.valueOf.
			value = findValueWithKey(value,relationField.parentRefKey());
			rs = ReverseQuery(value);
		}else {
			
			findParentRefKeyValue(object);
			rs = forwardQuery(parentRefKeyValue);
		}
		
		try {
			// Extra rows are ignored; with no rows the field keeps its current value.
			if(rs.next()) {
				Object refObject = rsToObject(rs,field.getType());
				field.set(object, refObject);
			}
		} catch (Exception e) {
			
			throw new RelationFieldException(e.getMessage());
		}
	}

	// Searches only fields declared directly on the object's class and returns null when none has
	// the given name.
	Object findValueWithKey(Object object, String key) throws RelationFieldException {
		if(object==null)
			return null;
		
		for (Field field : object.getClass().getDeclaredFields()) {
			if(field.getName().equals(key)) {
				field.setAccessible(true);
				try {
					return field.get(object);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RelationFieldException(e.getMessage());
				}
			}
			
		}
		return null;
	}

}
