/*
 * Hands out consecutive IDs starting at initialId: reset stores initialId - 1, so the first next()
 * returns initialId, e.g. 1 with the default.
 */
package com.tornebex.smartman.winphone.mdm.protocol;

public class IdGenerator {

	private Long nextId;
	private Long initialId;
	
	public IdGenerator() {
		this(1);
	}
	
	public IdGenerator(long initialId) {
		this.initialId = initialId;
		reset();
	}
	
	public Long next() {
		nextId++;
		return nextId;
	}
	
	public Long current() {
		return nextId;
	}
	
	public void reset() {
		nextId = initialId - 1;
	}
	
	public void setInitialId(long id) {
		initialId = id;
		reset();
	}
}
