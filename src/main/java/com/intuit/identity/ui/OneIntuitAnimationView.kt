package com.intuit.identity.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Area of the sign-in/sign-up screens that holds the brand animation. */
class OneIntuitAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs)
