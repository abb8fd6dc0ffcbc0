/*
 * Runs the relation interceptors end to end through MyBatis. One-time setup builds the factory and
 * reloads the example data. It also registers an extra annotation mapper and a task_tag view, and
 * loads Alice and Bob once. Feature tests read relation fields off those two employees, while rule
 * tests run RuleMapper queries against small nested classes that each trip one mapping rule or
 * error path. Every query goes through select, which opens and closes its own session.
 */
package com.mybatis.ext.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mybatis.ext.annotaion.BridgeQuery;
import com.mybatis.ext.annotaion.OneToManyField;
import com.mybatis.ext.annotaion.OneToOneField;
import com.mybatis.ext.annotaion.RelationField;
import com.mybatis.ext.annotaion.RelationFieldException;
import com.mybatis.ext.annotaion.VirtualField;
import com.mybatis.ext.example.Employee;
import com.mybatis.ext.example.EmployeeMapper;
import com.mybatis.ext.example.Example;
import com.mybatis.ext.example.Project;
import com.mybatis.ext.example.Skill;
import com.mybatis.ext.example.Task;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>经 MyBatis 在 MariaDB 上测试各拦截器: 拦截器由示例的 mybatis-config.xml 注册, 数据由 example.sql 写入
 * <p>每个功能一个测试, 然后是这些功能依赖的规则与异常路径
 */
public class RelationFieldHandlerInterceptorTest {

	/**
	 * Shared by all tests and set once in open, where Example.open also resets the data.
	 */
	static SqlSessionFactory factory;

	/**
	 * Loaded once and read by several tests, so no test may change these objects.
	 */
	static Employee alice, bob;

	@BeforeClass
	public static void open() throws Exception {
		factory = Example.open();
		// RuleMapper is annotation-only, so it is added to the configuration at runtime rather
		// than through the XML config.
		factory.getConfiguration().addMapper(RuleMapper.class);
		try (SqlSession session = factory.openSession(); Statement st = session.getConnection().createStatement()) {
			// TaggedRelation derives its table name task_tag from the type name, so this view over
			// task must exist first; CREATE OR REPLACE lets setup run again.
			st.execute("CREATE OR REPLACE VIEW task_tag AS SELECT * FROM task");
		}
		// The tests assume findAll returns Alice first and Bob second.
		List<Employee> employees = select(EmployeeMapper.class, EmployeeMapper::findAll);
		alice = employees.get(0);
		bob = employees.get(1);
	}

	/**
	 * The session closes once the query returns, yet tests read relation fields afterwards, so
	 * everything they check must be filled during the query itself.
	 */
	static <M, T> T select(Class<M> mapper, Function<M, T> query) {
		try (SqlSession session = factory.openSession()) {
			return query.apply(session.getMapper(mapper));
		}
	}

	/**
	 * Names come out in the collection's iteration order; for a Set that order is unspecified, so
	 * the Set test compares HashSets.
	 */
	static <E> List<String> names(Collection<E> items, Function<E, String> name) {
		return items.stream().map(name).collect(Collectors.toList());
	}

	@Test
	public void oneToOneReverseFillsIdOnlyObject() {
		assertEquals("R&D", alice.getDept().getName());
		assertEquals("Sales", bob.getDept().getName());
	}

	@Test
	public void oneToOneForwardFindsRowByChildForeignKey() {
		assertEquals("Engineer", alice.getWorkProfile().getTitle());
		assertEquals("Account manager", bob.getWorkProfile().getTitle());
	}

	@Test
	public void oneToManyFillsListAndSet() {
		assertEquals(Arrays.asList("Design", "Code", "Review"), names(alice.getTasks(), Task::getTitle));
		assertEquals(new HashSet<>(Arrays.asList("Call", "Offer")), new HashSet<>(names(bob.getTaskSet(), Task::getTitle)));
	}

	@Test
	public void oneToManyWithBridgeQueryFetchesLinkedItems() {
		assertEquals(Arrays.asList("Java", "SQL"), names(alice.getSkills(), Skill::getName));
		assertEquals(Arrays.asList("Negotiation"), names(bob.getSkills(), Skill::getName));
	}

	@Test
	public void manyToManyReplacesIdOnlyElements() {
		assertEquals(Arrays.asList("Gemini", "Mercury"), names(bob.getProjects(), Project::getName));
	}

	@Test
	public void mapFieldDescribesEachChildRow() {
		List<Map<String, Object>> maps = bob.getTaskMaps();
		assertEquals(2, maps.size());
		assertEquals("Call", maps.get(0).get("title"));
		// The Integer id 4 appears as the string "4", so map values hold string forms of the
		// property values.
		assertEquals("4", maps.get(0).get("id"));
		assertEquals("2", maps.get(1).get("employeeId"));
	}

