package com.intuit.spc.authorization.ui.common.view.createpassword

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Container of the new-password entry of the sign-up screen. */
class CreatePasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs)
