package com.mybatis.ext.example;

import java.util.List;

/**
 * <p>员工查询, 见 EmployeeMapper.xml
 */
public interface EmployeeMapper {

	/**
	 * Tests take the first result as Alice and the second as Bob.
	 */
	List<Employee> findAll();

}
