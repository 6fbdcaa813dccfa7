/*
 * ItemTouchHelper callback that allows only horizontal swipes and no dragging. While a row slides,
 * it paints the strip the row has uncovered in the colour given to the constructor. Subclasses
 * supply onSwiped and can use mContext there.
 */
package it.lanrira.recyclerViewDraggable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe left or right to delete a row; the given colour is painted behind the row while it moves.
 * Subclasses do the deletion in onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    protected final Context mContext;
    private final Paint mBackPaint = new Paint();

    public SwipeToDeleteCallback(Context context, int backColor) {
        mContext = context;
        mBackPaint.setColor(backColor);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The drag flags are 0, so rows are never dragged and onMove is not used to move them.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // For a row spanning 0 to 1000 px, dX = 300 fills 0 to 300, and dX = -300 fills 700 to
        // 1000.
        if (dX > 0)
            c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), mBackPaint);
        else if (dX < 0)
            c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), mBackPaint);
        // The background is drawn first; super then shifts the row by dX and dY, so the row
        // appears over the coloured strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
