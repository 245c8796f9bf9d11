/*
 * Base repository for context variables whose methods do nothing or return null; subclasses
 * override individual methods to give real storage.
 */
package com.paypal.android.base.commons.context;

import com.paypal.android.base.commons.dao.IRepository;
import com.paypal.android.base.commons.lang.Optional;

import java.util.List;

public class ContextVariableRepository implements IRepository<ContextVariable, ContextVariable.VariableId> {

	@Override
	public void save(ContextVariable entity) {
		
	}

	@Override
	public Optional<ContextVariable> getBy(ContextVariable.VariableId key) {
		return null;
	}

	@Override
	public void saveAll(List<ContextVariable> entities) {

	}

	@Override
	public void removeBy(ContextVariable.VariableId id) {

	}

	@Override
	public void removeAll() {

	}

	@Override
	public List<ContextVariable> getAll() {
		return null;
	}
}
