/*
 * Keeps context variables in an in-memory HashMap keyed by VariableId, so name and type together
 * select an entry.
 */
package com.paypal.android.base.commons.context;

import com.paypal.android.base.commons.lang.Optional;

import java.util.HashMap;
import java.util.Map;

public class MemoryVariableRepository extends ContextVariableRepository {
	protected final Map<ContextVariable.VariableId, ContextVariable> _variables = new HashMap<ContextVariable.VariableId, ContextVariable>();
	
	@Override
	public void save(ContextVariable entity) {
		// Null entities are ignored; saving a variable with an existing id replaces the earlier
		// one.
		if (entity != null) {
			ContextVariable.VariableId id = entity.getId();
			
			this._variables.put(id, entity);
		}
	}
	
	@Override
	public Optional<ContextVariable> getBy(ContextVariable.VariableId key) {
		// Optional.of turns a missing key into the absent Optional.
		return Optional.of(this._variables.get(key));
	}
	
	@Override
	public void removeBy(ContextVariable.VariableId key) {
		if (this._variables.containsKey(key)) {
			this._variables.remove(key);
		}
	}
}
