package ir.gartadex.app.Helper

import android.support.v7.widget.RecyclerView

/**
 * When a sideways list stops scrolling, scrolls it so that the child nearest centerX sits on it.
 * A centerX of 0 (read before the first layout) stands for the middle of the list itself.
 */
class CenterLockListener(private val centerX: Int) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.childCount == 0) return
        val center = if (centerX > 0) centerX else recyclerView.width / 2
        var nearest = recyclerView.getChildAt(0)
        for (i in 1 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (Math.abs(middle(child) - center) < Math.abs(middle(nearest) - center)) nearest = child
        }
        val distance = middle(nearest) - center
        if (distance != 0) recyclerView.smoothScrollBy(distance, 0)
    }

    private fun middle(child: android.view.View) = (child.left + child.right) / 2
}
