/*
 * Provides generic save, load, delete, list and count operations on Hibernate entities through a
 * session taken from the factory. Subclasses supply a filter prefix and a map from filter names to
 * entity property paths. Each operation fetches the session from the factory, rejects a null,
 * closed or disconnected one, and wraps failures in the matching DAO exception. select and count
 * build their HQL with createQueryString, which turns prefixed filter fields into where
 * conditions, prefixed sorts into an order by list, and dotted property paths into left outer
 * joins. Each condition comes from a getCriterion method chosen by the criterion's operator name,
 * and nested criteria recurse through createHibernateCritera.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.BaseDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.ObjectDeletedException;
import org.hibernate.Query;
import org.hibernate.Session;

public abstract class HibernateBaseDAO_LazyTest {

	/**
	 * The part of a builder method's name after this prefix is its operator key, so
	 * getCriterionILike is registered under ILike.
	 */
	private static final String CRITERION_METHOD_PREFIX = "getCriterion";

	/**
	 * Logs under the package name of HibernateBaseDAO, which is the package this class is in.
	 */
	private static final Log logger = LogFactory.getLog(HibernateBaseDAO.class.getPackage().getName());

	private SmHibernateDAOFactory factory;

	/**
	 * Maps each operator name to its builder method. It is filled once in the constructor and read
	 * by createHibernateCritera, and an operator with no entry yields a null condition.
	 */
	private Map<String, Method> criterionResolvedMapping = new HashMap<String, Method>();

	/**
	 * Keeps the factory for session lookups on every call and builds the operator table by
	 * reflection, so any getCriterion method with a matching signature becomes an operator without
	 * further registration.
	 */
	HibernateBaseDAO_LazyTest(SmHibernateDAOFactory factory) {
		this.factory = factory;

		// Criterion builders are looked up on this class; only methods named
		// getCriterion* with three parameters, a String first parameter and a String return are
		// registered.
		Method[] methods = HibernateBaseDAO_LazyTest.class.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith(CRITERION_METHOD_PREFIX) && methods[i].getParameterTypes().length == 3
					&& String.class.isAssignableFrom(methods[i].getParameterTypes()[0])
					&& String.class.isAssignableFrom(methods[i].getReturnType())) {
				// For example, getCriterionLowerEqual becomes the key LowerEqual, which must match
				// Filter.Criterion.getOp() exactly, case included.
				String key = methods[i].getName().substring(CRITERION_METHOD_PREFIX.length());
				criterionResolvedMapping.put(key, methods[i]);
			}
		}
	}

	/**
	 * session.update reattaches the object. If that call throws a HibernateException, merge is
	 * tried instead. Only a failure of merge, or a null, closed or disconnected session, becomes
	 * an UpdateException.
	 */
	public void update(BaseDTO obj) throws UpdateException, IllegalArgumentException {
		if ((obj == null) || (obj.getId() == null)) {
			throw new IllegalArgumentException("Object or object id cannot be null, object=\"" + obj + "\"");
		}
		// The date is set before any session call, so it stays changed on the object even when the
		// update fails.
		obj.setUpdateDate(new Date());

		try {
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        session.update(obj);
		}
		catch (HibernateException e) {
			try {
				// This call gets the session again and does not check that it is open or
				// connected; any Throwable it raises is wrapped.
				factory.getSession().merge(obj);
			}
			catch (Throwable t) {
				throw new UpdateException("Could not update object=\"" + obj + "\"", t);
			}
		} catch (DaoException e) {
			throw new UpdateException("Could not update object=\"" + obj + "\"", e);
		}
	}

	/**
	 * Discards any id the caller set, stamps the insert date and saves. Every exception, including
	 * the DaoException from the session check, ends as an InsertException.
	 */
	public void insert(BaseDTO obj) throws IllegalArgumentException, InsertException {
		if (obj == null) {
			throw new IllegalArgumentException("Object cannot be null, object=\"" + obj + "\"");
		}
		try {
			obj.setId(null);
			obj.setInsertDate(new Date());
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        session.save(obj);
		}
		catch (NonUniqueObjectException e) {
			// object already present in the session: report the failure
			throw new InsertException("Could not insert object=\"" + obj + "\"", e);
		}
		catch (Exception e) {
			throw new InsertException("Could not insert object=\"" + obj + "\"", e);
		}
	}

	/**
	 * An id is required so the object refers to an existing row. Any failure, including a null or
	 * closed session, becomes a DeleteException.
	 */
	public void delete(BaseDTO obj) throws IllegalArgumentException, DeleteException {
		if ((obj == null) || (obj.getId() == null)) {
			throw new IllegalArgumentException("Object or object id cannot be null, object=\"" + obj + "\"");
		}
		try {
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        session.delete(obj);
		}
		catch (Exception e) {
			throw new DeleteException("Could not delete object=\"" + obj + "\"", e);
		}
	}

	/**
	 * Loads the instance by id first, then deletes the loaded instance. get returns null for an
	 * unknown id, and that null is passed on to session.delete.
	 */
	public void delete(Integer id, Class<?> dtoClass) throws IllegalArgumentException, DeleteException {
		if ((id == null) || (dtoClass == null)) {
			throw new IllegalArgumentException("Object id or object class cannot be null, id=\"" + id
					+ "\", class=\"" + dtoClass + "\"");
		}
		try {
			BaseDTO hibObj = (BaseDTO) factory.getSession().get(dtoClass, id);
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        session.delete(hibObj);
		}
		catch (Exception e) {
			throw new DeleteException("Could not delete object with id=\"" + id + "\" of class \""
					+ dtoClass.getName() + "\"", e);
		}
	}

	/**
	 * Returns the entity or throws DtoNotFoundException. A missing row and an
	 * ObjectDeletedException both count as not found, while any other failure becomes a
	 * FindException.
	 */
	public BaseDTO find(Integer id, Class<?> dtoClass) throws DtoNotFoundException, FindException,
			IllegalArgumentException {
		if ((id == null) || (dtoClass == null)) {
			throw new IllegalArgumentException("Object id or object class cannot be null, id=\"" + id
					+ "\", class=\"" + dtoClass + "\"");
		}
		BaseDTO hibObj = null;
		try {
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        hibObj = (BaseDTO) session.get(dtoClass, id);
		}
		catch (ObjectDeletedException ode) {
			// object deleted in between, treated as not found
			hibObj = null;
		}
		catch (Exception e) {
			throw new FindException("Could not find object, id=\"" + id + "\", class=\"" + dtoClass.getName()
					+ "\"", e);
		}
		if (hibObj == null) {
			throw new DtoNotFoundException("Could not find dto, id=\"" + id + "\", class=\""
					+ dtoClass.getName() + "\"");
		}
		return hibObj;
	}

	@SuppressWarnings("unchecked")
	public List select(Filter filter, Class<?> dtoClass) throws IllegalArgumentException, SelectException {
		if (dtoClass == null) {
			throw new IllegalArgumentException("Object class cannot be null, class=\"" + dtoClass + "\"");
		}

		List resultList = new ArrayList();
		String query = null;

		// Errors thrown while building the query are only logged here, and query then stays null.
		try {
			query = createQueryString(filter, dtoClass);
		}
		catch (Exception e) {
			logger.fatal("Error in internal method");
		}

		try {
			// distinct keeps root rows from repeating when joins are added for filtered or sorted
			// associations.
			query = "select distinct this " + query;

			logger.trace("Created query=\"" + query + "\"");
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        Query q = session.createQuery(query);

			// from and to are inclusive indexes. With from=10 and to=19, setMaxResults gets
			// 19-10+1=10 and setFirstResult gets 10. A to without a from counts from 0, so to=4
			// returns at most 5 rows.
			if (filter != null && filter.getTo() != null) {
				q.setMaxResults(filter.getTo() - ((filter.getFrom() != null) ? filter.getFrom() : 0) + 1);
			}
			if (filter != null && filter.getFrom() != null) {
				q.setFirstResult(filter.getFrom());
			}
			resultList = q.list();

		}
		catch (Exception e) {
			throw new SelectException("Could not get list, filter=\"" + filter + "\", class=\""
					+ dtoClass.getName() + "\", query=\"" + query + "\"", e);
		}
		return resultList;
	}

	/**
	 * Builds the same query text as select but counts distinct root entities. The unique result is
	 * cast to Integer and widened to long.
	 */
	public long count(Filter filter, Class<?> dtoClass) throws CountException {
		String query = null;
		try {
			query = createQueryString(filter, dtoClass);
		}
		catch (Exception e) {
			logger.fatal("Error in internal method");
		}
		try {
			query = "select count(distinct this) " + query;

			logger.trace("Created query=\"" + query + "\"");
			Session session = factory.getSession();
	        if (session == null || !session.isOpen() || !session.isConnected())
	            throw new DaoException("session closed or disconnected");
	        Query q = session.createQuery(query);
			if (filter != null && filter.getTo() != null) {
				// Here the limit is to minus from, with no +1 and no first result, so from=10 and
				// to=19 gives 9.
				q.setMaxResults(filter.getTo() - ((filter.getFrom() != null) ? filter.getFrom() : 0));
			}
			return ((Integer) q.uniqueResult()).longValue();

		}
		catch (Exception e) {
			throw new CountException("Could not get number of objects, filter=\"" + filter + "\", class=\""
					+ dtoClass.getName() + "\", query=\"" + query + "\"", e);
		}
	}

	/* package private */SmHibernateDAOFactory getFactory() {
		return factory;
	}

	/**
	 * Filter and sort names are used only if they start with this prefix, which is stripped before
	 * the map lookup.
	 */
	protected abstract String getFilterPrefix();

	/**
	 * Maps stripped filter names to property paths. A path with a dot, such as table.field, makes
	 * createQueryString join that association.
	 */
	protected abstract Map<String, String> getSortFilterMap();

	/**
	 * Returns HQL that starts at from and has no select clause, so select and count can each
	 * prepend their own. Fields and sorts that lack the prefix or a map entry are skipped.
	 */
	private String createQueryString(Filter filter, Class<?> dtoClass) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		StringBuffer result = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		Map<String, String> aliasMap = new HashMap<String, String>();

		result.append("from ");
		// The entity name is the simple class name, so a class a.b.ClientCommand gives from
		// ClientCommand this.
		result.append(dtoClass.getName().substring(dtoClass.getName().lastIndexOf(".") + 1));
		result.append(" this");

		if (filter != null) {
			String[] elements = filter.getFields();
			String filterPrefix = getFilterPrefix();
			int filterPrefixLength = filterPrefix.length();

			for (int i = 0; i < elements.length; i++) {
				Filter.Criterion value = filter.getField(elements[i]);

				if (value != null) {
					if (elements[i].startsWith(filterPrefix)) {
						// The stripped name replaces the entry in the array, and it is this name
						// that is looked up in the map.
						elements[i] = elements[i].substring(filterPrefixLength);
						if (getSortFilterMap().containsKey(elements[i])) {
							String field = getSortFilterMap().get(elements[i]);
							int index = field.indexOf(".");
							// A dotted path joins the association. A mapping to customer.name
							// gives the alias customer_fld and the field customer_fld.name.
							// aliasMap makes each association join once, however many filters or
							// sorts use it.
							if (index != -1) {
								String table = field.substring(0, index);
								String alias = aliasMap.get(table);
								if (alias == null) {
									alias = table + "_fld";
									aliasMap.put(table, alias);
								}
								field = alias + field.substring(index);
							}
							else {
								field = "this." + field;
							}
							// The first accepted condition opens the where clause, and later ones
							// are joined with AND.
							if (whereClause.length() == 0) {
								whereClause.append(" where ");
							}
							else {
								whereClause.append(" AND ");
							}
							whereClause.append(createHibernateCritera(field, value));
						}
					}
				}
			}

			elements = filter.getSorts();
			// " order by" is added with the first sort that matches the prefix and map.
			int sortCount = 0;
			for (int i = 0; i < elements.length; i++) {
				// The direction is compared with Filter.ASCENDING, and any other value sorts
				// descending.
				Boolean value = filter.getSort(elements[i]);
				if (elements[i].startsWith(filterPrefix)) {
					elements[i] = elements[i].substring(filterPrefixLength);
					if (getSortFilterMap().containsKey(elements[i])) {
						String sortFilter = getSortFilterMap().get(elements[i]);
						int index = sortFilter.indexOf(".");
						if (index != -1) {
							String table = sortFilter.substring(0, index);
							String alias = aliasMap.get(table);
							if (alias == null) {
								alias = table + "_fld";
								aliasMap.put(table, alias);
							}
							sortFilter = alias + sortFilter.substring(index);
						}
						else {
							sortFilter = "this." + sortFilter;
						}
						// Sorts come after all conditions in the same buffer. For example, ID
						// ascending then TYPE descending gives order by this.id asc, this.type
						// desc.
						if (sortCount++ == 0) {
							whereClause.append(" order by");
						}
						else {
							whereClause.append(",");
						}
						whereClause.append(" ");
						whereClause.append(sortFilter);
						if (value.equals(Filter.ASCENDING)) {
							whereClause.append(" asc");
						}
						else {
							whereClause.append(" desc");
						}
					}
				}
			}
		}

		// Joins are written after from and before the where text, in the key order of the HashMap.
		Iterator<String> iter = aliasMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String alias = aliasMap.get(key);
			result.append(" left outer join this.");
			result.append(key);
			result.append(" ");
			result.append(alias);
		}
		result.append(whereClause);
		return result.toString();
	}

	/* package private */String createHibernateCritera(String field, Filter.Criterion crit)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// invoke passes this, the field and both criterion values to the builder, and reflection
		// errors propagate to the caller.
		Method m = criterionResolvedMapping.get(crit.getOp());
		if (m != null)
			return (String) m.invoke(this, field, crit.getValue1(), crit.getValue2());
		else
			return null;
	}

	String getCriterionIsNull(String field, Object value1, @SuppressWarnings("unused") Object value2) {
		return field + " is null";
	}

	/**
	 * Each operand may be a nested criterion, rendered against the same field. Equal 1 and
	 * LowerEqual 5 on this.id give (this.id=1 AND this.id<=5). A plain operand must already be a
	 * String, or the cast throws ClassCastException.
	 */
	String getCriterionAnd(String field, Object value1, Object value2) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (value1 instanceof Filter.Criterion) {
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		}
		if (value2 instanceof Filter.Criterion) {
			value2 = createHibernateCritera(field, (Filter.Criterion) value2);
		}
		return "(" + (String) value1 + " AND " + (String) value2 + ")";

	}

	/**
	 * Same recursion as And but joined with OR; the parentheses keep the grouping when criteria
	 * are nested.
	 */
	String getCriterionOr(String field, Object value1, Object value2) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (value1 instanceof Filter.Criterion) {
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		}
		if (value2 instanceof Filter.Criterion) {
			value2 = createHibernateCritera(field, (Filter.Criterion) value2);
		}
		return "(" + (String) value1 + " OR " + (String) value2 + ")";

	}

	/**
	 * Only value1 is used, and no parentheses are added around it.
	 */
	String getCriterionNot(String field, Object value1, Object value2) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (value1 instanceof Filter.Criterion) {
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		}
		return "not " + (String) value1;

	}

	String getCriterionLike(String field, Object value1, @SuppressWarnings("unused") Object value2) {
		// The % on both sides make this a substring match: value ab gives field like '%ab%'.
		return field + " like '%" + escapeQuotes((String) value1) + "%'";
	}

	String getCriterionILike(String field, Object value1, @SuppressWarnings("unused") Object value2) {
		// The field is lowercased in HQL and the value in Java, so the substring match ignores
		// case.
		return "lower(" + field + ") like '%" + escapeQuotes(((String) value1).toLowerCase()) + "%'";
	}

	String getCriterionEqual(String field, Object value1, Object value2) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (value1 instanceof Filter.Criterion) {
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		}

		// The value goes through toValue: 5 gives this.id=5 and abc gives this.type='abc'.
		return field + "=" + toValue(value1);
	}

	String getCriterionLowerEqual(String field, Object value1, Object value2) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (value1 instanceof Filter.Criterion) {
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		}

		// Same as Equal but with <=. A Date value becomes a quoted yyyy-MM-dd HH:mm:ss literal.
		return field + "<=" + toValue(value1);
	}

	/**
	 * Strings are quoted with inner quotes doubled, Dates are formatted and quoted, and anything
	 * else uses toString without quotes. A null obj throws NullPointerException.
	 */
	private String toValue(Object obj) {
		StringBuffer buff = new StringBuffer();

		if (obj instanceof String) {
			buff.append("'");
			buff.append(escapeQuotes((String) obj));
			buff.append("'");
		}
		else if (obj instanceof Date) {
			// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
			// thread-safe. It formats in the JVM default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			buff.append("'");
			buff.append(formatter.format((Date) obj));
			buff.append("'");
		}
		else {
			buff.append(obj.toString());
		}

		return buff.toString();
	}

	// doubles single quotes so a value cannot leave its quoted literal in the query
	private static String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

}
