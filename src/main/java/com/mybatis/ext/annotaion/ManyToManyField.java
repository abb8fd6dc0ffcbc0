package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> 多对多关联字段, 桥表使用 {@link ManyToManyField}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface ManyToManyField {
	
	/**
	 * <p> 对应的实体Class
	 */
	Class<?> clazz();
	
	/**
	 * <p> 对应的实体表名
	 */
	String schema();
	
}
