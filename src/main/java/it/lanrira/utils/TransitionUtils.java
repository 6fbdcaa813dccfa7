/*
 * Builds a shared-element transition that animates bounds, transforms, clip bounds and image
 * matrices, and sets it as the shared-element enter transition of the destination fragment.
 */
package it.lanrira.utils;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeClipBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.Explode;
import androidx.transition.TransitionSet;

public class TransitionUtils {

    /**
     * A null context, a null destination or any exception leaves the fragments unchanged.
     */
    public static void setFragmentTransitions(Context context,@Nullable Fragment fragmentFrom,@Nullable Fragment fragmentDestination){
        if(context==null)return;
        try
        {
            TransitionSet enter_transition = new TransitionSet();
            enter_transition.addTransition(new ChangeBounds());
            enter_transition.addTransition(new ChangeTransform());
            enter_transition.addTransition(new ChangeClipBounds());
            enter_transition.addTransition(new ChangeImageTransform());
            // ORDERING_TOGETHER runs the four changes at the same time rather than one after
            // another.
            enter_transition.setOrdering(TransitionSet.ORDERING_TOGETHER);

            TransitionSet exit_transition = new TransitionSet();
            Explode explode = new Explode();
            explode.setDuration(500);
            exit_transition.addTransition(explode);

            if(fragmentDestination!=null)
                fragmentDestination.setSharedElementEnterTransition(enter_transition);


        } catch(Exception ex) {

        }
    }

}
