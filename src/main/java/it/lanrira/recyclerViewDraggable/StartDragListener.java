/*
 * Lets a row ask its owner to start dragging that row's ViewHolder.
 */
package it.lanrira.recyclerViewDraggable;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
