/*
 * Builds a MyBatis session factory from mybatis-config.xml and resets the sample tables by running
 * example.sql. It then prints every employee returned by EmployeeMapper.findAll.
 */
package com.mybatis.ext.example;

import java.io.Reader;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * <p>示例: MyBatis 按 mybatis-config.xml 加载全部拦截器, 以 example.sql 重建数据, 查询员工并打印每个关联字段
 */
public class Example {

	/**
	 * 构建 SqlSessionFactory, 并执行 example.sql 重建示例表与数据
	 */
	public static SqlSessionFactory open() throws Exception {
		SqlSessionFactory factory;
		try (Reader config = Resources.getResourceAsReader("mybatis-config.xml")) {
			factory = new SqlSessionFactoryBuilder().build(config);
		}
		// The script runs on a separate session that closes before the factory is returned, so
		// later sessions start on reset data.
		try (SqlSession session = factory.openSession(); Reader sql = Resources.getResourceAsReader("example.sql")) {
			ScriptRunner runner = new ScriptRunner(session.getConnection());
			// A null log writer stops ScriptRunner from echoing each statement.
			runner.setLogWriter(null);
			runner.runScript(sql);
		}
		return factory;
	}

	public static void main(String[] args) throws Exception {
		try (SqlSession session = open().openSession()) {
			for (Employee employee : session.getMapper(EmployeeMapper.class).findAll()) {
				System.out.println(employee);
			}
		}
	}

}
