/*
 * Checks under Robolectric that the application built from the manifest is the one MyApp hands
 * out, and that its two service holders come up filled. assertAllFieldsSet walks each holder's
 * public fields and fails with the name of the first one left null.
 */
package com.paypal.here;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application named in the manifest starts and builds every service of its two factories.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    private static void assertAllFieldsSet(Object services) throws Exception {
        // getFields returns only public fields, inherited ones included, so private fields go
        // unchecked.
        for (Field field : services.getClass().getFields()) {
            assertNotNull(field.getName(), field.get(services));
        }
    }

    @Test
    public void startsWithEveryService() throws Exception {
        // This checks identity rather than equality: the static accessor must hold the very
        // instance Robolectric created.
        assertSame(MyApp.getApp(), RuntimeEnvironment.getApplication());

        ApplicationServices applicationServices = MyApp.getApplicationServices();
        assertAllFieldsSet(applicationServices);
        assertNotNull(applicationServices.getNetworkEnvironment());
        DomainServices domainServices = MyApp.getDomainServices();
        assertAllFieldsSet(domainServices);
    }
}
