/*
 * Persists context variables in Android shared preferences through SharedPreferenceUtil, keyed by
 * the variable name alone, so ids sharing a name but not a type share one entry. Integer, String
 * and Boolean values are stored as text and parsed back by the id's type, while HashSet values use
 * a string-set preference.
 */
package com.paypal.android.base.commons.context;

import android.content.Context;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.SharedPreferenceUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPrefVariableRepository extends ContextVariableRepository {
	private final Context _context;
	
	public SharedPrefVariableRepository(Context context) {
		this._context = context;
	}
	
    @SuppressWarnings("unchecked")
    @Override
    public void save(ContextVariable entity) {
    	ContextVariable.VariableId id = entity.getId();
    	Class<? extends Serializable> type = id.getType();
    	String key = id.getId();
    	
    	// Types other than Integer, String, Boolean and HashSet fall through, so nothing is
    	// written.
    	if (type.equals(Integer.class)) {
    		SharedPreferenceUtil.setPreference(_context, key, ((Integer)entity.getValue()).toString());
    	} else if (type.equals(String.class)) {
    		SharedPreferenceUtil.setPreference(_context, key, (String)entity.getValue());
    	} else if (type.equals(Boolean.class)) {
    		SharedPreferenceUtil.setPreference(_context, key, ((Boolean)entity.getValue()).toString());
    	} else if (type.equals(HashSet.class)) {
    		SharedPreferenceUtil.setPreference(_context, key, (Set<String>) entity.getValue());
    	}
    }
    
    @SuppressWarnings({"unchecked","rawtypes"})
    @Override
	public Optional<ContextVariable> getBy(ContextVariable.VariableId key) {
    	Optional<ContextVariable> value = null;
    	ContextVariable variable = new ContextVariable(key);
    	Class<? extends Serializable> type = key.getType();
    	String id = key.getId();
    	
    	// A missing string set gives an absent result.
    	if (type.equals(HashSet.class)) {
    		HashSet<String> set = (HashSet<String>) SharedPreferenceUtil.getStringSetPreference(this._context, id);
    		
    		if (set == null) {
    			value = Optional.absent();
    		} else {	
    			variable.setValue(set);
    			value = Optional.of(variable);
    		}
    	} else {
    		// The null default marks a missing key, which becomes absent.
    		String val = SharedPreferenceUtil.getStringPreference(_context, id, null);
    		
    		if (val == null) {
    			value = Optional.absent();
    		} else {
    			// "42" becomes Integer 42; Boolean.valueOf yields true only for "true" in any
    			// letter case and false for other text; non-numeric text makes Integer.valueOf
    			// throw NumberFormatException.
    			if (type.equals(Integer.class)) {
    	    		variable.setValue(Integer.valueOf(val));
    	    	} else if (type.equals(String.class)) {
    	    		variable.setValue(val);
    	    	} else if (type.equals(Boolean.class)) {
    	    		variable.setValue(Boolean.valueOf(val));
    	    	}
    			
    			// Other types still return a variable, whose value stays null.
    			value = Optional.of(variable);
    		}
    	}
    	
        return value;
    }
    
    @Override
    public void removeBy(ContextVariable.VariableId key) {
    	
    }

    @Override
    public List<ContextVariable> getAll() {
        return Collections.emptyList();
    }
}
