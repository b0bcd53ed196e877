package com.tornebex.smartman.oma.dm.protocol;

/**
 * generates continuous IDs, defaults to initial value of 0 or user-defined
 */
public class IdGenerator {
	private Long nextId;
	private Long initialId;

	public IdGenerator() {
		this(0L);
	}

	public IdGenerator(long initialId) {
		this.initialId = initialId;
		reset();
	}

	/**
	 * generate the next id
	 * 
	 * @return next id
	 */
	public Long next() {
		// The first call after reset returns the initial id, since reset stores initialId minus
		// one; with the default of 0 the first id is 0.
		nextId++;
		return nextId;
	}

	/**
	 * retrieve current id (the one last returned by {@link #next()})
	 * 
	 * @return current id
	 */
	public Long current() {
		return nextId;
	}

	/**
	 * restart ID numbering at initialID given to constructor
	 */
	public void reset() {
		// Before any next(), current() returns initialId minus one.
		this.nextId = initialId - 1;
	}

	/**
	 * set new initial id, resets id generator as well
	 * 
	 * @param id
	 *            new initial id
	 */
	public void setInitialId(long id) {
		this.initialId = id;
		reset();
	}
}
