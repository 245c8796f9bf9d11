/*
 * Drives the card reader mailer presenter against hand-built fakes. A user details object holds an
 * address list written by reflection. A merchant service proxy records each requestReader argument
 * array in _requests and never answers it. A controller logs each navigation call as a short word
 * in _navigation. Each test finishes a request by taking the captured response handler and calling
 * onError or onSuccess on it. It then checks the model, the exact navigation sequence and the
 * preference flag that says the mailer was shown.
 */
package com.paypal.here.activities.onboarding.cardreadermailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The free reader mailer: which address it offers, one order per tap, and what a refusal and an
 * acceptance from the server lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderMailerPresenterTest {

    /**
     * Each entry is the argument array of one requestReader call, in call order; the assertions
     * read index 0 as the address id and handler() reads index 2 as the response handler.
     */
    private final List<Object[]> _requests = new ArrayList<Object[]>();
    /**
     * Appended in call order: progress or done for showOrderProgress(true/false), error: plus the
     * message, addresses, and next, so a whole sequence can be compared in one assertion.
     */
    private final List<String> _navigation = new ArrayList<String>();

    @Test
    public void ordersToTheFirstNonMilitaryAddressOnceAndAgainAfterARefusal() throws Exception {
        CardReaderMailerModel model = new CardReaderMailerModel();
        // The first address has a PSC line in an APO city, the second a street address; the test
        // expects the presenter to skip the first and default to A2.
        CardReaderMailerPresenter presenter = presenter(model, Arrays.<Address>asList(
                address("A1", "PSC 1234", "APO", "AE"), address("A2", "1 Main Street", "San Jose", "CA")));

        presenter.initComponents();
        assertEquals("A2", model.addressId.value());
        assertTrue(model.address.value().startsWith("1 Main Street\nSan Jose, CA"));

        // Two taps before any answer must yield one request, so a tap while an order is pending is
        // expected to be ignored.
        presenter.doSendCardReader();
        presenter.doSendCardReader();
        assertEquals(1, _requests.size());
        assertEquals("A2", _requests.get(0)[0]);

        // Failing the first request: the expected log is progress from the tap, done when the
        // answer arrives, then the server's message; ordering must be allowed again while the
        // shown flag stays unset.
        handler(0).onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, "600002", "No free card reader is left"));
        assertEquals(Arrays.asList("progress", "done", "error:No free card reader is left"), _navigation);
        assertTrue(model.canOrder.value());
        assertFalse(mailerShown());

        // The retry is captured as a second request at index 1, and its success should lead to
        // next and set the flag.
        presenter.doSendCardReader();
        handler(1).onSuccess(null);
        assertEquals("next", _navigation.get(_navigation.size() - 1));
        assertTrue(mailerShown());
    }

    @Test
    public void withOnlyMilitaryAddressesNothingCanBeSentButTheOfferCanBeDeclined() throws Exception {
        CardReaderMailerModel model = new CardReaderMailerModel();
        CardReaderMailerPresenter presenter = presenter(model,
                Collections.<Address>singletonList(address("A1", "PSC 1234", "APO", "AP")));

        // With only a military address there is no default, so a tap sends nothing until an
        // address is picked by hand with onAddressSelected(text, id).
        presenter.initComponents();
        presenter.doSendCardReader();
        assertTrue(_requests.isEmpty());

        presenter.onAddressSelected("2 High Street", "A3");
        presenter.doSendCardReader();
        assertEquals("A3", _requests.get(0)[0]);

        // Declining moves on and marks the mailer shown without any request being made.
        presenter.doNoThanks();
        assertEquals("next", _navigation.get(_navigation.size() - 1));
        assertTrue(mailerShown());
    }

    private boolean mailerShown() {
        // Defaults to false, so a preference that was never written counts as not shown.
        return SharedPreferenceUtil.getBooleanPreference(MyApp.getAppContext(), "swiperMailerShown", false);
    }

    @SuppressWarnings("unchecked")
    private DefaultResponseHandler<Void, PPError<PPError.BasicErrors>> handler(int request) {
        // The unchecked cast relies on the handler being the third argument of requestReader.
        return (DefaultResponseHandler<Void, PPError<PPError.BasicErrors>>) _requests.get(request)[2];
    }

    private CardReaderMailerPresenter presenter(CardReaderMailerModel model, List<Address> addresses) throws Exception {
        final UserDetails details = new UserDetails();
        // The list goes straight into the private _addresses field, so renaming that field breaks
        // both tests at this line.
        Field field = UserDetails.class.getDeclaredField("_addresses");
        field.setAccessible(true);
        field.set(details, addresses);
        final IMerchant merchant = fake(IMerchant.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only getUserDetails is answered; any other merchant call returns null, which
                // would throw on unboxing if its return type were primitive.
                return method.getName().equals("getUserDetails") ? details : null;
            }
        });
        IMerchantService merchantService = fake(IMerchantService.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("requestReader")) {
                    _requests.add(args);
                }
                // getActiveUser hands back the fake merchant; every other method, requestReader
                // included, returns null.
                return method.getName().equals("getActiveUser") ? merchant : null;
            }
        });
        CardReaderMailer.Controller controller = new CardReaderMailer.Controller() {
            @Override
            public void goToSelectDifferentAddress() {
                _navigation.add("addresses");
            }

            @Override
            public void showOrderProgress(boolean show) {
                _navigation.add(show ? "progress" : "done");
            }

            @Override
            public void showOrderError(String message) {
                _navigation.add("error:" + message);
            }

            @Override
            public void goToNextScreen() {
                _navigation.add("next");
            }
        };
        DomainServices services = MyApp.getDomainServices();
        return new CardReaderMailerPresenter(model, null, controller, merchantService,
                services.swiperCompatibilityService, services.trackingDispatcher);
    }

    /**
     * Only id, first line, city and state vary between the tests' addresses; the postal code is
     * fixed.
     */
    private static Address address(String id, String line1, String city, String state) {
        AddressImpl address = new AddressImpl();
        address.setId(id);
        address.setLine1(line1);
        address.setCity(city);
        address.setState(state);
        address.setPostalCode("95131");
        return address;
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // A JDK dynamic proxy that implements just the given interface and routes every call to
        // the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
