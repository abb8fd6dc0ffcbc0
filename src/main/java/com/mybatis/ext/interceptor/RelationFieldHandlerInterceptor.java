/*
 * Base MyBatis plugin that runs on ResultSetHandler.handleResultSets and fills fields carrying
 * both RelationField and the subclass's annotation type T, using extra queries on the same
 * connection. intercept stores the connection, lets the original call run, and then walks the
 * returned objects. For each matching field, it sets shared state (schema, relationFields,
 * parentRefKey and childForeignKey) and then calls the subclass's fetch. fetch reads that state
 * through forwardQuery, inQuery and rsToObject. Because this state lives in instance fields,
 * intercept holds the instance's lock for the whole call.
 */
package com.mybatis.ext.interceptor;

import com.mybatis.ext.annotaion.RelationField;
import com.mybatis.ext.annotaion.RelationFieldException;
import com.mybatis.ext.annotaion.Schema;
import com.mybatis.ext.annotaion.VirtualField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>RelationFieldHandlerInterceptor</strong>
 * <p>SELECT拦截器处理,<i>需要同特定的Annotation配合使用</i>, 
 * <p>提供了同返回对象的拦截拦截后的处理方法, 包含了查询字段在业务遍历中的匹配和获取
 * <p>具体实现需要参考{@link ManyToManyFieldHandlerInterceptor}, {@link OneToManyFieldHandlerInterceptor}
 * <p>{@link OneToOneFieldHandlerInterceptor}与{@link MapFieldHandlerInterceptor}
 * <p><i>这些功能未完全实现与剥离, 因此难免存在一些奇怪的实现</i>
 * <p>这是一个抽象类
 * 
 * <p>每次 Mybatis Query(SELECT) 与 Connection 持有都会自动携带本拦截器, 方便IN处理查询
 * @param T 实现子类需要指定具体的 {@link Annotation}
 */
public abstract class RelationFieldHandlerInterceptor<T extends Annotation> implements Interceptor {
	
	{
		logger = LoggerFactory.getLogger(this.getClass());
	}
	
	Logger logger;
	/**
	 * 数据库连接
	 */
	Connection conn;
	
	/**
	 * 连接数据库名
	 */
	String schema;
	
	/**
	 * 父级携带Key
	 */
	String parentRefKey;
	
	/**
	 * 子级携带Key
	 */
	String childForeignKey;
	
	/**
	 * 父级携带键ID值
	 */
	Object parentRefKeyValue;
	
