package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>工作档案, 表 {@code work_profile}, 以 {@code employee_id} 关联员工
 */
@Schema
public class WorkProfile {

	private Integer id;

	/**
	 * The forward one-to-one finds this row where this column equals the employee's id.
	 */
	private Integer employeeId;

	private String title;

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}

}
