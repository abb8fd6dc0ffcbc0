/*
 * Unchecked MyBatis persistence exception that the interceptors throw when a relation field cannot
 * be read, queried or filled.
 */
package com.mybatis.ext.annotaion;

import org.apache.ibatis.exceptions.PersistenceException;

/**
 * <p>关联字段异常
 */
public class RelationFieldException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	public RelationFieldException() {
		super();
	}
	
	public RelationFieldException(final String message) {
		super(message);
	}
	
}
