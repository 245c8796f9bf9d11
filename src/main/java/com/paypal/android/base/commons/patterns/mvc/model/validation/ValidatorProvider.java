package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory method used to provide instances of {@link ValidationRule}
 * objects based upon a provided {@link Annotation}.   This class uses
 * the following {@link java.util.Map} to locate {@link ValidatorFactory}
 * implementations used to generate {@link ValidationRule} instances. 
 * The following annotations are supported:
 * <ul>
 *     <li>{@link com.paypal.android.base.commons.patterns.mvc.model.validation.Length} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.LengthValidator}.</li>
 *     <li>{@link Matches} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.MatchesValidator}</li>
 *     <li>{@link com.paypal.android.base.commons.patterns.mvc.model.validation.NotNull} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.NotNullValidator}</li>
 *     <li>{@link NotEmpty} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmptyValidator}</li>
 *     <li>{@link Email} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.EmailValidator}</li>
 *     <li>{@link Equals} - handled by {@link com.paypal.android.base.commons.patterns.mvc.model.validation.EqualsValidator}</li>
 * </ul>
 */
public class ValidatorProvider {

    private static Map<Class<? extends ValidationRule<?,?>>, ValidatorFactory> s_factoryMap =
            new HashMap<Class<? extends ValidationRule<?, ?>>, ValidatorFactory>();

    static {
        // These are the built-in registrations. registerValidator can later replace any of them.
        s_factoryMap.put( NotNullValidator.class, new NotNullFactory());
        s_factoryMap.put( EmailValidator.class, new EmailFactory());
        s_factoryMap.put( NotEmptyValidator.class, new NotEmptyFactory());
        s_factoryMap.put( LengthValidator.class, new LengthFactory());
        s_factoryMap.put( MatchesValidator.class, new MatchesFactory());
        s_factoryMap.put( EqualsValidator.class, new EqualsFactory());
    }

    /**
     * Creates an instance of {@link ValidationRule} using the factory
     * registered for the provided class object.  Returns null if no
     * factory is registered for it.
     * @param validationRuleClass The implementation of an
     * instance of {@link ValidationRule}.
     */
    public static <T extends Annotation> ValidationRule<?,?> get(
            Class<? extends ValidationRule<?, ?>> validationRuleClass, T predicateAnnotation ) {
        ValidationRule<?,?> result = null;

        // An unregistered class yields null rather than an exception, so callers must check the
        // result. The annotation goes to the factory without a type check.
        if ( s_factoryMap.containsKey(validationRuleClass) ) {
            result = s_factoryMap.get( validationRuleClass ).create( predicateAnnotation );
        }
        
        return result;
    }

    /**
     * Allows the registration of a custom {@link ValidatorFactory}
     * to create {@link ValidationRule} objects.  If an existing registration
     * exists, it is replaced.
     * @param validatorClass the class type of the {@link ValidationRule}.
     * @param factory the factory that creates instances.
     */
    public static void registerValidator( Class<? extends ValidationRule<?, ?>> validatorClass, ValidatorFactory factory ) {
        // Replaces without notice. The map is static, so a registration affects every later get in
        // the process.
        s_factoryMap.put( validatorClass, factory );
    }

    /**
     * create must accept any annotation. The built-in factories call initialize only when the type
     * matches.
     */
    interface ValidatorFactory<T extends ValidationRule<?,?>> {
        T create( Annotation predicate );
    }

    static class NotNullFactory implements ValidatorFactory<NotNullValidator> {
        /**
         * A private constructor, so only ValidatorProvider creates these factories.
         */
        private NotNullFactory() {}

        @Override
        public NotNullValidator create( Annotation predicate ) {
            // If the predicate is not NotNull, the validator keeps its defaults: a null message,
            // message ID 0, and validatesOnTargetUpdated false.
            NotNullValidator instance = new NotNullValidator();

            if ( predicate instanceof com.paypal.android.base.commons.patterns.mvc.model.validation.NotNull ) {
                instance.initialize( (NotNull) predicate );
            }
            return instance;
        }
    }

    static class EmailFactory implements ValidatorFactory<EmailValidator> {
        private EmailFactory() {}

        @Override
        public EmailValidator create( Annotation predicate ) {

            EmailValidator instance = new EmailValidator();

            if ( predicate instanceof Email ) {
                instance.initialize( (Email) predicate );
            }
            return instance;
        }
    }

    static class NotEmptyFactory implements ValidatorFactory<NotEmptyValidator> {
        private NotEmptyFactory() {}

        @Override
        public NotEmptyValidator create( Annotation predicate ) {
            // The no-arg constructor already sets an empty message, so a message is present even
            // when the predicate is not NotEmpty.
            NotEmptyValidator instance = new NotEmptyValidator();

            if ( predicate instanceof NotEmpty ) {
                instance.initialize( (NotEmpty) predicate );
            }
            return instance;
        }
    }

    static class LengthFactory implements ValidatorFactory<LengthValidator> {
        private LengthFactory() {}

        @Override
        public LengthValidator create( Annotation predicate ) {
            // Without a Length predicate, all bounds stay 0. The validator treats 0 as unset, so
            // every value passes.
            LengthValidator instance = new LengthValidator();

            if ( predicate instanceof Length ) {
                instance.initialize( (Length) predicate );
            }
            return instance;
        }
    }

    static class MatchesFactory implements ValidatorFactory<MatchesValidator> {
        private MatchesFactory() {}

        @Override
        public MatchesValidator create( Annotation predicate ) {
            // The pattern is compiled only in initialize, so it is set only when the predicate is
            // a Matches.
            MatchesValidator instance = new MatchesValidator();

            if ( predicate instanceof Matches ) {
                instance.initialize( (Matches) predicate );
            }
            return instance;
        }
    }

    static class EqualsFactory implements ValidatorFactory<EqualsValidator> {
        private EqualsFactory() {}

        @Override
        public EqualsValidator create( Annotation predicate ) {
            // Without an Equals predicate, the compared value stays null, and no non-empty target
            // equals null.
            EqualsValidator instance = new EqualsValidator();

            if ( predicate instanceof Equals ) {
                instance.initialize( (Equals) predicate );
            }
            return instance;
        }
    }

}
