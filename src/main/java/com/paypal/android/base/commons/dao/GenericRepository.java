/*
 * Abstract in-memory repository keeping entities in a HashMap keyed by id, so ids need consistent
 * equals and hashCode.
 */
package com.paypal.android.base.commons.dao;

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
	protected final String LOG_TAG = GenericRepository.class.getSimpleName();

	protected final Map<TId, TEntity> _entities = new HashMap<TId, TEntity>();

	/**
	 * Asserts the entity and its id are non-null, then stores it under its id; a later save with
	 * an equal id overwrites the earlier entry through put.
	 */
	@Override
	public void save(TEntity entity) {
		Log.i(LOG_TAG, "Saving entity: " + entity.getId().toString());

		Assert.Argument.isNotNull("entity", entity);
		Assert.State.isValid(entity.getId() != null);

		Optional<TEntity> entityToRemove = this.getBy(entity.getId());

		if (entityToRemove.hasValue()) {
			Log.i(LOG_TAG, "Remove existing entity: " + entity.getId().toString());

			this._entities.remove(entityToRemove.getValue());
		}

		Log.i(LOG_TAG, "Adding entity: " + entity.getId());

		this._entities.put(entity.getId(), entity);
	}

	@Override
	public Optional<TEntity> getBy(TId id) {
		Optional<TEntity> retVal = null;

		// An id whose toString is empty is treated as missing, just like null or an unknown key.
		if ((id != null) && !"".equals(id.toString()) && this._entities.containsKey(id)) {
			retVal = Optional.of(this._entities.get(id));
		} else {
			retVal = Optional.absent();
		}

		return retVal;
	}

	@Override
	public void saveAll(List<TEntity> entities) {
		// Bulk saves skip logging and assertions; when two entities share an id, the later one in
		// the list wins.
		for (TEntity e : entities) {
			this._entities.put(e.getId(), e);
		}
	}

	@Override
	public void removeBy(TId id) {
		if ((id != null) && this._entities.containsKey(id)) {
			this._entities.remove(id);
		}
	}

	@Override
	public void removeAll() {
		this._entities.clear();
	}

	@Override
	public List<TEntity> getAll() {
		// Returns a copy, so changes to the list leave the map alone.
		return new ArrayList<TEntity>(this._entities.values());
	}

}
