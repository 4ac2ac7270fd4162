/*
 * Scrolls a RecyclerView on its own by posting a runnable that moves it 5 px on each axis and
 * reposts itself 16 ms later. Every adapter set on it is wrapped so that a non-empty list reports
 * Integer.MAX_VALUE items, with positions wrapped back onto the real items, which makes the scroll
 * appear endless. A touch-down pauses the scroll and a release restarts it. Move events are
 * swallowed before dispatch, so the user cannot drag the list. Detaching from the window stops the
 * loop.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private boolean polling;
    /**
     * Set true by startPolling and never cleared here. The release handlers and the runnable both
     * require it.
     */
    private boolean resumeOnTouchUp;

    /**
     * One shared instance, so removeCallbacks in stopPolling cancels exactly the pending post.
     */
    PollRunnable pollRunnable = new PollRunnable(this);

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // getAdapter will return the wrapper, not the adapter passed in.
        super.setAdapter(new WrappedAdapter(adapter));
    }

    /**
     * 开始滚动
     */
    public void startPolling() {
        // Removing the pending post first keeps a single callback chain. Without it, repeated
        // calls would stack chains and multiply the scroll speed.
        if (polling) {
            stopPolling();
        }
        resumeOnTouchUp = true;
        polling = true;
        postDelayed(pollRunnable, 16);
    }

    /**
     * 停止滚动
     */
    public void stopPolling() {
        polling = false;
        removeCallbacks(pollRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (polling) {
                    stopPolling();
                }
                break;
            // onTouchEvent also restarts on these actions, so one release can call startPolling
            // twice. The stop-first step keeps that to one chain.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (resumeOnTouchUp) {
                    startPolling();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Consuming every ACTION_MOVE here keeps it from children and from the RecyclerView's
            // own drag scrolling. Only down, up and cancel reach the handlers.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (resumeOnTouchUp) {
                    startPolling();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    private static class WrappedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        RecyclerView.Adapter<VH> delegate;

        WrappedAdapter(RecyclerView.Adapter<VH> del) {
            delegate = del;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return delegate.onCreateViewHolder(parent, viewType);
        }

        /**
         * Registering the observer on the delegate as well means notify calls made on the original
         * adapter reach this RecyclerView.
         */
        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            delegate.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            delegate.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            delegate.onBindViewHolder(holder, mapPosition(position));
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
            delegate.setHasStableIds(hasStableIds);
        }

        @Override
        public int getItemCount() {
            // an empty list cannot be looped
            return isLooping() && delegate.getItemCount() > 0 ? Integer.MAX_VALUE : delegate.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(mapPosition(position));
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(mapPosition(position));
        }

        private int mapPosition(int position) {
            return isLooping() ? wrapPosition(position) : position;
        }

        private int wrapPosition(int position) {
            int size = delegate.getItemCount();
            return position >= size ? position % size : position;
        }

        private boolean isLooping() {
            // Always true, so positions are always wrapped.
            return true;
        }
    }

    static class PollRunnable implements Runnable {

        /**
         * Held weakly so the posted runnable keeps no strong reference to the view.
         */
        private final WeakReference<AutoPollRecyclerView> viewRef;

        PollRunnable(AutoPollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            // Checking polling makes a run already taken from the queue after stopPolling do
            // nothing.
            if (view != null && view.polling && view.resumeOnTouchUp) {
                // RecyclerView applies only the component for an axis its layout manager can
                // scroll. At 16 ms per step that is roughly 300 px per second.
                view.scrollBy(5, 5);
                view.postDelayed(view.pollRunnable, 16);
            }
        }
    }

}
