/*
 * Drives the tax calculation screen. It fills the model's locale and fraction digits from the
 * merchant, then loads the current inclusive or exclusive choice from the tax service once the
 * view is initialised. Radio taps only flip the model value. On done, it writes the choice back
 * and asks the controller to return to the taxes screen.
 */
package com.paypal.here.activities.taxsettings.calculation;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

public class TaxCalculationPresenter extends AbstractPresenter<TaxCalculation.View, TaxCalculationModel, TaxCalculation.Controller>
    implements TaxCalculation.Presenter
{
    protected final ITaxService _taxService;
    private final IMerchant _merchant;

    protected TaxCalculationPresenter(TaxCalculationModel model, TaxCalculation.View view,TaxCalculation.Controller controller,
                        ITaxService taxService, IMerchant merchant)
    {
        super(model, view, controller);
        _taxService = taxService;
        _merchant = merchant;
    }

    @Override
	public void initComponents()
    {
        // The locale and fraction digits are read by the view's initLayout to format the example
        // amounts.
        _model.locale.set(_merchant.getCountry().getLocale());
        _model.fractionDigits.set(BigDecimalUtils.getDefaultFractionDigits(_merchant.getMerchantCurrency()));
    }
    
    @Override
    public void onViewInitialized()
    {
        super.onViewInitialized();
        // Setting this raises a change on taxIncludedInPrice, which the view handles by updating
        // both radio buttons.
        _model.taxIncludedInPrice.set(_taxService.isTaxIncludedInPrice());
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {

    }
    
    public void onExclusiveTapped()
    {
        _model.taxIncludedInPrice.set(false);
    }
    
    public void onInclusiveTapped()
    {
        _model.taxIncludedInPrice.set(true);
    }

    public void onDoneTapped()
    {
        // Nothing is stored while the user taps; only this step saves the choice to the tax
        // service.
        _taxService.setTaxIncludedInPrice(_model.taxIncludedInPrice.value());
        _controller.goToTaxes();
    }
    
}
