/*
 * Pairs a typed key with an untyped value so that repositories can hold variables of different
 * types in one map or store. The VariableId's type both keys the variable and decides which values
 * setValue accepts.
 */
package com.paypal.here.context;

import com.paypal.here.dao.repositories.GenericEntity;

import java.io.Serializable;

public class ContextVariable implements GenericEntity<ContextVariable.VariableId> {

    private Object _value;
    private VariableId _id;

    public ContextVariable(final VariableId id) {
        this._id = id;
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller uses
     * the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T)_value;
    }

    public <T> void setValue(final T value) {

        // The value's class must equal the declared type exactly: for an Integer.class id, 5 is
        // stored but "5" is silently dropped, and a null value throws NullPointerException here.
        if (value.getClass().equals(_id._type)) {
            this._value = value;
        }
    }

    @Override
    public VariableId getId() {
        return _id;
    }

    public static class VariableId implements Serializable {

        private Class<? extends Serializable> _type;
        private String _id;

        public VariableId(String id, Class<? extends Serializable> type) {
            _id = id;
            _type = type;
        }

        public Class<? extends Serializable> getType() {
            return _type;
        }

        public String getId() {
            return _id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VariableId that = (VariableId) o;

            if (!_id.equals(that._id)) return false;
            if (!_type.equals(that._type)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = _id.hashCode();
            result = 31 * result + _type.hashCode();
            return result;
        }
    }
}
