/*
 * Holder for a value that may be missing: of wraps non-null values and maps null to one shared
 * Absent instance.
 */
package com.paypal.android.base.commons.lang;

import com.paypal.android.base.commons.validation.Assert;

import java.io.Serializable;

public class Optional<T> implements Serializable {
	private final T _value;

	private Optional() {
		this._value = null;
	}

	protected Optional(T value) {
		Assert.Argument.isNotNull("value", value);

		this._value = value;
	}

	public static <T> Optional<T> of(T value) {
		return (value == null) ? Optional.<T> absent() : new Optional<T>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> absent() {
		// The cast holds because Absent never yields a T; its getValue throws instead.
		return (Optional<T>) (Optional<?>) Absent.INSTANCE;
	}

	public boolean hasValue() {
		return this._value != null;
	}

	public T getValue() {
		return this._value;
	}

	static final class Absent extends Optional<Object> {
		private static final Absent INSTANCE = new Absent();

		private Absent() {
			super();
		}

		@Override
		public boolean hasValue() {
			return false;
		}

		/**
		 * Reading an absent value throws IllegalStateException, so check hasValue first.
		 */
		@Override
		public Object getValue() {
			throw new IllegalStateException("value is absent");
		}
	}
}
