/*
 * Activity that hosts the support screen: it builds the model, view and presenter, chooses a
 * single-pane or tablet multi-pane controller, and loads the FAQ categories. FAQ JSON is first
 * shown from shared preferences when a copy is cached. It is then fetched on a worker thread from
 * a URL chosen by the model's FAQ version and handed back through a Handler. There the section for
 * the current language is picked, cached when the version or language changed, and parsed into the
 * model's faqItems and categories. Navigation methods start other activities with a slide-in
 * transition, and getFAQ serves single items from the loaded array.
 */
package com.paypal.here.activities.supportandhelpclassic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.NetworkUtil;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DebugMenu;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.faq.FAQListActivity;
import com.paypal.here.activities.legalagreements.LegalAgreementsActivity;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.here.activities.sendfeedback.FeedbackController;
import com.paypal.here.activities.swiperpracticetool.howtoswipe.HowToSwipeActivity;
import com.paypal.here.activities.swiperpracticetool.quicktips.QuickTipsActivity;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.Toaster;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReportingMetadata(SupportAndHelpClassicReportingDescriptor.class)
public class SupportAndHelpClassicController extends DefaultController<SupportAndHelpClassicModel> implements SupportAndHelpClassic.Controller {

    /**
     * Prefix of the FAQ file URL; getFileURI appends a file name such as US.json.
     */
    private static final String BASE_URL = "https://www.paypalobjects.com/webstatic/mobile/json/here2-faq-";

    private SupportAndHelpClassicPresenter _presenter;
    private SupportAndHelpClassicView _view;

