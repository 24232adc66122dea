package com.intuit.spc.authorization.ui.common.view.phoneinput

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Container of the phone number entry. */
class PhoneInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs)
