package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.BaseDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.AuditLogger;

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
import org.hibernate.type.TypeFactory;

/**
 * Base class for all DAOs Provides the base dml operations like insert, update,
 * delete and select queries
 */
public abstract class HibernateBaseDAO {

	private static final String CRITERION_METHOD_PREFIX = "getCriterion";
	private static final Log logger = LogFactory.getLog(HibernateBaseDAO.class
			.getPackage().getName());
	private SmHibernateDAOFactory factory;
	private Map<String, Method> criterionResolvedMapping = new HashMap<String, Method>();
	private final ThreadLocal<Map<String, Object>> queryParameters = new ThreadLocal<Map<String, Object>>();

	/**
	 * Constructor
	 * 
	 * @param factory
	 *            the factory for access to the Hibernate session objects
	 */
	HibernateBaseDAO(SmHibernateDAOFactory factory) {
		this.factory = factory;
		// Only methods declared on this class are scanned, so criterion methods added in a
		// subclass are never registered. A method qualifies when its name starts with the prefix,
		// it takes three parameters, the first is a String and it returns String. The key is the
		// name after the prefix, e.g. getCriterionLike gives "Like", and that must match
		// Criterion.getOp().
		Method[] methods = HibernateBaseDAO.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith(CRITERION_METHOD_PREFIX)
					&& methods[i].getParameterTypes().length == 3
					&& String.class.isAssignableFrom(methods[i]
							.getParameterTypes()[0])
					&& String.class.isAssignableFrom(methods[i]
							.getReturnType())) {
				String key = methods[i].getName().substring(
						CRITERION_METHOD_PREFIX.length());
				criterionResolvedMapping.put(key, methods[i]);
			}
		}
	}

	/**
	 * Updates the persistent state of a given object
	 * 
	 * @param obj
	 *            the object to update
	 * @param updatedBy
	 *            the user performing the update
	 * @throws UpdateException
	 *             if update operation fails
	 * @throws IllegalArgumentException
	 *             if obj or obj.getId() is null
	 */
	public void update(BaseDTO obj, String updatedBy) throws UpdateException,
			IllegalArgumentException {
		if (obj == null || obj.getId() == null)
			throw new IllegalArgumentException(
					"Object or object id cannot be null, object=\"" + obj
							+ "\"");

		// The update date is set before the update attempt, so it also applies when the merge
		// fallback runs.
		obj.setUpdateDate(new Date());

		try {
			// If update throws a HibernateException, typically because another instance with the
			// same id is already in the session, merge copies the state onto that instance
			// instead.
			factory.getSession().update(obj);
			AuditLogger.logUpdate(updatedBy, obj);
		} catch (HibernateException e) {
			// update failed, fall back to merging the object into the current
			// session
			try {
				factory.getSession().merge(obj);
				AuditLogger.logUpdate(updatedBy, obj);
			} catch (Throwable t) {
				throw new UpdateException("Could not update object=\"" + obj
						+ "\"", t);
			}
		}
	}

	/**
	 * Inserts the persistent state of a given object into the database
	 * 
	 * @param obj
	 *            the transient object
	 * @param insertedBy
	 *            the user performing the insert
	 * @throws IllegalArgumentException
	 *             if obj is null
	 * @throws InsertException
	 *             if insert fails
	 */
	public void insert(BaseDTO obj, String insertedBy)
			throws IllegalArgumentException, InsertException {
		if (obj == null)
			throw new IllegalArgumentException("Object cannot be null, object=\"" + obj + "\"");

		try {
			// reset the id so that objects with a filled id are inserted as new
			obj.setId(null);
			obj.setInsertDate(new Date());

			factory.getSession().save(obj);
			AuditLogger.logInsert(insertedBy, obj);
		} catch (NonUniqueObjectException nuoe) {
			// A NonUniqueObjectException is reported to the caller as an InsertException.
			throw new InsertException("Could not insert object=\"" + obj + "\"", nuoe);
		} catch (Exception e) {
			throw new InsertException("Could not insert object=\"" + obj + "\"", e);
		}
	}

	/**
	 * Deletes the persistent state of a given object
	 * 
	 * @param obj
	 *            the object to be deleted
	 * @param deletedBy
	 *            the user performing the delete operation
	 * @throws IllegalArgumentException
	 *             if obj or obj.getId() is null
	 * @throws DeleteException
	 *             if delete fails
	 */
	public void delete(BaseDTO obj, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		if (obj == null || obj.getId() == null)
			throw new IllegalArgumentException(
					"Object or object id cannot be null, object=\"" + obj
							+ "\"");

		try {
			factory.getSession().delete(obj);
			AuditLogger.logDelete(deletedBy, obj);
		} catch (Exception e) {
			throw new DeleteException("Could not delete object=\"" + obj + "\"",
					e);
		}
	}

	/**
	 * Deletes the persistent state of a given object
	 * 
	 * @param id
	 *            the object id
	 * @param dtoClass
	 *            the object class
	 * @param deletedBy
	 *            the user performing the delete operation
	 * @throws IllegalArgumentException
	 *             if id or dtoClass is null
	 * @throws DeleteException
	 *             if delete fails
	 */
	public void delete(final Integer id, final Class<?> dtoClass,
			final String deletedBy) throws IllegalArgumentException,
			DeleteException {
		if (id == null || dtoClass == null)
			throw new IllegalArgumentException(
					"Object id or object class cannot be null, id=\"" + id
							+ "\", class=\"" + dtoClass + "\"");

		try {
			// If no row exists, get returns null and delete(null) throws, which is reported as a
			// DeleteException.
			BaseDTO hibObj = (BaseDTO) factory.getSession().get(dtoClass, id);
			factory.getSession().delete(hibObj);
			AuditLogger.logDelete(deletedBy, hibObj);
		} catch (Exception e) {
			throw new DeleteException("Could not delete object with id=\"" + id
					+ "\" of class \"" + dtoClass.getName() + "\"", e);
		}
	}

	/**
	 * Retrieves the persistent state of an object from the cache or the
	 * database
	 * 
	 * @param id
	 *            the object id
	 * @param dtoClass
	 *            the object class
	 * @return the object from the cache or the database
	 * @throws FindException
	 *             if find fails
	 * @throws IllegalArgumentException
	 *             if id or dtoClass is null
	 * @throws DtoNotFoundException
	 *             if no object with the given id exists
	 */
	public BaseDTO find(Integer id, Class<?> dtoClass) throws DtoNotFoundException, FindException,
			IllegalArgumentException {
		if (id == null || dtoClass == null)
			throw new IllegalArgumentException(
					"Object id or object class cannot be null, id=\"" + id
							+ "\", class=\"" + dtoClass + "\"");

		BaseDTO hibObj = null;
		try {
			hibObj = (BaseDTO) factory.getSession().get(dtoClass, id);
		} catch (ObjectDeletedException ode) {
			hibObj = null;
		} catch (Exception e) {
			throw new FindException("Could not find object, id=\"" + id
					+ "\", class=\"" + dtoClass.getName() + "\"", e);
		}

		if (hibObj == null)
			throw new DtoNotFoundException("Could not find dto, id=\"" + id
                    + "\", class=\"" + dtoClass.getName() + "\"");

		return hibObj;
	}

	/**
	 * Retrieves a list of all objects, which satisfies a given filter criterion
	 * 
	 * @param filter
	 *            filter criterion
	 * @param dtoClass
	 *            the object class
	 * @return list of objects
	 * @throws IllegalArgumentException
	 *             if dtoClass is null
	 * @throws SelectException
	 *             if select fails
	 */
	public List select(Filter filter, Class<?> dtoClass)
			throws IllegalArgumentException, SelectException {
		if (dtoClass == null)
			throw new IllegalArgumentException(
					"Object class cannot be null, class=\"" + dtoClass + "\"");

		List<Object> resultList = new ArrayList<Object>();

		String query = null;
		// Parameters left over from an earlier failed build on this thread are dropped, so that
		// names restart at filterParam0.
		queryParameters.remove();
		try {
			// If the query build fails, query stays null and the concatenation below yields text
			// ending in "null", so the failure shows up as a SelectException from Hibernate rather
			// than here.
			query = this.createQueryString(filter, dtoClass);
		} catch (Exception e) {
			// should never happen
			logger.fatal("Error in internal method", e);
		}

		try {
			String additionalSelects = this.createAdditionalSelectsString(filter);
			// The additional selects project the sort columns alongside "this". HQL with select
			// distinct requires order-by columns to appear in the select list. Only the first
			// element of each row is kept below.
			query = "select distinct this" + additionalSelects + query;
			logger.trace("Created query=\"" + query + "\"");

			Query q = factory.getSession().createQuery(query);
			bindQueryParameters(q);

			// The range from/to is inclusive, e.g. from=10, to=19 gives 10 rows. With no from, the
			// offset is taken as 0.
			if (filter != null && filter.getTo() != null)
				q.setMaxResults(filter.getTo() - (filter.getFrom() != null ? filter.getFrom() : 0) + 1);
			if (filter != null && filter.getFrom() != null)
				q.setFirstResult(filter.getFrom());

			// iterate() loads entities by id one at a time. The rows are Object[] when additional
			// selects are present, otherwise single objects.
			for (Iterator<Object> iter = q.iterate(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof Object[])
					resultList.add(((Object[]) obj)[0]);
				else
					resultList.add(obj);
			}

			return resultList;
		} catch (Exception e) {
			throw new SelectException("Could not get list, filter=\"" + filter
					+ "\", class=\"" + dtoClass.getName() + "\", query=\""
					+ query + "\"", e);
		} finally {
			// Clearing in finally keeps bound values from leaking into the next query on a pooled
			// thread.
			queryParameters.remove();
		}
	}

	void bindQueryParameters(Query q) {
		Map<String, Object> params = queryParameters.get();
		if (params != null) {
			// bound with the type of the value, not of the property: dates as text, association ids
			for (Map.Entry<String, Object> entry : params.entrySet())
				q.setParameter(entry.getKey(), entry.getValue(), TypeFactory.heuristicType(entry.getValue().getClass().getName()));
		}
	}

	protected String createAdditionalSelectsString(Filter filter) {
		StringBuilder additionalSelects = new StringBuilder();
		if (filter != null) {
			String[] elements = filter.getSorts();
			String filterPrefix = this.getFilterPrefix();
			int filterPrefixLength = filterPrefix.length();
			Map<String, String> sortFilterMap = this.getSortFilterMap();
			for (int i = 0; i < elements.length; i++) {
				// The prefix is stripped in place on the array returned by getSorts(). The same
				// array is scanned again in createQueryString, so the prefix check there depends
				// on whether getSorts() hands back a fresh array on each call.
				if (elements[i].startsWith(filterPrefix)) {
					elements[i] = elements[i].substring(filterPrefixLength);
					if (sortFilterMap.containsKey(elements[i])) {
						additionalSelects.append(", ");
						String field = sortFilterMap.get(elements[i]);
						// A dot marks a field on a related table. The alias built here (table +
						// "_fld") must match the one createQueryString gives to the outer join.
						int index = field.indexOf(".");
						if (index != -1) {
							// relation defined in hbm file -> outer join
							// another table
							String table = field.substring(0, index);
							field = table + "_fld" + field.substring(index);
						} else
							field = "this." + field;
						additionalSelects.append(field);
					}
				}
			}
		}
		// The trailing space separates the select list from the "from" that follows.
		additionalSelects.append(" ");
		return additionalSelects.toString();
	}

	/**
	 * Counts the number of objects, which satisfies a given filter criterion
	 * 
	 * @param filter
	 *            filter criterion
	 * @param dtoClass
	 *            the object class
	 * @return number of objects
	 * @throws CountException
	 *             if count fails
	 */
	public long count(Filter filter, Class<?> dtoClass) throws CountException {

		String query = null;
		queryParameters.remove();
		try {
			query = this.createQueryString(filter, dtoClass);
		} catch (Exception e) {
			// should never happen
			logger.fatal("Error in internal method", e);
		}

		try {
			// The count selects no sort columns and has no order by. Paging does not apply to the
			// single count row.
			int orderBy = query.indexOf(" order by");
			if (orderBy != -1)
				query = query.substring(0, orderBy);
			query = "select count(distinct this) " + query;
			logger.trace("Created query=\"" + query + "\"");

			Query q = factory.getSession().createQuery(query);
			bindQueryParameters(q);

			for (Iterator<Object> iter = q.iterate(); iter.hasNext();) {
				Object temp = iter.next();
				Object obj = null;
				if (temp instanceof Object[])
					obj = ((Object[]) temp)[0];
				else
					obj = temp;

				// The type of the count result depends on the Hibernate dialect and version, so
				// both Integer and Long are accepted.
				if (obj instanceof Integer)
					return ((Integer) obj).longValue();
				else if (obj instanceof Long)
					return ((Long) obj).longValue();
			}

			throw new CountException("could not get count of entries");
		} catch (Exception e) {
			throw new CountException("Could not get number of objects, filter=\""
					+ filter + "\", class=\"" + dtoClass.getName() + "\", query=\"" + query + "\"", e);
		} finally {
			queryParameters.remove();
		}
	}

	SmHibernateDAOFactory getFactory() {
		return factory;
	}

	/**
	 * Returns the string used in the filter to indicate, that the following
	 * filter criterion is for the DTO itself and not for a dependent object
	 * 
	 * @return filter string
	 */
	protected abstract String getFilterPrefix();

	/**
	 * Returns the mapping of filter fields to hibernate queries (e.g. for
	 * dependent objects)
	 * 
	 * @return filter mapping
	 */
	protected abstract Map<String, String> getSortFilterMap();

	/**
	 * Creates the from, where and order by part of an HQL query from a filter
	 * criterion
	 * 
	 * @param filter
	 *            filter criterion
	 * @param dtoClass
	 *            the object class
	 * @return the from, where and order by part of an HQL query
	 * @throws IllegalArgumentException
	 *             should never happen
	 * @throws IllegalAccessException
	 *             should never happen
	 * @throws InvocationTargetException
	 *             should never happen
	 */
	protected String createQueryString(Filter filter, Class<?> dtoClass)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		StringBuilder result = new StringBuilder();
		StringBuilder whereClause = new StringBuilder();

		/*
		 * Map (table -> alias name); e.g. volume -> 'volume_fld'
		 */
		Map<String, String> aliasMap = new HashMap<String, String>();

		// create fields
		result.append("from ");
		// HQL uses the unqualified entity name, e.g. com.x.Volume becomes Volume.
		result.append(dtoClass.getName().substring(
				dtoClass.getName().lastIndexOf(".") + 1));
		result.append(" this");

		if (filter != null) {
			// create where clause
			String[] elements = filter.getFields();
			String filterPrefix = this.getFilterPrefix();
			int filterPrefixLength = filterPrefix.length();
			Map<String, String> sortFilterMap = this.getSortFilterMap();
			for (int i = 0; i < elements.length; i++) {
				Filter.Criterion value = filter.getField(elements[i]);
				if (value != null && elements[i].startsWith(filterPrefix)) {
					elements[i] = elements[i].substring(filterPrefixLength);
					if (sortFilterMap.containsKey(elements[i])) {
						String field = sortFilterMap.get(elements[i]);
						int index = field.indexOf(".");
						if (index != -1) {
							// relation defined in hbm file -> outer join another
							// table
							String table = field.substring(0, index);
							// Each related table is joined once under a single alias, however many
							// filter or sort fields refer to it.
							String alias = aliasMap.get(table);
							if (alias == null) {
								/*
								 * e.g. alias = vol_fld
								 */
								alias = table + "_fld";
								aliasMap.put(table, alias);
							}
							field = alias + field.substring(index);
						} else
							/*
							 * e.g. field = this.id
							 */
							field = "this." + field;

						/*
						 * e.g.
						 * field = vol_fld.description
						 * field = this.id
						 */
						if (whereClause.length() == 0)
							whereClause.append(" where ");
						else
							whereClause.append(" AND ");

						// Each criterion produced here is combined with the others by AND.
						whereClause.append(createHibernateCritera(field, value));
					}
				}
			}

			// create order by
			elements = filter.getSorts();
			// "order by" is written with the first mapped sort.
			int sortCount = 0;
			for (int i = 0; i < elements.length; i++) {
				Boolean value = filter.getSort(elements[i]);
				if (elements[i].startsWith(filterPrefix)) {
					elements[i] = elements[i].substring(filterPrefixLength);
					if (this.getSortFilterMap().containsKey(elements[i])) {
						String sortFilter = this.getSortFilterMap()
								.get(elements[i]);
						int index = sortFilter.indexOf(".");
						if (index != -1) {
							String table = sortFilter.substring(0, index);
							String alias = aliasMap.get(table);
							if (alias == null) {
								alias = table + "_fld";
								aliasMap.put(table, alias);
							}
							sortFilter = alias + sortFilter.substring(index);
						} else
							sortFilter = "this." + sortFilter;

						whereClause.append(sortCount++ == 0 ? " order by" : ",");
						whereClause.append(" ");
						whereClause.append(sortFilter);
						// A sort value equal to ASCENDING gives asc. Any other non-null value
						// gives desc, and a null value throws.
						if (value.equals(Filter.ASCENDING))
							whereClause.append(" asc");
						else
							whereClause.append(" desc");
					}
				}
			}
		}

		// add outer joins for fields of dependent tables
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

	/**
	 * Resolves a filter criterion to a hibernate "expression"
	 * 
	 * @param field
	 *            the field name
	 * @param crit
	 *            the filter criterion
	 * @return hibernate expression
	 * @throws IllegalArgumentException
	 *             should never happen
	 * @throws IllegalAccessException
	 *             should never happen
	 * @throws InvocationTargetException
	 *             should never happen
	 */
	String createHibernateCritera(String field, Filter.Criterion crit)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// An operator with no matching method returns null, and string concatenation turns it into
		// the literal text "null" inside the where clause.
		Method m = criterionResolvedMapping.get(crit.getOp());
		if (m != null)
			return (String) m.invoke(this, field, crit.getValue1(),
					crit.getValue2());
		else
			return null;
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionIsNull(String field, Object value1, Object value2) {
		return field + " is null";
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionAnd(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		if (value2 instanceof Filter.Criterion)
			value2 = createHibernateCritera(field, (Filter.Criterion) value2);
		return "(" + (String) value1 + " AND " + (String) value2 + ")";
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionOr(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		if (value2 instanceof Filter.Criterion)
			value2 = createHibernateCritera(field, (Filter.Criterion) value2);
		return "(" + (String) value1 + " OR " + (String) value2 + ")";
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionNot(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		return "not " + (String) value1;
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionLike(String field, Object value1, Object value2) {
		/*
		 * Resolves to: like '%value1%'
		 */
		return field + " like " + toValue("%" + toValue(value1, false) + "%");
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionILike(String field, Object value1, Object value2) {
		/*
		 * Resolves to: lower(field) like '%value1%'
		 */
		return "lower(" + field + ") like " + toValue("%" + toValue(value1, false).toLowerCase() + "%");
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionEqual(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		/*
		 * Resolves to: field=value1
		 */
		return field + "=" + toValue(value1);
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionIEqual(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		/*
		 * Resolves to: lower(field)=value1
		 */
		return "lower(" + field + ")=" + toValue(toValue(value1, false).toLowerCase());
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionLowerEqual(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		/*
		 * Resolves to: field<=value1
		 */
		return field + "<=" + toValue(value1);
	}

	// method signature has to match prefix + CriterionField (see
	// constructor)
	String getCriterionGreaterEqual(String field, Object value1, Object value2)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (value1 instanceof Filter.Criterion)
			value1 = createHibernateCritera(field, (Filter.Criterion) value1);
		/*
		 * Resolves to: field>=value1
		 */
		return field + ">=" + toValue(value1);
	}

	private String toValue(Object obj) {
		return toValue(obj, true);
	}

	private String toValue(Object obj, boolean singleQuoteResult) {
		Object value;
		// Dates are bound as formatted text in the pattern yyyy-MM-dd HH:mm:ss rather than as Date
		// objects.
		if (obj instanceof java.util.Date) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			value = formatter.format((java.util.Date) obj);
		} else
			value = obj;
		// Unquoted mode returns the raw text so that like and iequal can add wildcards or
		// lower-case it first, then pass the result back through toValue to bind it. A null value
		// throws NullPointerException here.
		if (!singleQuoteResult)
			return value.toString();

		// Values are bound as named parameters instead of being inlined into the HQL. The map is
		// per thread, so concurrent queries through the same DAO keep separate parameter sets.
		Map<String, Object> params = queryParameters.get();
		if (params == null) {
			params = new HashMap<String, Object>();
			queryParameters.set(params);
		}
		// Parameter names come from the current map size, so the first bound value is
		// filterParam0, the next filterParam1, and so on. Names never collide within one query,
		// because select and count clear the map before building and after running each query.
		String name = "filterParam" + params.size();
		params.put(name, value);
		return ":" + name;
	}
}
