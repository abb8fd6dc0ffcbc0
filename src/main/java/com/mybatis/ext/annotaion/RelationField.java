package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>用于描述表关系相关的信息
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface RelationField {
	
	/**
	 * <p>{@code true} 反向, 即在顶层表也就是左边保存旁支表的ID或数据, 通过这个ID或数据找到下层包含太多信息表
	 */
	boolean reverse() default true;
	
	/**
	 * <p>携带Key <br/>
	 * <p>反向一对一下, 该字段客表示这对一对一关系的连接字段<br/>
	 * <p>正向多对多下, 该字段客表示这对多对多关系的连接字段
	 */
	String parentRefKey() default "id";
	
	/**
	 * <p>携带子键ID
	 */
	String childForeignKey() default "id";
	
	/**
	 * <p>连接数据库名称 默认通过字段类型推断</p>
	 *
	 * 例如: 
	 * <pre>
	 * Test test; -> test
	 * </pre>
	 * 
	 */
	String schema() default "";
	
	/**
	 * <p>查询返回字段
	 */
	String[] fields() default {}; 
	
}
