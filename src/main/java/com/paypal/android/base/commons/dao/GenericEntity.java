/*
 * Marks an object that exposes a serializable id used as its repository key.
 */
package com.paypal.android.base.commons.dao;

import java.io.Serializable;

public interface GenericEntity<TId extends Serializable> {

	public TId getId();

}
