/*
 * A named value whose VariableId, name plus declared class, serves as the repository key and
 * limits what setValue accepts.
 */
package com.paypal.android.base.commons.context;

import com.paypal.android.base.commons.dao.GenericEntity;

import java.io.Serializable;

public class ContextVariable implements GenericEntity<ContextVariable.VariableId> {
	private VariableId _id;
	private Object _value;
	
	public ContextVariable(VariableId id) {
		this._id = id;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T)this._value;
	}

	/**
	 * Keeps value only if its runtime class equals the id's type exactly, else silently leaves the
	 * old value; for type Integer, setValue("5") is ignored.
	 */
	public <T> void setValue(T value) {
		if (value.getClass().equals(this._id.getType())) {
			this._value = value;
		}
	}
	
	@Override
	public VariableId getId() {
		return this._id;
	}
	
	public static class VariableId implements Serializable {
		private String _id;
		private Class<? extends Serializable> _type;
		
		public VariableId(String id, Class<? extends Serializable> type) {
			this._id = id;
			this._type = type;
		}
		
		public Class<? extends Serializable> getType() {
			return this._type;
		}
		
		public String getId() {
			return this._id;
		}
		
		/**
		 * Ids are equal only when name and type both match, so ("count", Integer.class) and
		 * ("count", String.class) are different keys.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			
			if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}
			
			VariableId id = (VariableId)o;
			
			if (!this._id.equals(id._id)) {
				return false;
			} else if (!this._type.equals(id._type)) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		public int hashCode() {
			return this._id.hashCode()*31+this._type.hashCode();
		}
	}
}
