/*
 * Lets a repository read an entity's key, which must be Serializable.
 */
package com.paypal.here.dao.repositories;

import java.io.Serializable;

public interface GenericEntity<TId extends Serializable> {
    TId getId();
}