	@Test
	public void sqlLoggerLogsSelectWithoutDriverPrefix() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for a buffer to capture the logger; the finally block restores it
		// even if the query throws.
		System.setErr(new PrintStream(log, true));
		try {
			select(EmployeeMapper.class, EmployeeMapper::findAll);
		} finally {
			System.setErr(err);
		}
		// The pattern has no DOTALL flag, so only the gap after SELECT may cross a line break;
		// "e.id, e.name" and "FROM employee e" must share one line.
		assertTrue(log.toString(), Pattern.compile("SQLLoggerInterceptor - SELECT\\s+e\\.id, e\\.name.*FROM employee e").matcher(log.toString()).find());
		// The driver's statement class name must not appear, so only the bare SQL is logged.
		assertFalse(log.toString(), log.toString().contains("ClientPreparedStatement"));
	}

	@Test
	public void tableNameFromTypeWithRepeatedCapital() {
		// TaggedRelation sets no schema, so this lookup reads the task_tag view, where Alice's
		// relation resolves to Design.
		assertEquals("Design", select(RuleMapper.class, RuleMapper::findTaggedRelation).get(0).taskTag.title);
	}

	@Test
	public void relationErrorsFailTheSelect() {
		// Each bad mapping raises RelationFieldException, which MyBatis wraps in
		// PersistenceException, so the test checks the cause.
		PersistenceException virtual = assertThrows(PersistenceException.class, () -> select(RuleMapper.class, RuleMapper::findVirtualRelation));
		assertTrue(virtual.getCause() instanceof RelationFieldException);
		PersistenceException collection = assertThrows(PersistenceException.class, () -> select(RuleMapper.class, RuleMapper::findCollectionRelation));
		assertTrue(collection.getCause() instanceof RelationFieldException);
		PersistenceException bridge = assertThrows(PersistenceException.class, () -> select(RuleMapper.class, RuleMapper::findMissingBridgeKey));
		assertTrue(bridge.getCause() instanceof RelationFieldException);
	}

	@Test
	public void childGetsOnlySelectedAndRealFields() {
		RestrictedRelation relation = select(RuleMapper.class, RuleMapper::findRestrictedRelation).get(0);
		Task task = relation.tasks.get(0);
		assertEquals("Design", task.getTitle());
		assertEquals(Integer.valueOf(1), task.getEmployeeId());
		// fields = "title" limits the child query to title plus the childForeignKey column, so id
		// stays null while employeeId is set to 1.
		assertNull(task.getId());
		TaskRow row = relation.rows.get(0);
		// With no fields list every column is queried, yet only id is set on TaskRow.
		assertNotNull(row.id);
		assertNull(row.title);
		assertNull(row.employeeId);
	}

	@Test
	public void countStatementIsNotFilled() {
		// name is mapped from the row, while dept and tasks stay null because no relation was
		// filled.
		Employee counted = select(RuleMapper.class, RuleMapper::findCounted).get(0);
		assertEquals("Alice", counted.getName());
		assertNull(counted.getDept());
		assertNull(counted.getTasks());
	}

	/**
	 * 规则用例的查询, 均取员工 Alice
	 */
	public interface RuleMapper {

		@Select("SELECT id FROM employee WHERE id = 1")
		List<VirtualRelation> findVirtualRelation();

		@Select("SELECT id FROM employee WHERE id = 1")
		List<CollectionRelation> findCollectionRelation();

		@Select("SELECT id FROM employee WHERE id = 1")
		List<RestrictedRelation> findRestrictedRelation();

		/**
		 * COUNT appears only inside a subquery, and the statement still returns a full employee
		 * row; that alone keeps the relations unfilled.
		 */
		@Select("SELECT id, name FROM employee WHERE id = 1 AND (SELECT COUNT(1) FROM task) > 0")
		List<Employee> findCounted();

		@Select("SELECT id FROM employee WHERE id = 1")
		List<TaggedRelation> findTaggedRelation();

		@Select("SELECT id FROM employee WHERE id = 1")
		List<MissingBridgeKey> findMissingBridgeKey();

	}

	public static class VirtualRelation {

		Integer id;

		@RelationField(childForeignKey = "employee_id")
		@OneToManyField(clazz = Task.class, schema = "task")
		@VirtualField
		List<Task> tasks;

	}

	/**
	 * The field is declared as Collection rather than List or Set, and filling it fails with
	 * RelationFieldException.
	 */
	public static class CollectionRelation {

		Integer id;

		@RelationField(childForeignKey = "employee_id")
		@OneToManyField(clazz = Task.class, schema = "task")
		Collection<Task> tasks;

	}

	/**
	 * 桥表 employee_skill 中没有 bridgeKey 列
	 */
	public static class MissingBridgeKey {

		Integer id;

		@RelationField
		@OneToManyField(clazz = Skill.class, schema = "skill")
		@BridgeQuery(leftKey = "id", bridgeKey = "tag_id", rightKey = "employee_id", schema = "employee_skill", clazz = Skill.class)
		List<Skill> skills;

	}

	/**
	 * 未指定 schema: 表名 task_tag 取自类型名 TaskTag
	 */
	public static class TaggedRelation {

		Integer id;

		/**
		 * reverse = false looks up view rows whose employee_id equals this id; Alice has several
		 * such rows, and the test expects Design here.
		 */
		@RelationField(reverse = false, childForeignKey = "employee_id")
		@OneToOneField
		TaskTag taskTag;

	}

	public static class TaskTag {

		String title;

	}

	public static class RestrictedRelation {

		Integer id;

		/**
		 * 只查 title 与 childForeignKey
		 */
		@RelationField(fields = "title", childForeignKey = "employee_id")
		@OneToManyField(clazz = Task.class, schema = "task")
		List<Task> tasks;

		/**
		 * No fields list, so every task column is requested, and TaskRow's own field rules decide
		 * what gets set.
		 */
		@RelationField(childForeignKey = "employee_id")
		@OneToManyField(clazz = TaskRow.class, schema = "task")
		List<TaskRow> rows;

	}

	/**
	 * 表 task 的行: title 为虚拟字段, employeeId 的类型带 @Schema, 二者都不从行中取值
	 */
	public static class TaskRow {

		/**
		 * The only TaskRow field set from the row; the test checks just that it is non-null.
		 */
		Integer id;

		@VirtualField
		String title;

		Employee employeeId;

	}

}
