package app.dispatch

import android.text.Editable
import android.text.TextWatcher
import app.checkout.CheckoutFragment

/**
 * Watches the checkout coupon field. A coupon checked earlier no longer matches once the code is
 * edited, so its discount is dropped from the price summary until the code is checked again.
 */
class CouponTextWatcher(private val kind: Int, private val fragment: CheckoutFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (fragment.couponData == null) return
        fragment.couponData = null
        fragment.planData.value_num = 0.0
        fragment.updatePriceSummary()
    }
}
