/*
 * Base repository for context variables keyed by VariableId. Here every write method has an empty
 * body, and getBy and getAll return null, so MemoryVariableRepository and
 * SharedPrefVariableRepository override the methods they need.
 */
package com.paypal.here.context;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.dao.repositories.IRepository;

import java.util.List;

public class ContextVariableRepository implements IRepository<ContextVariable, ContextVariable.VariableId> {

    @Override
    public void save(ContextVariable entity) {

    }

    @Override
    public Optional<ContextVariable> getBy(ContextVariable.VariableId id) {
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
