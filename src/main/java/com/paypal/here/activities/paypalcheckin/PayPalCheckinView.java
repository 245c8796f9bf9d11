package com.paypal.here.activities.paypalcheckin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.activities.KBCheckedInCustomerAdapter;
import com.paypal.merchant.sdk.domain.CheckedInClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-in drawer of the charge screen: the customers checked in at the merchant's location,
 * the one picked for the sale, and the buttons that turn check-in on or off and refresh the list.
 * The buttons and the customer rows call the presenter's commands through the layout.
 */
public class PayPalCheckinView extends BindingView<PayPalCheckinModel> implements PayPalCheckin.View {

    @ViewWithId(R.id.checkin_disabled_view)
    private View _disabledView;

    @ViewWithId(R.id.checkin_enabled_view)
    private View _enabledView;

    @ViewWithId(R.id.checkin_refresh_progress)
    private View _refreshProgress;

    @ViewWithId(R.id.checkin_disable_button)
    private View _disableButton;

    @ViewWithId(R.id.checkin_active_customer)
    private View _activeCustomerView;

    @ViewWithId(R.id.checkin_active_customer_name)
    private TextView _activeCustomerName;

    @ViewWithId(R.id.checkin_empty_list)
    private View _emptyListView;

    @ViewWithId(R.id.checkin_customer_list)
    private ListView _customerList;

    private KBCheckedInCustomerAdapter _adapter;

    /**
     * The presenter changes the model from its polling thread and from service callbacks, so the
     * view updates are made on the main thread.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    public PayPalCheckinView() {
        super(R.layout.paypal_checkin);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The rows are inflated with this view's inflater, so a tap on one calls the presenter's
        // onCustomerSelected with the row's customer.
        _adapter = new KBCheckedInCustomerAdapter(_parent, _inflater, new ArrayList<CheckedInClient>());
        _customerList.setAdapter(_adapter);
        showCheckinEnabled(Boolean.TRUE.equals(_model.isCheckinEnabled.value()));
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        if (event.propertyKey == _model.customerList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<CheckedInClient> customers = _model.customerList.value();
                    _adapter.updateDataSource(customers == null ? new ArrayList<CheckedInClient>()
                            : new ArrayList<CheckedInClient>(customers));
                    displayOrHideCustomerList();
                }
            });
        } else if (event.propertyKey == _model.isCheckinEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCheckinEnabled(Boolean.TRUE.equals(_model.isCheckinEnabled.value()));
                }
            });
        } else if (event.propertyKey == _model.activeCustomer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActiveCustomer(_model.activeCustomer.value());
                }
            });
            notifyViewListener(this, PayPalCheckinActions.ACTIVE_CUTOMER_CHANGED);
        }
    }

    @Override
    public boolean isRefreshShowing() {
        return _refreshProgress.getVisibility() == View.VISIBLE;
    }

    @Override
    public void stopRefreshAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _refreshProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void startRefreshAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _refreshProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setUpCheckinLocationDisabledView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCheckinEnabled(false);
            }
        });
    }

    @Override
    public void showDisableCheckin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _disableButton.setEnabled(true);
                _refreshProgress.setVisibility(View.GONE);
                showCheckinEnabled(false);
            }
        });
    }

    @Override
    public void showDisableCheckinProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _disableButton.setEnabled(false);
                _refreshProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void displayOrHideCustomerList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean hasCustomers = _adapter.getCount() > 0;
                _customerList.setVisibility(hasCustomers ? View.VISIBLE : View.GONE);
                _emptyListView.setVisibility(hasCustomers ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void showCheckinEnabled(boolean isEnabled) {
        _enabledView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        _disabledView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        if (isEnabled) {
            displayOrHideCustomerList();
        }
    }

    private void showActiveCustomer(CheckedInClient activeCustomer) {
        if (activeCustomer == null) {
            _activeCustomerView.setVisibility(View.GONE);
        } else {
            _activeCustomerName.setText(activeCustomer.getClientsName());
            _activeCustomerView.setVisibility(View.VISIBLE);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            _uiHandler.post(runnable);
        }
    }
}
