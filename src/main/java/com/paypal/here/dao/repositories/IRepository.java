/*
 * Contract shared by GenericRepository and the context variable repositories. Each entity supplies
 * its own id through GenericEntity, single lookups are typed to return an Optional, and bulk save,
 * clearing and listing sit beside the single-entity calls.
 */
package com.paypal.here.dao.repositories;

import com.paypal.android.base.commons.lang.Optional;

import java.io.Serializable;
import java.util.List;

/**
 * Simple repository abstraction for storing and retrieving entities by id.
 */
public interface IRepository<TEntity extends GenericEntity<TId>, TId extends Serializable> {
    public void save(TEntity entity);

    public Optional<TEntity> getBy(TId id);

    public void saveAll(List<TEntity> entities);

    public void removeBy(TId id);

    public void removeAll();

    public List<TEntity> getAll();

}
