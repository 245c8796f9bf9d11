/*
 * Wraps a variable repository so callers can create, look up and store typed context variables;
 * only save writes to the repository.
 */
package com.paypal.android.base.commons.context;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.AbstractModel;

import java.io.Serializable;

public class AbstractContext extends AbstractModel {
	private final ContextVariableRepository _repository;

	public AbstractContext(ContextVariableRepository repository) {
		this._repository = repository;
	}
	
	public void save(ContextVariable variable) {
		_repository.save(variable);
	}
	
	/**
	 * Returns the stored variable when one with this id and type exists, ignoring value; otherwise
	 * builds a new one holding value but does not store it, so call save to keep it.
	 */
	public <T extends Serializable> ContextVariable newVariable(String id, T value, Class<T> type) {
		ContextVariable.VariableId variableId = new ContextVariable.VariableId(id, type);
		ContextVariable variable = null;
		
		Optional<ContextVariable> var = this._repository.getBy(variableId);
		
		if (var.hasValue()) {
			variable = var.getValue();
		} else {
			variable = new ContextVariable(variableId);
			variable.setValue(value);
		}
		
		return variable;
	}
	
	public ContextVariable getVariable(ContextVariable.VariableId id) {
		ContextVariable variable = null;
		
		Optional<ContextVariable> var = this._repository.getBy(id);
		
		if (var.hasValue()) {
			variable = var.getValue();
		}
		
		return variable;
	}
	
	/**
	 * Reports the context as non-empty whatever it holds.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

}
