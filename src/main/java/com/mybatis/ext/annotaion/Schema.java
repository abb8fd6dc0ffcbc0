package com.mybatis.ext.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> 用于指定对应的数据库表名 </br>
 * <p> 在没有设定的情况下默认为小写<i>实体名</i> </br>
 * <p>例如: </br>
 * <p>{@code UserExt} -> {@code user_ext} </br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Schema {
	
	/**
	 * <p>非默认情况下使用自定义表名称
	 */
	public String name() default "";
	
}
