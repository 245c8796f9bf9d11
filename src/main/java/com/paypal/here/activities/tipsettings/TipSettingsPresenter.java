/*
 * Presenter for tip settings. On start it loads the stored flat and percent tip lists, falling
 * back to per-country defaults when a list is empty, and sets the tip type and enabled flag from
 * the merchant settings. View events update the model, persist the enabled flag and report link
 * clicks. Saving builds three tips from amount1 to amount3 with the current type and stores them
 * in the flat or percent list, then stores the type. Percent tips above 100 shake their fields and
 * fail validation.
 */
package com.paypal.here.activities.tipsettings;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TipSettingsPresenter extends AbstractPresenter<TipSettings.View, TipSettingsModel, TipSettings.Controller>
implements TipSettings.Presenter, FPTIInstrumentation
{
    private final IMerchant _merchant;
    private final IMerchantService _merchantService;
    protected final TrackingServiceDispatcher _trackingServiceDispatcher;

    protected TipSettingsPresenter(final TipSettingsModel model, final TipSettings.View view, final TipSettings.Controller controller, IMerchantService merchantService, final TrackingServiceDispatcher trackingServiceDispatcher)
    {
        super(model, view, controller);
        _merchantService = merchantService;
        // The merchant is read once here; onStart and the validation code use this captured
        // instance.
        _merchant = _merchantService.getActiveUser();
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }


    @Override
    public void initComponents()
    {

    }
    @Override
    public void onStart(){
        super.onStart();
        // The lists load first. isFlatTipType is set to true and then overwritten by getTipType
        // from the stored setting.
        getTipValues();
        _model.isFlatTipType.set(true);
        getTipType();
        _model.tipsEnabled.set(_merchant.getMerchantSettings().isTipEnabled());
    }

    @Override
    public void modelChanged(final ModelChangeEvent event){
    }
    
    @Override
    public void processViewEvent(ViewEvent event){
        if(event.type.equals(TipSettings.View.TipSettingsActions.TIP_TOGGLE_PRESSED)){
            // Moves focus to the first amount and persists the enabled flag already held in the
            // model, before reporting on or off.
            _model.tipFocus.set(_model.amount1);
            _merchantService.setTipEnabled(_model.tipsEnabled.value());
            reportTipToggleClicked();
        }
        else if (event.type.equals(TipSettings.View.TipSettingsActions.FLAT_AMOUNT_PRESSED)){
            _model.isFlatTipType.set(true);
            reportTipModeChanged();
        }
        else if (event.type.equals(TipSettings.View.TipSettingsActions.PRECENTAGE_PRESSED)){
            _model.isFlatTipType.set(false);
            reportTipModeChanged();
        }
        else if (event.type.equals(TipSettings.View.TipSettingsActions.BACK_BUTTON_PRESSED)){
            // Back from the view saves only when the percent check passes.
            if(percentTipsValid()){
                onBackKeyPressed();
            }
        }
    }
    
    @Override
    public void onViewInitialized(){
        if(_merchant.getAvailableFeatures().supportsChipAndPin()){
            _view.updateTextforEMVMerchant();
        }
    }

    @Override
    public boolean percentTipsValid(){

        Tip tip1 = makeTip(_model.amount1.value());
        Tip tip2 = makeTip(_model.amount2.value());
        Tip tip3 = makeTip(_model.amount3.value());
        boolean valid = false;
        
        if(_model.isFlatTipType.value().booleanValue() == false){
            if(tip1.getValue().doubleValue() > 100){
                _view.shakeTip1();
            }
            else{
                valid = true;
            }
            if(tip2.getValue().doubleValue() > 100){
                _view.shakeTip2();
                valid = false;
            }
            if(tip3.getValue().doubleValue() > 100){
                _view.shakeTip3();
                valid = false;
            }
        }
        else{
            valid = true;
        }
        return valid;
    }
    @Override
    public void saveTipValues(){
        Tip tip1 = makeTip(_model.amount1.value());
        Tip tip2 = makeTip(_model.amount2.value());
        Tip tip3 = makeTip(_model.amount3.value());
        List<Tip> tips = new ArrayList<Tip>();
        tips.add(tip1);
        tips.add(tip2);
        tips.add(tip3);

        Logging.d("APPH", "_model.getTipthype(): " + _model.isFlatTipType.value());
        if(_model.isFlatTipType.value().booleanValue()){
            _merchantService.setAmountTipValues(tips);
        }
        else{
            _merchantService.setPercentageTipValues(tips);
        }
        _merchantService.setTipType(_model.isFlatTipType.value().booleanValue());
    }

    private Tip makeTip(BigDecimal amount){
        // The tip type comes from the model's flag at call time, so all three tips share one type.
        boolean dollarHuh = _model.isFlatTipType.value().booleanValue();
        Logging.d("APPH", "dollarHuh: " + dollarHuh);
        final Tip.Type type = dollarHuh ? Tip.Type.AMOUNT : Tip.Type.PERCENT;
        return new Tip(type, amount);
    }
    private void getTipType(){

        if(_merchant.getMerchantSettings().getTipType().equals(Tip.Type.PERCENT)){
            _model.isFlatTipType.set(false);
        }
        else{
            _model.isFlatTipType.set(true);
        }

    }
    private void getTipValues(){

        MerchantSettings merchantSettings = _merchant.getMerchantSettings();
        // Copies of the stored lists are made, so replacing them with defaults does not touch the
        // settings object.
        List<Tip> flatTips = new ArrayList<Tip>(merchantSettings.getAmountTipValues());
        List<Tip> percentTips = new ArrayList<Tip>(merchantSettings.getPercentTipValues());
        List<BigDecimal> flatTipAmounts = new ArrayList<BigDecimal>();
        List<BigDecimal> percentTipAmounts = new ArrayList<BigDecimal>();
        // The country code only picks defaults for lists that have no stored values.
        String countryCode = _merchant.getUserDetails().getPayerCountryCode();


        if(flatTips.size() == 0){
            flatTips = getFlatTips(countryCode);
        }
        if(percentTips.size() == 0){
            percentTips = getPercentTips(countryCode);
        }

        for (Tip tip : flatTips){
            flatTipAmounts.add(tip.getValue());
        }
        for (Tip tip : percentTips){
            percentTipAmounts.add(tip.getValue());
        }

        _model.flatAmounts.set(flatTipAmounts);
        _model.percentAmounts.set(percentTipAmounts);

    }

    private List<Tip> getPercentTips(final String countryCode){
        List<Tip> tips = new ArrayList<Tip>();
        // "AU" (ignoring case) gets its own percent defaults; every other country uses the US
        // list.
        if(countryCode.equalsIgnoreCase("AU")){
            tips.addAll(Constants.DEFAULT_PERCENT_TIPS_AU);
        }
        else{
            tips.addAll(Constants.DEFAULT_PERCENT_TIPS_US);
        }
        return tips;
    }

    private List<Tip> getFlatTips(final String countryCode){

        List<Tip> tips = new ArrayList<Tip>();

        // JP, HK and AU have their own flat defaults; any other code falls back to the US list.
        if(countryCode.equalsIgnoreCase("JP")){
            tips.addAll(Constants.DEFAULT_FLAT_TIPS_JP);
        }
        else if(countryCode.equalsIgnoreCase("HK")){
            tips.addAll(Constants.DEFAULT_FLAT_TIPS_HK);
        }
        else if(countryCode.equalsIgnoreCase("AU")){
            tips.addAll(Constants.DEFAULT_FLAT_TIPS_AU);
        }
        else{
            tips.addAll(Constants.DEFAULT_FLAT_TIPS_US);
        }
        return tips;

    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        // Saves without running the percent check; every caller in this class and in the
        // controller checks percentTipsValid first.
        saveTipValues();
        reportLinkClick(Links.TipSettingsBack);
    }

    @Override
    public void reportPageView(final Pages page) {

    }

    @Override
    public void reportErrorPageView(final Errors error) {

    }

    @Override
    public void reportLinkClick(final Links link) {
        _trackingServiceDispatcher.logLink(link);
    }

    private void reportTipModeChanged(){
        if (_model.isFlatTipType.value().booleanValue()) {
            reportLinkClick(Links.TipSettingsDefaultAmount);
        } else {
            reportLinkClick(Links.TipSettingsDefaultPercent);
        }
    }
    
    private void reportTipToggleClicked(){
        if (_model.tipsEnabled.value()) {
            reportLinkClick(Links.TipSettingsOn);
        } else {
            reportLinkClick(Links.TipSettingsOff);
        }                
    }
}
