/*
 * Gives a model access to context variables through the ContextVariableRepository it is built
 * with, such as the in-memory or shared-preference one. newVariable and getVariable only read from
 * the repository, and a variable is written only through save, so a newly created variable must be
 * saved to keep it.
 */
package com.paypal.here.context;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.AbstractModel;

import java.io.Serializable;

public class AbstractContext extends AbstractModel {

    private final ContextVariableRepository _repository;

    public AbstractContext(final ContextVariableRepository repository) {
        _repository = repository;
    }

    public void save(final ContextVariable variable) {
        _repository.save(variable);
    }

    /**
     * Retrieves the ContextVariable with a matching VariableId. If the ContextVariable is not found,
     * a new ContextVariable with the given value is created.
     */
    public <T extends Serializable> ContextVariable newVariable(final String id, final T value,
                                                        final Class<T> valueType) {
        // The key combines id and valueType, so the same id under another type is a separate
        // variable.
        final ContextVariable.VariableId variableId = new ContextVariable.VariableId(id, valueType);
        final Optional<ContextVariable> contextVariable = _repository.getBy(variableId);

        final ContextVariable variable;
        // A stored value wins over the value argument, which only seeds a variable that was not
        // found.
        if (contextVariable.hasValue()) {
            variable = contextVariable.getValue();
        } else {
            variable = new ContextVariable(variableId);
            variable.setValue(value);
        }
        return variable;
    }

    public ContextVariable getVariable(final ContextVariable.VariableId id) {

        final Optional<ContextVariable> contextVariable = _repository.getBy(id);
        return contextVariable.hasValue() ? contextVariable.getValue() : null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
