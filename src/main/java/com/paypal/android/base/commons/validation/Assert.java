package com.paypal.android.base.commons.validation;

import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.android.base.commons.exception.NullArgumentException;

/**
 * Static assertion helpers that throw on failure. Each check first validates its own argumentName
 * and errorMessage. A null or empty one throws about that parameter even when the checked value
 * would pass.
 */
public class Assert {
	
	/**
	 * Names reported when a check's own argumentName or errorMessage parameter is null or empty.
	 */
	public static final String ARGUMENT_NAME = "argumentName";
	public static final String ERROR_MESSAGE = "errorMessage";
	
	public static class State {
		
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     */
	    public static void isValid(final boolean flag) {
	        isValid(flag, "Validation failed!");
	    }
	    
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     * @param errorMessage
	     *        - error message to be used
	     */
	    public static void isValid(final boolean flag, final String errorMessage) {
	        // The message is checked before the flag, so a null or empty message throws even when
	        // flag is true.
	        Argument.isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
	        
	        if (!flag) {
	            // State failures throw InvalidStateException. Argument.isValid throws
	            // IllegalArgumentException instead.
	            throw new InvalidStateException(errorMessage);
	        }
	    }
	}
	
	public static class Argument {
		
		/**
         * Asserts that passed in object is NULL
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - object argument
         */
        public static void isNull(final String argumentName, final Object argumentValue) {
            isNull(argumentName, argumentValue, "Value must be null!");
        }

        /**
         * Asserts that passed in object is NULL
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - object argument
         * @param errorMessage
         *            - error message to display
         */
        public static void isNull(final String argumentName, final Object argumentValue,
                final String errorMessage) {
            // Calling this here is fine because isNotNullNorEmpty checks its own parameters
            // through _RecursionSafe and never calls back into isNull.
            isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            if (argumentValue != null) {
                throw new NullArgumentException(argumentName, argumentValue, errorMessage);
            }
        }
        
        /**
         * Asserts that passed in object is NOT NULL
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - object argument
         */
        public static void isNotNull(final String argumentName, final Object argumentValue) {
            isNotNull(argumentName, argumentValue, "Value must not be null!");
        }

        /**
         * Asserts that passed in object is NOT NULL
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - object argument
         * @param errorMessage
         *            - error message to display
         */
        public static void isNotNull(final String argumentName, final Object argumentValue,
                final String errorMessage) {
            isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            if (argumentValue == null) {
                // No value is passed, since it is known to be null.
                throw new NullArgumentException(argumentName, errorMessage);
            }
        }

        /**
         * * Asserts that passed in argument is EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         */
        public static void isEmpty(final String argumentName, final String argumentValue) {
            isEmpty(argumentName, argumentValue, "Value must be empty string!");
        }

        /**
         * Asserts that passed in argument is EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         * @param errorMessage
         *            - error message
         */
        public static void isEmpty(final String argumentName, final String argumentValue,
                final String errorMessage) {
            isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            // Rejects null before the emptiness test, which calls length() and would throw
            // NullPointerException on null.
            Argument.isNotNull("argumentValue", argumentValue);
            isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            // Uses the boolean helper, because Argument.isNotEmpty would throw instead of
            // returning a result.
            if (_RecursionSafe.AssertArgument.isNotEmpty(argumentValue)) {
                throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
            }
        }
        
        /**
         * * Asserts that passed in argument is NOT EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         */
        public static void isNotEmpty(final String argumentName, final String argumentValue) {
            isNotEmpty(argumentName, argumentValue, "Value must not be empty string!");
        }

        /**
         * Asserts that passed in argument is NOT EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         * @param errorMessage
         *            - error message
         */
        public static void isNotEmpty(final String argumentName, final String argumentValue,
                final String errorMessage) {
            isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            Argument.isNotNull("argumentValue", argumentValue);
            isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            if (_RecursionSafe.AssertArgument.isEmpty(argumentValue)) {
                throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
            }
        }
        
        /**
         * Asserts that passed in string is NULL or EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         */
        public static void isNullOrEmpty(final String argumentName, final String argumentValue) {
            isNullOrEmpty(argumentName, argumentValue, "Value must be null or empty string!");
        }

        /**
         * Asserts that passed in string is NULL or EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         * @param errorMessage
         *            - error message
         */
        public static void isNullOrEmpty(final String argumentName, final String argumentValue,
                final String errorMessage) {
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            // Passes for null and "". Any string of length one or more throws.
            if (_RecursionSafe.AssertArgument.isNotNullNorEmpty(argumentValue)) {
                throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
            }
        }
        
        /**
         * Asserts that passed in string is NOT NULL and NOT-EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         */
        public static void isNotNullNorEmpty(final String argumentName, final String argumentValue) {
            isNotNullNorEmpty(argumentName, argumentValue, "Value must not be null nor empty string!");
        }
        