    @Override
    public void initComponents() {
        final ActionBar actionBarSupportActionBar = getSupportActionBar();
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.support), actionBarSupportActionBar);

        // Model and view must exist before the presenter, which receives both along with the
        // active merchant and the tracking dispatcher.
        _model = new SupportAndHelpClassicModel();
        _view = new SupportAndHelpClassicView();

        // On tablets this is a multi-pane wrapper that forwards data work back to this activity;
        // otherwise it is this activity, so the setup call below is either the multi-pane fragment
        // setup or the no-op here.
        final SupportAndHelpClassic.Controller controller = getController();

        _presenter = new SupportAndHelpClassicPresenter(
                _model,
                _view,
                controller,
                _domainServices.merchantService.getActiveUser(),
                _trackingDispatcher);

        // controller.setup() runs only after the content view has been set.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));

        controller.setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards the case where initComponents never assigned the presenter.
        if(_presenter != null) {
            _presenter.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Debug entry, which opens DebugMenu, is added only in debug builds; returning false
        // from the listener lets normal menu handling continue.
        if (MyApp.isDebug()) {
            menu.add(0, 0, 0, "Debug").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    startActivity(new Intent(SupportAndHelpClassicController.this, DebugMenu.class));
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    public SupportAndHelpClassic.Controller getController() {
        // Reads the is_tablet boolean resource; the multi-pane controller gets this activity both
        // as its host and as its delegate.
        return getResources().getBoolean(R.bool.is_tablet) ? new SupportAndHelpClassicControllerMultiPane(this, this) : this;
    }

    @Override
    public void setup() {
        //NO-OP
    }

    @Override
    public String getFAQ(Integer index) {
        // Stays empty if faqItems is unset or the index is out of range, because any exception is
        // logged and swallowed; multi-pane setup treats empty as no FAQ available.
        String strFAQ = "";
        try {
            strFAQ = _model.faqItems.value().getJSONObject(index).toString();
        } catch (Exception ex) {
            Logging.e("APPH",ex.getMessage());
        }
        return strFAQ;
    }

    @Override
    public void launchToSpecificScreen() {
        // Runs only when the intent carries helpsectionindex, an ordinal of Sections. For example,
        // 3 maps to FAQ, and faqindex (default 0) then picks the entry. A value outside 0..3 makes
        // getBy throw IllegalArgumentException, which is not caught here.
        if(getIntent().hasExtra("helpsectionindex")) {
            final int sectionIndex = getIntent().getIntExtra("helpsectionindex", 0);
            switch(SupportAndHelpClassicControllerMultiPane.Sections.getBy(sectionIndex)) {
                case PracticeSwiping: {
                    _presenter.onPracticeSwiping();
                    break;
                }
                case PracticeSwipingTips: {
                    _presenter.onPracticeSwipingTips();
                    break;
                }
                case FAQ: {
                    final int faqIndex = getIntent().getIntExtra("faqindex", 0);
                    _presenter.selectFAQAtIndex(faqIndex);
                    break;
                }
                // LegalAgreements (ordinal 0) lands here and does nothing.
                default: {
                    //NO-OP
                }
            }
        }
    }

    @Override
    public void goToPracticeSwiping() {
        startActivity(new Intent(this, HowToSwipeActivity.class));
        // Slides the new screen in from the left while holding the current one; every navigation
        // method in this class uses the same animation pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToLegalAgreements() {
        startActivity(new Intent(this, LegalAgreementsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToPracticeSwipingTips() {
        startActivity(new Intent(this, QuickTipsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void launchFAQController(Integer index) {
        final Intent faqIntent = new Intent(this, FAQListActivity.class);
        // The entry travels as a JSON string extra named faq; an empty string is passed if the
        // item could not be read.
        faqIntent.putExtra("faq", getFAQ(index));
        startActivity(faqIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToOrderCardReader() {
        startActivity(new Intent(this, OrderMultiCardReadersController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void launchSendFeedback() {
        startActivity(new Intent(this, FeedbackController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void loadHelpCategories() {
        // JSON section saved by the last download whose version or language differed from the
        // stored ones; empty when nothing has been stored.
        final String storedJsonData = SharedPreferenceUtil.getStringPreference(this, "LastLoadedFAQ", "");
        try {
            // With cached data and a version other than NONE, the cache is shown at once and
            // isUpdating is set while a fresh copy is fetched; otherwise only the fetch runs. If
            // the cached text fails to parse, JSONException is caught below before
            // loadHelpCategoriesFromServer is reached, so no fetch starts.
            if (StringUtils.isNotEmpty(storedJsonData) && _model.faqVersion.value() != SupportAndHelpClassicModel.FAQVersion.NONE) {
                JSONObject storedHelpCategories = new JSONObject(storedJsonData);
                loadModelFromJSON(storedHelpCategories);
                _model.isUpdating.set(true);
                loadHelpCategoriesFromServer();
            } else {
                loadHelpCategoriesFromServer();
            }
        } catch (JSONException e) {
            Logging.e("APPH", e.getMessage());
        }
    }

    /**
     * Expects an object whose FAQ array holds objects with a title string. The whole array goes to
     * faqItems, and the titles, in the same order, become categories, so category i and getFAQ(i)
     * name the same entry. For example, [{title:A},{title:B}] gives categories [A, B]. A missing
     * title throws after faqItems has already been replaced but before categories is set.
     */
    private void loadModelFromJSON(JSONObject helpCategories) throws JSONException {
        JSONArray faqItems = helpCategories.getJSONArray("FAQ");
        _model.faqItems.set(faqItems);
        final int length = faqItems.length();
        String[] categories = new String[length];
        for (int i = 0; i < length; i++) {
            JSONObject faqItem = faqItems.getJSONObject(i);
            categories[i] = faqItem.getString("title");
        }
        _model.categories.set(categories);
    }

    private String getJsonStringFromServer(){
        String url = getFileURI();
        return getContentFromURI(url);
    }

    private void loadHelpCategoriesFromServer(){

        // A no-argument Handler binds to the looper of the thread calling this method, so
        // handleMessage runs there. what 0 carries the parsed top-level JSON object; what 1 marks
        // a failed download or parse.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both outcomes clear the loading dialog and the isUpdating flag before anything
                // else.
                hideLoadingDialog();
                _model.isUpdating.set(false);
                switch (msg.what) {
                    case 0:
                        try {
                            JSONObject jsonMap = (JSONObject)msg.obj;
                            final String languageKey = getLanguageKey();

                            JSONObject future;

                            // GB and AU read the en section; other versions use getLanguageKey, so
                            // JP reads ja and HK_CHINESE reads zh-Hant. For GB the section read
                            // (en) therefore differs from the language key stored below (gb).
                            if(_model.faqVersion.value().equals(SupportAndHelpClassicModel.FAQVersion.GB) || _model.faqVersion.value().equals(SupportAndHelpClassicModel.FAQVersion.AU)) {
                                future = jsonMap.getJSONObject("en");
                            } else {
                                future = jsonMap.getJSONObject(languageKey);
                            }
                            String jsonString = future.toString();

                            // Top-level version string; together with the language key it decides
                            // whether the cache is rewritten.
                            String version = jsonMap.getString("version");

                            int stringLength = jsonString.length();

                            String priorVersion = SharedPreferenceUtil.getStringPreference(SupportAndHelpClassicController.this, "LastLoadedFAQVersion", "");
                            String priorLanguage = SharedPreferenceUtil.getStringPreference(SupportAndHelpClassicController.this, "LastLoadedFAQLanguage", "");

                            // Storage is updated only when the server version or language
                            // differs from the stored one. The model is always loaded from the
                            // server data.
                            if (!priorVersion.equals(version) || !priorLanguage.equals(languageKey)) {
                                if (stringLength < Integer.MAX_VALUE) {
                                    SharedPreferenceUtil.setPreference(SupportAndHelpClassicController.this, "LastLoadedFAQVersion", version);
                                    SharedPreferenceUtil.setPreference(SupportAndHelpClassicController.this, "LastLoadedFAQLanguage", languageKey);
                                    SharedPreferenceUtil.setPreference(SupportAndHelpClassicController.this, "LastLoadedFAQ", jsonString);
                                }
                            }
                            loadModelFromJSON(future);
                        } catch (Exception e) {
                            // A missing key or type mismatch is only logged; the cache may already
                            // have been rewritten by then.
                            Logging.e("APPH",e.getMessage());
                        }
                        break;
                    case 1:
                        // Shown when the body could not be parsed as JSON, which includes the
                        // empty string returned after a network failure.
                        Toaster.longToast(getResources().getString(R.string.err_10001), SupportAndHelpClassicController.this);
                        break;
                }
            }
        };

        // The network read runs on a new thread started on every call; results reach the model
        // only through the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                String strJSON = getJsonStringFromServer();
                try {
                    msg.obj = new JSONObject(strJSON);
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logging.e("APPH", e.getMessage());
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Both HK variants share HK.json and both JP variants share JP.json, with the language picked
     * later by section key; NONE falls back to US.json.
     */
    private String getFileURI() {
        String fileVersion;
        SupportAndHelpClassicModel.FAQVersion version = _model.faqVersion.value();
        switch (version) {
            case AU:
                fileVersion = "AU.json";
                break;
            case HK_CHINESE:
                fileVersion = "HK.json";
                break;
            case HK_ENGLISH:
                fileVersion = "HK.json";
                break;
            case JP:
                fileVersion = "JP.json";
                break;
            case JP_ENGLISH:
                fileVersion = "JP.json";
                break;
            case US:
                fileVersion = "US.json";
                break;
            case GB:
                fileVersion = "GB.json";
                break;
            default:
                fileVersion = "US.json";
                break;
        }

        String fullUrl;

        // In debug builds, when the faqdebug preference is on and faqdebugurl is non-empty, that
        // URL replaces BASE_URL as the prefix, giving for example the override followed by
        // JP.json.
        if(MyApp.isDebug()) {
            final boolean isFAQOverrideBoolean = SharedPreferenceUtil.getBooleanPreference(this, "faqdebug", false);
            final String faqOverrideUrl = SharedPreferenceUtil.getStringPreference(this, "faqdebugurl", "");

            if(isFAQOverrideBoolean && !faqOverrideUrl.isEmpty()) {
                fullUrl = faqOverrideUrl + fileVersion;
            } else {
                fullUrl = BASE_URL + fileVersion;
            }
        } else {
            fullUrl = BASE_URL + fileVersion;
        }

        return fullUrl;
    }

    /**
     * Key of the language section inside the downloaded file, also stored as
     * LastLoadedFAQLanguage. GB yields gb even though its section is read from en.
     */
    private String getLanguageKey() {
        String languageKey;
        SupportAndHelpClassicModel.FAQVersion version = _model.faqVersion.value();
        switch (version) {
            case AU:
                languageKey = "en";
                break;
            case HK_CHINESE:
                languageKey = "zh-Hant"; //Chinese Traditional Language
                break;
            case HK_ENGLISH:
                languageKey = "en";
                break;
            case JP:
                languageKey = "ja";
                break;
            case JP_ENGLISH:
                languageKey = "en";
                break;
            case US:
                languageKey = "en";
                break;
            case GB:
                languageKey = "gb";
                break;
            default:
                languageKey = "en";
                break;
        }
        return languageKey;
    }

    /**
     * Blocking GET, called only from the worker thread in loadHelpCategoriesFromServer. Returns
     * the body decoded as UTF-8, or an empty string if the URI is invalid or the request or read
     * fails; each exception is only logged.
     */
    private String getContentFromURI(String uri) {
        HttpClient httpClient;
        HttpGet httpGet;
        HttpResponse httpResponse;
        InputStream inputStream = null;

        httpClient = new DefaultHttpClient();
        String out = "";

        try {
            httpGet = new HttpGet();
            httpGet.setURI(new URI(uri));
            httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();
            inputStream = entity.getContent();
            out = NetworkUtil.streamToString(inputStream, "UTF-8");
        } catch (URISyntaxException e) {
            Logging.e("APPH",e.getMessage());
        } catch (ClientProtocolException e) {
            Logging.e("APPH",e.getMessage());
        } catch (IOException e) {
            Logging.e("APPH",e.getMessage());
        } finally {
            // Each call creates its own client, so the stream is closed and the connection manager
            // shut down whether or not the request succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logging.e("APPH",e.getMessage());
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return out;
    }
}
