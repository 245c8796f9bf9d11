/*
 * Checks that an Errors collector gains one entry per failed argument or state check, in order,
 * and none for checks that pass.
 */
package com.paypal.android.base.commons.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class ValidateTest {

    @Test
    public void errorsCollectEveryFailedCheckAndNothingElse() {
        Errors errors = new Errors();
        // An empty list is not null, so it passes.
        Validate.Argument.isNotNull("Products", Collections.emptyList(), errors);
        Validate.State.isValid(true, errors);
        assertFalse(errors.hasErrors());

        Validate.Argument.isNotNull("Product", null, errors);
        Validate.State.isValid(false, "list is empty", errors);
        assertTrue(errors.hasErrors());
        assertEquals(2, errors.getErrors().size());
        // Index 1 is the second failure, the state check, so entries keep the order of the checks.
        assertEquals("list is empty", errors.getErrors().get(1).getMessage());
    }
}
