/*
 * Prepares SQL that uses ":name" parameters and "<<...>>" dynamic sections so it can run only to
 * read column metadata. Parameter names are read character by character up to a separator.
 * replaceParameter uses the same separators to decide where a name ends, and toRunableSQL joins
 * both steps with the removal of dynamic sections.
 */
package com.tortevan.eaf.hbmtool.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryUtils {
	
	private static final Pattern SQLParameterPattern = Pattern.compile(":(\\w+)");

	/**
	 * Non-greedy, so "<<a>> x <<b>>" matches two sections and keeps " x ".
	 */
	private static final Pattern DynamicParameterPattern = Pattern.compile("<<.*?>>");
	
	/**
	 * Characters that end a parameter name; a name runs from ':' to the next one of these or to
	 * the end of the text.
	 */
	private static Set<Integer> SQL_SEPARATORSET = new HashSet<Integer>();

	static{
		for(char c : " \n\r\f\t,:()=<>&|+-=/*'^![]#~\\".toCharArray())
			SQL_SEPARATORSET.add((int) c);
	}
	
	// collects the names following ':' up to the next separator character
	public static Set<String> getSqlNamedParameters(String sql){
		if(sql == null || (sql = sql.trim()).length() == 0)
			return Collections.emptySet();
		
		Set<String> result = new LinkedHashSet<String>();
		StringReader reader = new StringReader(sql);
		try{
			int c;
			// The first names are kept in insertion order. Trace for "id=:id and": after ':' it
			// reads 'i', peeks 'd' and adds nothing; it then reads 'd', peeks ' ' and adds "id".
			// The space read next ends the inner loop.
			while((c = reader.read()) != -1){
				if(c == ':'){
					StringBuilder buff = new StringBuilder();
					int c1;
					while((c1 = reader.read()) != -1){
						if(SQL_SEPARATORSET.contains(c1))
							break;
						
						buff.append((char) c1);
						// mark and reset make the extra read a peek, so the next loop pass reads
						// the same character again.
						reader.mark(1);
						c1 = reader.read();
						if(SQL_SEPARATORSET.contains(c1) || c1 == -1)
							result.add(buff.toString());
						
						reader.reset();
					}
				}
			}
		}
		catch(IOException e){
			throw new RuntimeException(e);
		}
		
		return result;
	}
	
	/**
	 * Replaces ":name" only where the name ends at a separator, as getSqlNamedParameters reads it,
	 * so ":id" leaves ":idx" alone.
	 */
	public static String replaceParameter(String sql, String name, String value){
		StringBuilder result = new StringBuilder(sql);
		String target = ':' + name;
		int i = result.indexOf(target);
		while(i >= 0){
			int end = i + target.length();
			// Searching resumes after the inserted value, so a value that itself contains ":name"
			// is never replaced again.
			if(end == result.length() || SQL_SEPARATORSET.contains((int) result.charAt(end))){
				result.replace(i, end, value);
				end = i + value.length();
			}
			i = result.indexOf(target, end);
		}
		return result.toString();
	}
	
	public static String toRunableSQL(String sql) throws Exception {
	    	
	    	if(StringUtils.isEmpty(sql))
			throw new IllegalArgumentException("sql");
	    	
	    	// Each parameter becomes a literal null, so "where id = :id" turns into "where id =
	    	// null".
	    	Set<String> parameters = getSqlNamedParameters(sql);
	    	for(String param : parameters)
	    		sql = replaceParameter(sql, param, "null");
	    	
	    	Matcher dyMatcher = DynamicParameterPattern.matcher(sql);
	    	if(dyMatcher.find()){
			sql = dyMatcher.replaceAll("");
	    	}
	    	
	    	// wrap so the query yields only column metadata and no rows
	    	return "SELECT * FROM (" + sql + ") trun WHERE 1 = 0";
	    }

}
