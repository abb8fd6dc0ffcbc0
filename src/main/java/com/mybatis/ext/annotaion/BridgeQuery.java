package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>用于描述多对多关系桥表相关信息, 用于注解 {@link OneToManyField}等, {@code 如果存在这个注解应是多对多关系}
 * <p>如: <i>了解桥接表做法</i>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface BridgeQuery {
	
	/**
	 * 左连接字段
	 */
	String leftKey();
	
	/**
	 * 桥表返回字段
	 */
	String bridgeKey();
		
	/**
	 * 右连接字段
	 */
	String rightKey();
	
	/**
	 * 桥表数据库名
	 */
	String schema();
	
	/**
	 * 桥接表对应实体CLass
	 */
	Class<?> clazz();

}
