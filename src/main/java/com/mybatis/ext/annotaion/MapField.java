package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> 映射Map字段, 用于描述对应关联字段, 该字段不会自动存入<strong>数据库</strong> , 仅用于查询携带返回
 * <p> 标注了{@code @MapField}的字段不需要指定{@link Id}, 因为他是虚拟字段, 不会去存入数据库
 * <p> 例如: <i>MP.id(parent表ID)-->A.parent_id(子表外键ID)</i>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface MapField {
	
	/**
	 * <p> 关联字段的KEY
	 */
	String key();
	
	/**
	 * <p> 对应的实体表名
	 */
	String schema();
	
	/**
	 * <p> 对应的实体Class
	 */
	Class<?> clazz();
	
}
