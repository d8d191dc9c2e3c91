package com.my.city.app.utilitybilling.fragment;

/**
 * The server's page for managing one saved payment method (argument "sourceId"); it works as the
 * add page does, on the method's edit page.
 */
public class UBManagePaymentMethodFragment extends UBAddPaymentMethodFragment {
}
