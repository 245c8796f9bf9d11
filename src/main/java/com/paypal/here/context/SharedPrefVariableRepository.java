/*
 * Persists context variables as string preferences named by the VariableId's id, converting to and
 * from text according to the id's type. Only Integer, String and Boolean are handled: save writes
 * nothing for other types, and getBy returns a variable with no value for them. The preference key
 * is the id alone, so variables with the same id but different types share one stored string.
 */
package com.paypal.here.context;

import android.content.Context;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.SharedPreferenceUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SharedPrefVariableRepository extends ContextVariableRepository {

    private final Context _context;

    public SharedPrefVariableRepository(final Context context) {
        _context = context;
    }

    @Override
    public void save(ContextVariable entity) {

        final ContextVariable.VariableId id = entity.getId();
        final Class<? extends Serializable> type = id.getType();
        final String identifier = id.getId();

        if( type.equals(Integer.class) ) {
            // An Integer 42 is stored as "42"; a null Integer or Boolean value throws
            // NullPointerException on toString.
            SharedPreferenceUtil.setPreference(_context, identifier, entity.<Integer>getValue().toString());
        }
        else if ( type.equals(String.class) ) {
            SharedPreferenceUtil.setPreference(_context, identifier, entity.<String>getValue());
        }
        else if ( type.equals(Boolean.class) ) {
            SharedPreferenceUtil.setPreference(_context, identifier, entity.<Boolean>getValue().toString());
        }
    }

    @Override
    public Optional<ContextVariable> getBy(ContextVariable.VariableId id) {

        final ContextVariable contextVariable = new ContextVariable(id);
        final Class<? extends Serializable> type = id.getType();
        final String identifier = id.getId();

        final String storedValue = SharedPreferenceUtil.getStringPreference(_context, identifier, null);

        // No stored string means the variable was never saved.
        if (storedValue == null) {
            return Optional.absent();
        }

        if( type.equals(Integer.class) ) {
            // "42" reads back as 42, while a non-numeric string throws NumberFormatException.
            // Boolean.valueOf below yields true only for "true" in any letter case.
            contextVariable.setValue(Integer.valueOf(storedValue));
        }
        else if ( type.equals(String.class) ) {
            contextVariable.setValue(storedValue);
        }
        else if ( type.equals(Boolean.class) ) {
            contextVariable.setValue(Boolean.valueOf(storedValue));
        }
        return Optional.of(contextVariable);
    }

    @Override
    public List<ContextVariable> getAll() {
        return Collections.emptyList();
    }

    @Override
    public void removeBy(ContextVariable.VariableId id) {

    }
}
