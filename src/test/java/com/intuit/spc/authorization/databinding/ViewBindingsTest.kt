/*
 * Checks the generated view-binding classes under Robolectric. Each class is inflated reflectively
 * through its static inflate(LayoutInflater). check then walks the class's public fields
 * recursively, asserting that each holds a view of its declared type and counting them. Each count
 * is compared with a fixed number, so adding or removing an id in a layout changes the expected
 * value. A second test removes views from an inflated sign-in layout and reads the message of the
 * NullPointerException that bind throws.
 */
package com.intuit.spc.authorization.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.intuit.spc.authorization.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {
    /**
     * Built on the Robolectric application context and shared by every inflation in both tests.
     */
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    /** Every public field and the root: non-null, of its declared type; nested bindings likewise. */
    private fun check(b: ViewBinding): Int {
        // The return type is read from the concrete class because its getRoot may declare a
        // narrower type than the View that ViewBinding declares.
        val rootType = b.javaClass.getMethod("getRoot").returnType
        assertTrue("${b.javaClass.simpleName} root", rootType.isInstance(b.root))
        // Counts one per public field, plus the fields of any nested binding (an included layout):
        // two views and an include holding three views count 1 + 1 + (3 + 1) = 6.
        return b.javaClass.fields.sumOf { f ->
            val v = f.get(b)
            // isInstance is false for null, so this also fails on a field that bind left empty.
            assertTrue("${b.javaClass.simpleName}.${f.name}", f.type.isInstance(v))
            if (v is ViewBinding) check(v) + 1 else 1
        }
    }

    @Test
    fun inflatesEveryBindingWithAllViews() {
        // Expected field count per binding class; 0 means that class has no public fields besides
        // its root.
        val counts = listOf(
            SignInBinding::class.java to 28, SignUpBinding::class.java to 40,
            FragmentChallengeCollectContactInfoBinding::class.java to 10,
            DialogConfirmationEditorBinding::class.java to 3,
            FragmentChallengeWithSubChallengesBinding::class.java to 1,
            TestEmptyActivityBinding::class.java to 1, ViewOrBinding::class.java to 0,
        ).map { (c, n) ->
            n to check(c.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as ViewBinding)
        }
        // The counts are compared only after every class has been inflated, so a failing check
        // assertion ends the test before any count is compared.
        counts.forEach { (want, got) -> assertEquals(want, got) }
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        // Removes each id's view from its own parent, then expects bind to throw; the !! fails the
        // test early if an id is not in the layout at all.
        fun missing(root: ViewGroup, vararg ids: Int): String {
            ids.forEach { id -> root.findViewById<View>(id)!!.let { (it.parent as ViewGroup).removeView(it) } }
            try {
                SignInBinding.bind(root)
            } catch (e: NullPointerException) {
                // The message is returned so the caller can see which id bind named.
                return e.message!!
            }
            // The return after fail is never reached; it only gives the function its String
            // result.
            fail("bind accepted a layout without the view"); return ""
        }
        // bind names the missing view by its full resource name, package then id.
        val prefix = "Missing required view with ID: com.brivador.android.catshark:id/"
        assertEquals(prefix + "password_ET", missing(SignInBinding.inflate(inflater).root, R.id.password_ET))
        // an included layout is looked up by its include id; the first missing one in bind's order wins
        assertEquals(prefix + "google_sso_layout",
            missing(SignInBinding.inflate(inflater).root, R.id.license_and_privacy, R.id.google_sso_layout))
    }
}
