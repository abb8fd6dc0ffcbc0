/*
 * Bridge row of table employee_skill pairing an employee id with a skill id.
 */
package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>员工与技能的桥表 {@code employee_skill}
 */
@Schema
public class EmployeeSkill {

	private Integer employeeId;

	private Integer skillId;

}
