/*
 * Builds a card from a fixed JSON description and pushes it into the SDK reader manager as a fake
 * swipe. The two public entry points differ only in the ksn and serial values of their JSON, and
 * both hand it to simulateSwipe. That method parses the JSON, splits the cardholder name out of
 * the track1 field, and builds a PPCreditCard that carries the whole JSON object as its invisible
 * data. The card is then emitted through CardReaderManagerImpl.
 */
package com.paypal.here.services.cardreader;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.PPCreditCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will simulate swipes with fake credit card data.
 */
public class SwipeSimulationHandler
{
    private static final String LOG_TAG = SwipeSimulationHandler.class.getSimpleName();

    public static void simulateGoodSwipe()
    {
        String goodCreditCardInfo = "{" +
                "   \"track1\":\"" +
                "$29ERIC/CARTMAN^180122610000$YnCv/GzjJdGgApaDGCLcxtcP0DShPtnxnsXVrKVHU7BTtJ092ScpXER                 O7ZWVyZEV0WX9gsFmEXk9xlu0OwTUww==\"" +
                "," +
                "   \"firstFour\":\"5386\"," +
                "   \"lastFour\":\"7939\"," +
                "   \"type\":\"ROAM\"," +
                "   \"ksn\":\"40280502300001E0020C\"," +
                "   \"serial\":\"40280502300001E0020C\"" +
                "}";

        simulateSwipe(goodCreditCardInfo);
    }

    public static void simulateBadSwipe()
    {
        // bad swipe metadata
        String badCardSwipe = "{" +
                "   \"track1\":\"" +
                "$29ERIC/CARTMAN^180122610000$YnCv/GzjJdGgApaDGCLcxtcP0DShPtnxnsXVrKVHU7BTtJ092ScpXER                 O7ZWVyZEV0WX9gsFmEXk9xlu0OwTUww==\"" +
                "," +
                "   \"firstFour\":\"5386\"," +
                "   \"lastFour\":\"7939\"," +
                "   \"type\":\"ROAM\"," +
                "   \"ksn\":\"33380502300001E0020C\"," +
                "   \"serial\":\"40280502300001E00333\"" +
                "}";

        simulateSwipe(badCardSwipe);
    }

    /**
     * The manager returned by PayPalHereSDK must be a CardReaderManagerImpl; any other
     * implementation makes the cast at the end throw ClassCastException.
     */
    private static void simulateSwipe(String content)
    {
        PPCreditCard.Builder builder = new PPCreditCard.Builder();
        JSONObject jsonObject = null;

        try
        {
            jsonObject = new JSONObject(content);
        }
        catch (JSONException e)
        {
            Logging.e(LOG_TAG, e.getMessage());
        }

        String firstName = null;
        String lastName = null;
        // optString gives an empty string rather than null for a missing key, so a missing track1
        // leaves both names null.
        String lastFour = jsonObject.optString("lastFour");
        String track1 = jsonObject.optString("track1");
        // The name starts at the first uppercase letter or period, which skips any leading symbols
        // and digits.
        Matcher m = Pattern.compile("[A-Z.]").matcher(track1);

        if (m.find())
        {
            int startFirstName = m.start();
            // For example, in track "12AB/CD^rest" the match is at 2, '/' is at 4 and '^' at 7,
            // giving last name "AB" and first name "CD".
            int startLastName = track1.indexOf('/');
            int endFirstName = track1.indexOf('^');
            // Without a '^', the first name ends at the next '$' after the '/'.
            endFirstName = endFirstName == -1 ? track1.indexOf('$', startLastName + 1) : endFirstName;
            firstName = track1.substring(startLastName + 1, endFirstName).trim();
            lastName = track1.substring(startFirstName, startLastName).trim();
        }

        // The issuer is always VISA and the source always ROAM; the type field in the JSON is not
        // consulted.
        PPCreditCard card = builder.setNameOnCard(firstName, lastName).setCardInvisibleData(
                jsonObject).setLastFour(lastFour).setDataSourceType(
                SecureCreditCard.DataSourceType.ROAM).setCardIssuer(CardIssuer.VISA).build();

        ((CardReaderManagerImpl)PayPalHereSDK.getCardReaderManager()).emitFakeSwipe(card);
    }
}