	/**
	 * 查询返回字段
	 */
	List<String> relationFields;
	
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// The lock serialises calls on this instance, since conn, schema and the keys are
		// overwritten for every call and every field.
		synchronized (this) {
			Object results = null;
			
			// 准备信息
			PreparedStatement st = (PreparedStatement) invocation.getArgs()[0];
			conn = st.getConnection();
			
			// 执行查询不变
			results = invocation.proceed();
			// Statements whose toString contains COUNT(1) skip the relation step and return their
			// results unchanged. What toString contains depends on the JDBC driver.
			if(-1==st.toString().indexOf("COUNT(1)")) {
				// 消息回传结果处理
				processResults((List<?>) results);
			}
			return results;
		}
	}

	/**
	 * 参数泛型检查
	 */
	@SuppressWarnings("unchecked")
	public boolean hasAnnotation(Field field) {
		// 获取泛型超类
		final ParameterizedType genType = (ParameterizedType) this.getClass().getGenericSuperclass();
		// 获取泛型参数
		final Type[] params = genType.getActualTypeArguments();
		// params[0] is T only when the runtime class directly extends this class with a concrete
		// type argument, as the interceptors in this package do.
		return field.isAnnotationPresent((Class<Annotation>) params[0]);
	}

	/**
	 * 子类实现具体的关联字段处理
	 * @param object
	 * @param field
	 * @throws Exception
	 */
	public abstract void fetch(Object object, Field field) throws Exception;
	
	/**
	 * 遍历查询返回结果处理
	 * @param results
	 */
	void processResults(List<?> results) throws Exception {
		// Only fields declared on each result's own class are examined. findSchema,
		// findRelationFields and findRelationKey must run before fetch, because fetch and the
		// query helpers read the state they set.
		for (Object result : results) {
			if (result == null)
				continue;
			for (Field field : result.getClass().getDeclaredFields()) {
				
				if(field.isAnnotationPresent(RelationField.class)&&hasAnnotation(field)) {
					
					if(field.isAnnotationPresent(VirtualField.class)) {
						// A field carrying both annotations stops the whole result processing with
						// an exception.
						throw new RelationFieldException("Annotations: @RelationField and @VirtualField are mutually exclusive.");
					}
					field.setAccessible(true);
					findSchema(field);
					findRelationFields(field);
					findRelationKey(field);
					fetch(result,field);
				}
			}
		}
	}
	
	/**
	 * 查找关联字段携带数据
	 * @param field
	 */
	protected void findRelationFields(Field field) {
		RelationField relationField =field.getAnnotation(RelationField.class);
		relationFields = new ArrayList<>();
		
		relationFields.addAll(Arrays.asList(relationField.fields()));
		// childForeignKey is always appended, so the list has at least one entry. For example,
		// fields={"name"} with the default key gives [name, id], which query joins into "name,id".
		relationFields.add(relationField.childForeignKey());
		
	}

	/**
	 * 查找关联字段携带
	 * @param object
	 */
	protected void findParentRefKeyValue(Object object) {
		// When no declared field matches parentRefKey, parentRefKeyValue keeps whatever value it
		// held before.
		for (Field field : object.getClass().getDeclaredFields()) {
			if(field.getName().equals(parentRefKey)) {
				field.setAccessible(true);
				try {
					parentRefKeyValue = field.get(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
	
	/**
	 * 默认查询字段与表关联字段在<strong>未指定</strong>情况下相同
	 * @param field
	 */
	private void findRelationKey(Field field) {
		RelationField dbRef =field.getAnnotation(RelationField.class);
		
		parentRefKey = dbRef.parentRefKey();
		childForeignKey = dbRef.childForeignKey();
	}

	/**
	 * 将结果集转为指定类型的对象
	 * @param rs
	 * @param objType
	 * @return
	 */
	protected Object rsToObject(ResultSet rs,Class<?>objType) throws InstantiationException, IllegalAccessException {
		
		Object refObject = null;
		List<String> fieldsList = new ArrayList<>();
		
		// objType needs an accessible no-argument constructor, otherwise newInstance throws.
		refObject = objType.newInstance();
		
		// 获取所有字段的白名单
		for (Field f : refObject.getClass().getDeclaredFields()) {
			
			// 非正常属性排除
			if(f.getType().isAnnotationPresent(Schema.class) || f.isAnnotationPresent(VirtualField.class))
				continue;
			if(fieldsList.size()>1&&!fieldsList.contains(f.getName())) {
				continue;
			}
			
			String name = f.getName();
			f.setAccessible(true);
			// serialVersionUID is skipped because it is a static constant, not a column.
			if (!name.equals("serialVersionUID")) {
				try {
					// Each property reads the column named by humpToLine, for example userName
					// reads user_name. An SQLException, such as a missing column, leaves that
					// property unset.
					f.set(refObject,rs.getObject(humpToLine(name)));
				} catch (SQLException e) {}
			}
		}
		return refObject;
	}
	
	/**
	 * 正向查询, 在关联字段是主键的时候常用
	 * @param parentValue
	 * @return
	 * @throws RelationFieldException 
	 */
	public ResultSet forwardQuery(Object parentValue) throws RelationFieldException {
		// Matches the child foreign key column of schema against the parent's value.
		return query(schema, childForeignKey, parentValue);
	}
	
	/**
	 * 逆向查询, 在关联字段是索引的时候常用
	 * @param fieldValue
	 * @return
	 * @throws RelationFieldException
	 */
	public ResultSet ReverseQuery(Object fieldValue) throws RelationFieldException {
		// Matches the parentRefKey column of schema against the given value.
		return query(schema, parentRefKey, fieldValue);
	}
	
	/**
	 * 桥接字段查询（处理多对多关系结构）
	 * @param schema
	 * @param leftValue
	 * @param childForeignKey
	 * @return
	 * @throws RelationFieldException
	 */
	public ResultSet bridgeQuery(String schema ,Object leftValue, String childForeignKey) throws RelationFieldException {
		
		// The column comes after the value here, while query takes the column first.
		return query(schema, childForeignKey, leftValue);
	}
	
	public ResultSet forwardInQuery(List<Object> parentValue) throws RelationFieldException {
		return inQuery(schema, childForeignKey, parentValue);
	}
	
	public ResultSet query(String schema ,String key, Object value) throws RelationFieldException {
		if(schema==null)
			throw new RelationFieldException("Schema cannot be null");
		if(key==null)
			throw new RelationFieldException(new StringBuilder("Schema: ").append(schema).append("Key cannot be null").toString());
		
		String fields = "*";
		
		// An explicit column list is used only when relationFields holds more than the
		// always-present child key; otherwise every column is selected.
		if(relationFields.size()>1) {
			StringBuilder sb = new StringBuilder();
			for (String string : relationFields) {
				sb.append(string).append(",");
			}
			fields = sb.substring(0, sb.length()-1);
		}
		
		// Table and column names are written into the SQL text inside backquotes; only the value
		// is bound as a parameter.
		String query = String.format("SELECT %s FROM `%s` WHERE `%s` = ?", fields, schema, key);
		try {
			PreparedStatement pst = conn.prepareStatement(query);
			// The value is bound as its String.valueOf text, whatever its Java type.
			pst.setString(1, String.valueOf(value));
			// The returned ResultSet is left open for the caller to read.
			return pst.executeQuery();
		} catch (SQLException e) {
			throw new RelationFieldException(e.getMessage());
		}
	}
	
	public ResultSet inQuery(String schema ,String key, List<Object> values) throws RelationFieldException {
		if(schema==null)
			throw new RelationFieldException("Schema cannot be null");
		if(key==null)
			throw new RelationFieldException(new StringBuilder("Schema: ").append(schema).append("Key cannot be null").toString());
		
		String fields = "*";
		
		if(relationFields.size()>1) {
			StringBuilder sb = new StringBuilder();
			for (String string : relationFields) {
				sb.append(string).append(",");
			}
			fields = sb.substring(0, sb.length()-1);
		}
		
		String query = String.format("SELECT %s FROM `%s` WHERE `%s` in (", fields, schema, key);
		StringBuilder qSb = new StringBuilder(query);
		for (@SuppressWarnings("unused")
		Object object : values) {
			qSb.append("?").append(",");
		}
		// Each value adds "?," and the fixed literal then closes the list. Two values give "in
		// (?,?,-999)".
		qSb.append("-999)");
		
		try {
			PreparedStatement pst = conn.prepareStatement(qSb.toString());
			int index = 1;
			for (Object object : values) {
				// Values are bound with setObject and keep their own types, unlike the string
				// binding in query.
				pst.setObject(index++, object);
			}
			return pst.executeQuery();
		} catch (SQLException e) {
			throw new RelationFieldException(e.getMessage());
		}
	}

	/**
	 * An explicit RelationField.schema wins. Otherwise the simple type name becomes lower snake
	 * case. For a Set or List type, schema is left as it was, so the subclass's own annotation
	 * must supply it.
	 */
	private void findSchema(Field field) {

		RelationField dbRef =field.getAnnotation(RelationField.class);
		if(dbRef.schema()!=null&&dbRef.schema().length()>0) {
			schema = dbRef.schema();
			return ;
		}
		
		/** 自动映射类型*/
		String refName = field.getType().getSimpleName();
		// 可能传参Set or List
		if(refName.matches("Set")||refName.matches("List"))
			return;
		
		Pattern p = Pattern.compile("([A-Z])");
		Matcher m = p.matcher(refName);
		String group ,mString;
		int i = 0;
		// Each uppercase letter is replaced in turn: the first by its lower case, later ones by
		// underscore plus lower case. For example, UserExt becomes userExt, then user_ext.
		while (m.find()) {
			group = m.group(1);
			mString = i==0?group:"_"+group;
			refName = refName.replaceFirst(group, mString.toLowerCase());
			i++;
		}

		schema = refName ;
	}

	@Override
	public Object plugin(Object target) {
		// Plugin.wrap proxies the target only for the signatures declared in the subclass's
		// @Intercepts, here handleResultSets.
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {
		// 配置文件属性注入，无关紧要
	}
	
	/** 匹配大写字母  */
	private static Pattern humpPattern = Pattern.compile("[A-Z]");

	/**
	 * 转换驼峰命名  <br/>
	 * @param name
	 * @return
	 */
	public static String humpToLine(String name) {
		// Every uppercase letter becomes an underscore followed by its lower case, so userName
		// gives user_name, and a leading capital gives a leading underscore, as in Id to _id.
		Matcher matcher = humpPattern.matcher(name);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase());
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
