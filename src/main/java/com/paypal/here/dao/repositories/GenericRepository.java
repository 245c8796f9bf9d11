/*
 * Base in-memory repository that keeps entities in a HashMap keyed by each entity's own id. save
 * checks its argument and id through Assert before storing, and getBy answers with an Optional.
 * getAll hands out a fresh list, so callers can change it without touching the map.
 */
package com.paypal.here.dao.repositories;

import android.util.Log;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.validation.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericRepository<TEntity extends GenericEntity<TId>, TId extends Serializable>
        implements IRepository<TEntity, TId> {

    /**
     * Every subclass logs under this class's simple name.
     */
    protected final String LOG_TAG = GenericRepository.class.getSimpleName();

    protected final Map<TId, TEntity> _entities;

    public GenericRepository() {
        _entities = new HashMap<TId, TEntity>();
    }

    @Override
    public void save(final TEntity entity) {

        Log.i(LOG_TAG, "Saving entity: " + entity.getId().toString());

        Assert.Argument.isNotNull("entity", entity);
        Assert.State.isValid(entity.getId() != null);
        final Optional<TEntity> optEntity = getBy(entity.getId());

        if (optEntity.hasValue()) {
            Log.i(LOG_TAG, "Remove existing entity: " + entity.getId().toString());
            _entities.remove(optEntity.getValue());
        }

        Log.i(LOG_TAG, "Adding entity: " + entity.getId());
        // put replaces any entity already stored under an equal id.
        _entities.put(entity.getId(), entity);
    }

    @Override
    public Optional<TEntity> getBy(final TId id) {
        // A null id, or one whose toString is empty, is treated as not found.
        if (id != null && !"".equals(id.toString()) && _entities.containsKey(id)) {
            return Optional.of(_entities.get(id));
        }
        return Optional.absent();
    }

    @Override
    public void saveAll(final List<TEntity> entities) {
        // Unlike save, no checks or logging run here; a null entity throws NullPointerException on
        // getId.
        for (TEntity entity : entities) {
            _entities.put(entity.getId(), entity);
        }
    }

    @Override
    public void removeBy(final TId id) {

        if (id != null) {
            if (_entities.containsKey(id)) {
                _entities.remove(id);
            }
        }
    }

    @Override
    public void removeAll() {
        _entities.clear();
    }

    @Override
    public List<TEntity> getAll() {
        // List order follows the HashMap and is unspecified.
        return new ArrayList<TEntity>(_entities.values());
    }
}
