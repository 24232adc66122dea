package com.intuit.iip.common

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty

/** A Fragment argument that must be present. */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> requireSerializableArg(key: String) = ReadOnlyProperty<Fragment, T> { fragment, _ ->
    fragment.requireArguments().getSerializable(key) as T?
        ?: throw IllegalStateException("Fragment ${fragment.javaClass.simpleName} has no argument $key")
}

fun booleanArg(key: String, default: Boolean) = ReadOnlyProperty<Fragment, Boolean> { fragment, _ ->
    fragment.arguments?.getBoolean(key, default) ?: default
}

/** An intent extra of the Activity that must be present. */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> requireSerializableExtra(key: String) = ReadOnlyProperty<Activity, T> { activity, _ ->
    activity.intent?.getSerializableExtra(key) as T?
        ?: throw IllegalStateException("Activity ${activity.javaClass.simpleName} has no extra $key")
}

fun booleanExtra(key: String, default: Boolean) = ReadOnlyProperty<Activity, Boolean> { activity, _ ->
    activity.intent?.getBooleanExtra(key, default) ?: default
}

/**
 * The activity's view model of type [VM], built by the activity's default factory, so a view model
 * taking a SavedStateHandle gets the intent extras in it.
 */
inline fun <reified VM : ViewModel> ComponentActivity.provideViewModel(): Lazy<VM> =
    ViewModelLazy(VM::class, { viewModelStore }, { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })
