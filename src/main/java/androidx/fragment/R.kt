/*
 * Chooses the enter or exit animation for a fragment, and runs a suspend block under a
 * lifecycle-driven controller. loadAnimation tries several sources in a fixed order: the
 * fragment's onCreateAnimation, then its onCreateAnimator, then the id from fragment.o() loaded as
 * a resource, then a built-in default picked from the transit code. It returns null when the
 * container has a layout transition or when no source applies. whenStateAtLeast wraps its block in
 * a LifecycleController and finishes that controller in a finally step.
 */
package androidx.fragment

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.Resources
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleController
import d.p.b.i_2
import d.p.b.k_2
import d.s.y
import app.concurrent.e0
import app.concurrent.e1
import i.b.k2.n
import kotlin.comparisons.U1

class R {
    object anim {

        /**
         * The first source that gives a non-null result wins, so a fragment that overrides
         * onCreateAnimation hides any onCreateAnimator override and any resource id. Each result
         * is wrapped in i_2 with no further checks.
         */
        @JvmStatic
        fun loadAnimation(context: Context, transitioner: k_2,
                          fragment: Fragment, enter: Boolean): i_2? {
            // When o1 is null the transit falls back to 0, which later turns off the default
            // animations at the transit == 0 check.
            val transit = fragment.o1?.e ?: 0
            val nextAnim = fragment.o()
            // The id is captured into nextAnim before F(0) runs, so every later step uses the
            // value read here.
            fragment.F(0)
            val view = transitioner.a(fragment.b1)
            // A non-null tag under visible_removing_fragment_view_tag is cleared. This runs before
            // the layout-transition check, so it happens even when null is returned.
            if (view != null && view.getTag(com.welbemex.imodo.R.id.visible_removing_fragment_view_tag) != null) {
                view.setTag(com.welbemex.imodo.R.id.visible_removing_fragment_view_tag, null)
            }
            val container = fragment.k1
            // With a LayoutTransition on the container, null is returned before either fragment
            // callback is asked.
            if (container != null && container.layoutTransition != null) {
                return null
            }
            var animImpl = fragment.onCreateAnimation(transit, enter, nextAnim)
            if (animImpl != null) {
                return i_2(animImpl)
            }
            var animator = fragment.onCreateAnimator(transit, enter, nextAnim)
            if (animator != null) {
                return i_2(animator)
            }
            // An id of 0 skips resource loading entirely and goes straight to the transit
            // defaults.
            if (nextAnim != 0) {
                // Only a resource whose type name is exactly anim is tried with AnimationUtils
                // first. Any other type, for example animator, goes straight to AnimatorInflater.
                val isAnim = "anim" == context.getResources().getResourceTypeName(nextAnim)
                var successfulLoad = false
                if (isAnim) {
                    try {
                        animImpl = AnimationUtils.loadAnimation(context, nextAnim)
                        if (animImpl != null) {
                            return i_2(animImpl!!)
                        }
                        // This is reached only when AnimationUtils returned null. Setting the flag
                        // then skips the Animator attempt below.
                        successfulLoad = true
                    } catch (e: RuntimeException) {
                        // A missing resource is rethrown; other failures fall back to the Animator loader
                        if (e is Resources.NotFoundException) {
                            throw e
                        }
                    }
                }
                // Runs for non-anim types, and for anim types whose AnimationUtils load threw a
                // RuntimeException other than NotFoundException.
                if (!successfulLoad) {
                    try {
                        animator = AnimatorInflater.loadAnimator(context, nextAnim)
                        if (animator != null) {
                            return i_2(animator!!)
                        }
                    } catch (e: RuntimeException) {
                        // An anim resource that can't be loaded as an Animator either is an error
                        if (isAnim) {
                            throw e
                        }
                        // For a non-anim type that AnimatorInflater could not load, AnimationUtils
                        // gets one more try, and any exception from it propagates to the caller.
                        animImpl = AnimationUtils.loadAnimation(context, nextAnim)
                        if (animImpl != null) {
                            return i_2(animImpl!!)
                        }
                    }
                }
            }
            // Reached when no callback and no resource produced anything.
            if (transit == 0) {
                return null
            }
            // Default animations for the open (4097), fade (4099) and close (8194) transitions
            val styleIndex = when (transit) {
                // For example, transit 4097 with enter true picks fragment_open_enter, and with
                // enter false picks fragment_open_exit.
                4097 -> if (enter) com.welbemex.imodo.R.anim.fragment_open_enter else com.welbemex.imodo.R.anim.fragment_open_exit
                4099 -> if (enter) com.welbemex.imodo.R.anim.fragment_fade_enter else com.welbemex.imodo.R.anim.fragment_fade_exit
                8194 -> if (enter) com.welbemex.imodo.R.anim.fragment_close_enter else com.welbemex.imodo.R.anim.fragment_close_exit
                else -> -1
            }
            // Transit codes other than the three listed map to -1, so null is returned instead of
            // loading a resource.
            if (styleIndex < 0) {
                return null
            }
            return i_2(AnimationUtils.loadAnimation(context, styleIndex))
        }


        /**
         * Runs the given block on the main dispatcher, inside a pausing dispatcher whose
         * [LifecycleController] follows this [Lifecycle] and [minState]. The controller is
         * finished once the block completes or fails.
         *
         * @throws IllegalStateException if the coroutine context has no parent job
         */
        @JvmStatic
        suspend fun <T> Lifecycle.whenStateAtLeast(
                minState: Lifecycle.State,
                block: suspend e0.() -> T
        ): T = U1(n.c.Y()) {
            // Fails before any controller exists, so nothing needs finishing on this path.
            val parentJob = v()[e1.a.E0] ?: throw IllegalStateException(
                    "when[State] methods should have a parent job"
            )
            val dispatcher = y()
            // The controller is built from this lifecycle, minState, the dispatcher's F0 and the
            // parent job before the block starts.
            val controller = LifecycleController(this@whenStateAtLeast, minState,
                    dispatcher.F0, parentJob)
            // Every way out of the block, whether a normal return, an exception or cancellation,
            // passes through the finally step to controller.a().
            try {
                U1(dispatcher, block)
            } finally {
                controller.a()
            }
        }

    }

}
