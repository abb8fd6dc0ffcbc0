package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 级联保存, 用于标注目标字段, 在执行 <strong>SAVE</strong> 操作的时候级联更新子对象
 * <p>所有配置了该注解的实体字段需要配置 {@link RelationField} 进行关联配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface CascadeSave {
	
	
	/**
	 * 目标Schema, 默认通过{@link RelationField} 类型推断
	 *
	 * 例如: 
	 * <pre>
	 * @RelationField
	 * Test test; -> test
	 * </pre>
	 */
	String schema() default "";
	
}
