package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>技能, 表 {@code skill}, 经桥表 {@code employee_skill} 关联员工
 */
@Schema
public class Skill {

	/**
	 * Looked up by skill.id using skill_id values taken from employee_skill.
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
