package com.paypal.android.base.commons.validation;

import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.android.base.commons.exception.NullArgumentException;

/**
 * Simplified class that can be used to test instances against conditions
 * 
 *
 */
public class Validate {
    
    /**
     * These are the same checks as Assert, but a failed check is recorded in errors and execution
     * continues, so one call can add several Errors. These names are reported when a check's own
     * parameters are null or empty.
     */
    public static final String ARGUMENT_NAME = "argumentName";
    public static final String ERROR_MESSAGE = "errorMessage";
    
    /**
     * Builds an Error from the exception's message and stack trace, so the formatted text lists
     * every frame. errors is dereferenced only here, so a null errors fails only when a check
     * fails.
     */
    private static <T extends RuntimeException> void formatError(final Errors errors, final T exception) {
        final StackTraceElement[] stackTrace = exception.getStackTrace();
        final String message = exception.getMessage();
        
        errors.putError(new Error(message, stackTrace));
    }
    
    /**
     * Failures here are recorded as InvalidStateException.
     */
    public static class State {
        
        /**
         * A simple convenience method for checking passed in boolean flag
         * 
         * @param flag
         *        - expected state
         */
        public static void isValid(final boolean flag, final Errors errors) {
            isValid(flag, "Validation failed!", errors);
        }
        
