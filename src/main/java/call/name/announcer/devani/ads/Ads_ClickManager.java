/*
 * Gives every row view the same click listener as the row joins the RecyclerView, and maps a
 * tapped view back to its adapter position, so adapters need no click code of their own. addTo
 * wires a list, then setOnItemClickListener, which returns the manager for chaining, sets who
 * hears the taps.
 */
package call.name.announcer.devani.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells a listener which row of a RecyclerView was tapped: each row gets a click listener as it is
 * attached to the list.
 */
public class Ads_ClickManager {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    /**
     * Null until set; taps before then are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // NO_POSITION comes back when the view no longer maps to an adapter item, such as
            // during removal, so those taps are dropped.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private Ads_ClickManager(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Setting the listener on every attach covers recycled views too; detach needs no
                // cleanup because the same listener is simply set again.
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static Ads_ClickManager addTo(RecyclerView recyclerView) {
        return new Ads_ClickManager(recyclerView);
    }

    public Ads_ClickManager setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
