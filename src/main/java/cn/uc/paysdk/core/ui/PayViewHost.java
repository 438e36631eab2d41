package cn.uc.paysdk.core.ui;

/**
 * A view that shows the progress and the outcome of a payment while a page (the SMS code page)
 * hands the payment on.
 */
public interface PayViewHost {
}
