/*
 * Base adapter for RecyclerViews that provides view-type constants and a one-time entrance
 * animation: SetAnimation bounces a row only when its position is above the highest one animated
 * so far. Rows scrolled back into view are therefore not replayed, and every row reports TYPE_ITEM
 * unless a subclass overrides getItemViewType.
 */
package it.lanrira;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_SEPARATOR = 2;
    /**
     * Must be set by the subclass before SetAnimation runs, because the animation resource is
     * loaded through it.
     */
    protected Context mContext;
    private int lastPosition = -1;

    public void SetAnimation(View viewToAnimate, int position, int animationId) {
        if (position > lastPosition) {
            this.lastPosition = position;
            Animation animation = AnimationUtils.loadAnimation(mContext, animationId);
            BounceInterpolator outDescent = new BounceInterpolator();
            animation.setInterpolator(outDescent);
            viewToAnimate.startAnimation(animation);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


}
