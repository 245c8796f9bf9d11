/*
 * Storage contract for entities keyed by their serializable id, with single and bulk save, lookup
 * returning Optional, removal and listing.
 */
package com.paypal.android.base.commons.dao;

import com.paypal.android.base.commons.lang.Optional;

import java.io.Serializable;
import java.util.List;

public interface IRepository<TEntity extends GenericEntity<TId>, TId extends Serializable> {
    void save(TEntity entity);

    Optional<TEntity> getBy(TId key);

    void saveAll(List<TEntity> entities);

    void removeBy(TId key);

    void removeAll();

    List<TEntity> getAll();
}