        /**
         * A simple convenience method for checking passed in boolean flag
         * 
         * @param flag
         *        - expected state
         * @param errorMessage
         *        - error message to be used
         */
        public static void isValid(final boolean flag, final String errorMessage, final Errors errors) {
            // An invalid message is recorded but does not stop the flag check, so the exception
            // below may be built with a null or empty message.
            Argument.isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            if (!flag) {
                // Thrown and caught at once, so nothing propagates. The exception only supplies
                // the message and stack trace for the recorded Error.
                try {
                    throw new InvalidStateException(errorMessage);
                } catch (InvalidStateException e) {
                    formatError(errors, e);
                }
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
        public static void isNull(final String argumentName, final Object argumentValue, final Errors errors) {
            isNull(argumentName, argumentValue, "Value must be null!", errors);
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
                final String errorMessage, final Errors errors) {
            // Failures here are recorded, and the value check still runs with the invalid name or
            // message.
            isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            if (argumentValue != null) {
                try {
                    throw new NullArgumentException(argumentName, argumentValue, errorMessage);
                } catch (NullArgumentException e) {
                    formatError(errors, e);
                }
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
        public static void isNotNull(final String argumentName, final Object argumentValue, final Errors errors) {
            isNotNull(argumentName, argumentValue, "Value must not be null!", errors);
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
                final String errorMessage, final Errors errors) {
            isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            // No value is passed, since it is known to be null.
            if (argumentValue == null) {
                try {
                    throw new InvalidArgumentException(argumentName, errorMessage);
                } catch (InvalidArgumentException e) {
                    formatError(errors, e);
                }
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
        public static void isEmpty(final String argumentName, final String argumentValue, final Errors errors) {
            isEmpty(argumentName, argumentValue, "Value must be empty string!", errors);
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
                final String errorMessage, final Errors errors) {
            isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            // A null value is only recorded here, not stopped. The guard below is needed because
            // isNotEmpty would throw NullPointerException on null. A null value therefore adds one
            // error, not two.
            Validate.Argument.isNotNull("argumentValue", argumentValue, errors);
            isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            if (argumentValue != null && _RecursionSafe.AssertArgument.isNotEmpty(argumentValue)) {
                try {
                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                } catch (InvalidArgumentException e) {
                    formatError(errors, e);
                }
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
        public static void isNotEmpty(final String argumentName, final String argumentValue, final Errors errors) {
            isNotEmpty(argumentName, argumentValue, "Value must not be empty string!", errors);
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
                final String errorMessage, final Errors errors) {
            isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            // As in isEmpty, null is recorded once by isNotNull and skipped below, which avoids a
            // NullPointerException from isEmpty.
            Validate.Argument.isNotNull("argumentValue", argumentValue, errors);
            isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            if (argumentValue != null && _RecursionSafe.AssertArgument.isEmpty(argumentValue)) {
                try {
                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                } catch (InvalidArgumentException e) {
                    formatError(errors, e);
                }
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
        public static void isNullOrEmpty(final String argumentName, final String argumentValue, final Errors errors) {
            isNullOrEmpty(argumentName, argumentValue, "Value must be null or empty string!", errors);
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
                final String errorMessage, final Errors errors) {
            // Parameter checks go through _RecursionSafe so they record errors without re-entering
            // Argument.
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            // Null and "" pass. Any non-empty string records an error.
            if (_RecursionSafe.AssertArgument.isNotNullNorEmpty(argumentValue)) {
                try {
                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                } catch (InvalidArgumentException e) {
                    formatError(errors, e);
                }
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
        public static void isNotNullNorEmpty(final String argumentName, final String argumentValue, final Errors errors) {
            isNotNullNorEmpty(argumentName, argumentValue, "Value must not be null nor empty string!", errors);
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
                final String errorMessage, final Errors errors) {
            // Calling Argument.isNotNullNorEmpty here instead would re-enter this method for its
            // own parameters without end.
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
            _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
            
            // A null value records only the null error and never reaches isEmpty, which would
            // dereference it.
            if (argumentValue == null) {
                try {
                    throw new NullArgumentException(argumentName, errorMessage);
                } catch (NullArgumentException e) {
                    formatError(errors, e);
                }
            } else if (_RecursionSafe.AssertArgument.isEmpty(argumentValue)) {
                try {
                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                } catch (InvalidArgumentException e) {
                    formatError(errors, e);
                }
            }
        }
        
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     */
	    public static void isValid(final boolean flag, final Errors errors) {
	        isValid(flag, "Validation failed!", errors);
	    }
	    
	    /**
	     * A simple convenience method for checking passed in boolean flag
	     * 
	     * @param flag
	     *        - expected state
	     * @param errorMessage
	     *        - error message
	     */
	    public static void isValid(final boolean flag, final String errorMessage, final Errors errors) {
	        // Unlike State.isValid, a false flag records an IllegalArgumentException rather than
	        // an InvalidStateException.
	        isNotNullNorEmpty(ERROR_MESSAGE, errorMessage, errors);
	        
	        if (!flag) {
	            try {
	                throw new IllegalArgumentException(errorMessage);
	            } catch (IllegalArgumentException e) {
	                formatError(errors, e);
	            }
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
	            final boolean flag, final Errors errors) {
	        isValid(argumentName, argumentValue, flag, "Validation failed!", errors);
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
	            final boolean condition, final String errorMessage, final Errors errors) {
	        _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ARGUMENT_NAME, argumentName, errors);
	        _RecursionSafe.AssertArgument.isNotNullNorEmpty(Validate.ERROR_MESSAGE, errorMessage, errors);
	        
	        // A null value records NullArgumentException without the value. Any other value is
	        // carried by InvalidArgumentException.
	        if (!condition) {
	            if (argumentValue == null) {
	                try {
                        throw new NullArgumentException(argumentName, errorMessage);
                    } catch (NullArgumentException e) {
                        formatError(errors, e);
                    }
	            } else {
	                try {
	                    throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
	                } catch (InvalidArgumentException e) {
	                    formatError(errors, e);
	                }
	            }
	        }
	    }
	    
	}
	
	/**
     * !Important class used for building a circular/recursive dependency model for {@link Validate}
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
         * These are record-only counterparts of the checks in Assert. They never call
         * Validate.Argument and do not check their own name or message, which ends the chain of
         * parameter checks.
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
            public static void isNotNullNorEmpty(final String argumentName, final String argumentValue, final Errors errors) {
                isNotNullNorEmpty(argumentName, argumentValue, "Value must not be null nor empty string!", errors);
            }
            
            /**
             * Base case: it records with no checks of its own parameters, so a null name or
             * message goes straight into the exception.
             */
            public static void isNotNullNorEmpty(final String argumentName, final String argumentValue, final String errorMessage, final Errors errors) {
                if (argumentValue == null) {
                    try {
                        throw new NullArgumentException(argumentName, errorMessage);
                    } catch (NullArgumentException e) {
                        formatError(errors, e);
                    }
                } else if (isEmpty(argumentValue)) {
                    try {
                        throw new InvalidArgumentException(argumentName, argumentValue, errorMessage);
                    } catch (InvalidArgumentException e) {
                        formatError(errors, e);
                    }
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
                // A null arg throws NullPointerException from length(), which is neither caught
                // nor recorded, so callers test for null first.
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