        /**
         * Asserts that passed in string is NOT NULL and NOT-EMPTY
         * 
         * @param argumentName
         *            - informative name
         * @param argumentValue
         *            - string argument
         * @param errorMessage
         *            - error message
         */
        public static void isNotNullNorEmpty(final String argumentName, final String argumentValue,
                final String errorMessage) {
            // These must go through _RecursionSafe. Calling Argument.isNotNullNorEmpty here to
            // check its own parameters would re-enter this method without end and end in
            // StackOverflowError.
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
            
            // Null is tested first because the isEmpty helper dereferences its argument. Null
            // gives NullArgumentException and "" gives InvalidArgumentException.
            if (argumentValue == null) {
                throw new NullArgumentException(argumentName, errorMessage);
            }
            
            if (_RecursionSafe.AssertArgument.isEmpty(argumentValue)) {
                throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
            }
        }
        
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     */
	    public static void isValid(final boolean flag) {
	        isValid(flag, "Validation failed!");
	    }
	    
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     * @param errorMessage
	     *        - error message
	     */
	    public static void isValid(final boolean flag, final String errorMessage) {
	        // Unlike State.isValid, a failure here throws IllegalArgumentException.
	        isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
	        
	        if (!flag) {
	            throw new IllegalArgumentException(errorMessage);
	        }
	    }
	    
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param argumentName
	     *        - informative name
	     * @param argumentValue
	     *        - object argument
	     * @param flag
	     *        - expected result
	     */
	    public static void isValid(final String argumentName, final Object argumentValue,
	            final boolean flag) {
	        isValid(argumentName, argumentValue, flag, "Validation failed!");
	    }
	    
	    /**
	     * Asserts that passed in argument is valid based on passed in condition
	     * 
	     * @param argumentName
	     *            - informative name
	     * @param argumentValue
	     *            - object argument
	     * @param condition
	     *            - expected result
	     * @param errorMessage
	     *            - error message
	     */
	    public static void isValid(final String argumentName, final Object argumentValue,
	            final boolean condition, final String errorMessage) {
	        // Parameters are checked before the condition, so a bad name or message throws even
	        // when condition is true.
	        _RecursionSafe.AssertArgument.isNotNullNorEmpty(ARGUMENT_NAME, argumentName);
	        _RecursionSafe.AssertArgument.isNotNullNorEmpty(ERROR_MESSAGE, errorMessage);
	        
	        if (!condition) {
	            // A null value gets NullArgumentException without the value. Any other value is
	            // carried in InvalidArgumentException.
	            if (argumentValue == null) {
	                throw new NullArgumentException(argumentName, errorMessage);
	            }
	            
	            throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
	        }
	    }
	}
	
	/**
     * !Important class used for building a circular/recursive dependency model for {@link Assert}
     * class that avoids potential infinite recursive loop
     * 
     * 
     */
    static class _RecursionSafe {
        
        /**
         * Not instantiable; only the static nested checks are used.
         */
        private _RecursionSafe() {
            // do nothing
        }
        
        /**
         * These checks never call Assert.Argument or Assert.State and do not validate their own
         * name or message, which ends the chain of parameter checks.
         */
        public static class AssertArgument {
            /**
             * Asserts that passed in string is NOT NULL and NOT-EMPTY
             * 
             * @param argumentName
             *            - informative name
             * @param argumentValue
             *            - string argument
             */
            public static void isNotNullNorEmpty(final String argumentName, final String argumentValue) {
                isNotNullNorEmpty(argumentName, argumentValue, "Value must not be null nor empty string!");
            }
            
            /**
             * Base case: it throws directly with no further checks, so the name and message passed
             * here may themselves be null.
             */
            public static void isNotNullNorEmpty(final String argumentName, final String argumentValue, final String errorMessage) {
                if (argumentValue == null) {
                    throw new NullArgumentException(argumentName, errorMessage);
                }
                
                if (isEmpty(argumentValue)) {
                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                }
            }
            
            /**
             * Checks that argument is neither NULL nor EMPTY
             * 
             * @param arg
             * @return true if argument is not NULL and not EMPTY
             */
            public static boolean isNotNullNorEmpty(final String arg) {
                // Null short-circuits to false before isEmpty is reached.
                return arg != null && !isEmpty(arg);
            }
            
            /**
             * Simple check if string is empty
             * 
             * @param arg
             * @return true if string is empty
             */
            public static boolean isEmpty(final String arg) {
                // A null arg throws NullPointerException from length(), so callers test for null
                // first.
                return arg.length() == 0;
            }
            
            /**
             * Simple check if string is NOT empty
             * 
             * @param arg
             * @return true if string is NOT empty
             */
            public static boolean isNotEmpty(final String arg) {
                return arg.length() > 0;
            }
        }
    }
}
