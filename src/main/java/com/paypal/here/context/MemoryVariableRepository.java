/*
 * Keeps context variables in a HashMap for the life of the instance, keyed by VariableId, so both
 * name and type must match. saveAll, removeAll and getAll are the inherited ones.
 */
package com.paypal.here.context;

import com.paypal.android.base.commons.lang.Optional;

import java.util.HashMap;
import java.util.Map;

public class MemoryVariableRepository extends ContextVariableRepository {

    protected final Map<ContextVariable.VariableId, ContextVariable> _variables =
            new HashMap<ContextVariable.VariableId, ContextVariable>();

    @Override
    public void save(ContextVariable entity) {
        // A null entity is ignored; saving an existing key replaces the earlier variable.
        if (entity != null) {
            final ContextVariable.VariableId id = entity.getId();
            _variables.put(id, entity);
        }
    }

    @Override
    public Optional<ContextVariable> getBy(ContextVariable.VariableId id) {
        ContextVariable contextVariable = _variables.get(id);
        return Optional.of(contextVariable);
    }

    @Override
    public void removeBy(ContextVariable.VariableId id) {

        if (_variables.containsKey(id)) {
            _variables.remove(id);
        }
    }
}
