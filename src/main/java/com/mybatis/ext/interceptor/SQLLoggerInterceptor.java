/*
 * Logs each query's SQL before MyBatis maps its results, by intercepting
 * ResultSetHandler.handleResultSets, flattening the statement's toString text and then letting
 * result handling proceed.
 */
package com.mybatis.ext.interceptor;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Intercepts({ @Signature(
		type = ResultSetHandler.class,
		method = "handleResultSets",
		args = {Statement.class})
})
public class SQLLoggerInterceptor implements Interceptor {
	Logger logger = LoggerFactory.getLogger(getClass());

	private void sqlLogger(String sql) {
		sql = sql.replace("\n", "");  
		// After newlines are removed, any run of tabs followed by whitespace collapses to one
		// space.
		Pattern p = Pattern.compile("\t+\\s+");
		Matcher m = p.matcher(sql);
		// the statement's text may carry a prefix before ": SELECT"; only the part after it is logged
        String[] ss = m.replaceAll(" ").split(": SELECT");
        // Exactly two parts means a single ": SELECT" was found; otherwise the whole flattened
        // text is logged.
        logger.info("SELECT {}", ss.length == 2 ? ss[1] : ss[0]);
	}
	
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// Holding the lock through proceed serializes both logging and result mapping across
		// threads.
		synchronized (this) {
			// Any non-PreparedStatement argument makes this cast throw.
			PreparedStatement st = (PreparedStatement)invocation.getArgs()[0];
			sqlLogger(st.toString());
			return invocation.proceed();
		}
	}

	@Override
	public Object plugin(Object target) {
		// Plugin.wrap proxies only targets implementing ResultSetHandler.
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {
		;
	}

}
