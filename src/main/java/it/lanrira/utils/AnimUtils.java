/*
 * Animation helpers for floating action buttons: one loads a rotation animation to play on click,
 * and two attach scale-down and scale-up animations to a button that is being hidden or shown.
 * Null inputs return early, and the attach helpers swallow any loading failure so the button keeps
 * working without animation.
 */
package it.lanrira.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.lanrira.R;

public class AnimUtils
{
    public static Animation getFabOnCLickAnimation(Context context)
    {
        // check the context status
        if (context == null)
            return null;

        // get the animation
        Animation animRotation = AnimationUtils.loadAnimation(context, R.anim.rotation);
        // A repeat count of 0 makes the rotation play once per start.
        animRotation.setRepeatCount(0);

        // return the result
        return animRotation;
    }

    public static void setFabHideAnimation(FloatingActionButton fab)
    {
        // check the button status
        if (fab == null)
            return;

        try
        {
            Animation anim_out = AnimationUtils.loadAnimation(fab.getContext(), R.anim.scale_down);
            // The animation is attached to the button's view rather than started here.
            fab.setAnimation(anim_out);
        }
        catch (Exception ex)
        {
        }
    }

    public static void setFabShowAnimation(FloatingActionButton fab)
    {
        // check the button status
        if (fab == null)
            return;

        try
        {
            Animation anim_out = AnimationUtils.loadAnimation(fab.getContext(), R.anim.scale_up);
            // Mirrors setFabHideAnimation with the scale-up resource, so the two are used as a
            // show/hide pair.
            fab.setAnimation(anim_out);
        }
        catch (Exception ex)
        {
        }
    }
}
