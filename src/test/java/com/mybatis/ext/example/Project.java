package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>项目, 表 {@code project}, 经桥表 {@code employee_project} 关联员工
 */
@Schema
public class Project {

	/**
	 * Many-to-many mapping sets only this id; table project supplies the name.
	 */
	private Integer id;

	private String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
