/*
 * ItemTouchHelper callback that allows only vertical dragging, with no swiping and no long-press
 * start. Each step is passed to the adapter through ItemTouchHelperContract. onRowSelected is
 * called when a drag begins, onRowMoved each time the row passes another row, and onRowClear when
 * it is released.
 */
package it.lanrira.recyclerViewDraggable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list; drags are started by the list itself (StartDragListener), swipes
 * are left to a separate callback.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press does not start a drag, so a drag begins only when code calls
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so rows can only be dragged up or down.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Called once for each row the dragged row crosses; returning true tells the helper the
        // adapter has moved the item.
        mAdapter.onRowMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release the helper reports ACTION_STATE_IDLE with a null holder, which this check
        // keeps away from the adapter.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            mAdapter.onRowSelected(viewHolder);
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // super resets the row's drag state first, then the adapter restores the row's look.
        mAdapter.onRowClear(viewHolder);
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(RecyclerView.ViewHolder myViewHolder);

        void onRowClear(RecyclerView.ViewHolder myViewHolder);
    }
}
