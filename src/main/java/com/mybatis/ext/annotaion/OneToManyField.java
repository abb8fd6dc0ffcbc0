package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>用于描述一对多级联关系表, 如果关系为多对多, 需要废弃{@link OneToManyField}字段的描述, 改为 {@link BridgeQuery} 附加一个 {@link OneToManyField} 
 * <p>{@link OneToManyField} 与 {@link BridgeQuery} 应该为同一个字段, 应该配套使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface OneToManyField {
	
	/**
	 * <p>关联字段的类型
	 */
	Class<?> clazz();
	
	/**
	 * <p>连接数据库名称</p>
	 */
	String schema();

}
