/*
 * Employee entity with one field per relation kind that the interceptors fill after a select. The
 * kinds are reverse and forward one-to-one, one-to-many into a List and a Set, a bridged
 * one-to-many, many-to-many and a list of maps per child row. Only id and name come from the
 * mapped row. The getters expose each result to tests, and toString prints every relation field
 * for the example run.
 */
package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.BridgeQuery;
import com.mybatis.ext.annotaion.ManyToManyField;
import com.mybatis.ext.annotaion.MapField;
import com.mybatis.ext.annotaion.OneToManyField;
import com.mybatis.ext.annotaion.OneToOneField;
import com.mybatis.ext.annotaion.RelationField;
import com.mybatis.ext.annotaion.Schema;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>员工, 表 {@code employee}, 每种关联字段各一个
 */
@Schema
public class Employee {

	private Integer id;

	private String name;

	/**
	 * 反向一对一: 映射只给出 id, 其余由表 {@code dept} 填充
	 */
	@RelationField
	@OneToOneField
	private Dept dept;

	/**
	 * 正向一对一: 表 {@code work_profile} 中 {@code employee_id} 等于本员工 id 的行
	 */
	@RelationField(reverse = false, childForeignKey = "employee_id")
	@OneToOneField
	private WorkProfile workProfile;

	/**
	 * Task rows whose employee_id equals this employee's id, read in the order the test expects:
	 * Design, Code, Review.
	 */
	@RelationField(childForeignKey = "employee_id")
	@OneToManyField(clazz = Task.class, schema = "task")
	private List<Task> tasks;

	/**
	 * Same child rows as tasks, but collected into a Set, so order is lost and the test compares
	 * them as sets.
	 */
	@RelationField(childForeignKey = "employee_id")
	@OneToManyField(clazz = Task.class, schema = "task")
	private Set<Task> taskSet;

	/**
	 * 经桥表: 以本员工 id 匹配 {@code employee_skill.employee_id}, 取回 {@code skill_id} 再查 {@code skill.id}
	 */
	@RelationField
	@OneToManyField(clazz = Skill.class, schema = "skill")
	@BridgeQuery(leftKey = "id", bridgeKey = "skill_id", rightKey = "employee_id", schema = "employee_skill", clazz = EmployeeSkill.class)
	private List<Skill> skills;

	/**
	 * 多对多: 映射的 collection 只给出各项目的 id, 由表 {@code project} 换成完整的行
	 */
	@RelationField
	@ManyToManyField(clazz = Project.class, schema = "project")
	private List<Project> projects;

	/**
	 * One map per task row of this employee, keyed by Task property names; the test reads values
	 * such as id back as strings.
	 */
	@RelationField(childForeignKey = "employee_id")
	@MapField(key = "employee_id", schema = "task", clazz = Task.class)
	private List<Map<String, Object>> taskMaps;

	public String getName() {
		return name;
	}

	public Dept getDept() {
		return dept;
	}

	public WorkProfile getWorkProfile() {
		return workProfile;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public Set<Task> getTaskSet() {
		return taskSet;
	}

	public List<Skill> getSkills() {
		return skills;
	}

	public List<Project> getProjects() {
		return projects;
	}

	public List<Map<String, Object>> getTaskMaps() {
		return taskMaps;
	}

	/**
	 * Unfilled relations print as null, so the output shows which fields the interceptors set.
	 */
	@Override
	public String toString() {
		return String.format("%s: dept=%s, workProfile=%s, tasks=%s, taskSet=%s, skills=%s, projects=%s, taskMaps=%s",
				name, dept, workProfile, tasks, taskSet, skills, projects, taskMaps);
	}

}
