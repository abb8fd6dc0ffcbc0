/*
 * Department entity for table dept; toString prints the name, which tests compare.
 */
package com.mybatis.ext.example;

import com.mybatis.ext.annotaion.Schema;

/**
 * <p>部门, 表 {@code dept}
 */
@Schema
public class Dept {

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
