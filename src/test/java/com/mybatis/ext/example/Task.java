package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>任务, 表 {@code task}, 以 {@code employee_id} 关联员工; {@link com.mybatis.ext.annotaion.MapField} 经公开的 getter 读取
 */
@Schema
public class Task {

	private Integer id;

	private Integer employeeId;

	private String title;

	/**
	 * MapField reads these public getters, and each one becomes a map key, e.g. employeeId.
	 */
	public Integer getId() {
		return id;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}

}
