/*
 * Checks that the address check accepts only a local part with a dotted domain, and that
 * validation annotations on a model's properties become rules. One rule is checked when the whole
 * model is validated, the other on each set.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.validation.EmailValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotatedRulesTest {

    static class CustomerModel extends BindingModel {
        @NotNull
        public final Property<String> name = new Property<String>("NAME", this);

        @Email(validatesOnTargetUpdated = true)
        public final Property<String> email = new Property<String>("EMAIL", this);

        CustomerModel() {
            super(false);
            // Field initializers run only after super returns, so the rules are set up here, once
            // both annotated properties exist.
            tryInitValidation();
        }
    }

    @Test
    public void emailAddressesNeedANameAndADottedDomain() {
        assertTrue(EmailValidator.isEmailValid("buyer@shop.example"));
        assertTrue(EmailValidator.isEmailValid("first.last+tag@mail.shop.example"));
        assertFalse(EmailValidator.isEmailValid("buyer@shop"));
        assertFalse(EmailValidator.isEmailValid("shop.example"));
        // Empty and null input both come back false rather than throwing.
        assertFalse(EmailValidator.isEmailValid(""));
        assertFalse(EmailValidator.isEmailValid(null));
    }

    @Test
    public void annotatedPropertiesAreValidatedByTheirRules() {
        CustomerModel model = new CustomerModel();
        // A fresh model fails twice, once per annotated property, as neither has a value yet.
        assertEquals(2, model.validateModel().getErrors().size());

        // The email rule runs on every update, so a bad address is never stored.
        model.email.set("buyer@shop");
        // With no earlier value, the rejected set leaves null behind.
        assertNull(model.email.value());
        model.email.set("buyer@shop.example");
        assertEquals("buyer@shop.example", model.email.value());

        // NotNull carries no update flag here, so the unset name reads invalid until it is given a
        // value.
        assertFalse(model.name.isValid());
        model.name.set("Ann");
        assertFalse(model.validateModel().hasErrors());
    }
}
