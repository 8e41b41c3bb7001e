/*
 * Gives list rows a 500 ms fade-out before their items leave the adapter's list. removeItem finds
 * each item's row view, starts an alpha animator from 1 to 0, and records it twice: in animatorMap
 * under the item, and in the view's tag_animation tag. When the fade ends, a posted runnable
 * removes the item, resets the view and calls notifyDataSetChanged. isAnimating reads the map.
 * formatView reads the tag so a recycled row never keeps a running fade. Each step uses the
 * platform animator from Honeycomb on and the nineoldandroids one below it.
 */
package com.jaltatia.mobile.leviathan.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jaltatia.mobile.leviathan.R;
import com.jaltatia.mobile.leviathan.utils.SystemUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带有动画功能的Adapter
 * 
 * @param <T>
 */
@TargetApi(value = 11)
public abstract class BaseItemViewTypeAdapterAnim<T> extends BaseItemViewTypeAdapter<T> {
    /**
     * Created in the constructor, so it posts the end-of-fade removals to the Looper of the thread
     * that built the adapter.
     */
    private Handler handler;
    /**
     * Keyed by item; an entry lives from the fade's start until the posted removal runs.
     */
    private Map<T, Object> animatorMap;

    public BaseItemViewTypeAdapterAnim(List<T> items) {
        super(items);
        handler = new Handler();
        animatorMap = Collections.synchronizedMap(new HashMap<T, Object>());
    }

    /**
     * True only while a fade started by removeItem for this item is still running; returns false
     * if no fade was recorded or it has finished.
     */
    public boolean isAnimating(T item) {
        boolean animating = true;
        if (SystemUtil.hasHoneycomb()) {
            // The cast matches because removeItem stores an animator from the same API level
            // branch.
            ObjectAnimator oa = (ObjectAnimator) animatorMap.get(item);
            if (oa == null || !oa.isRunning()) {
                animating = false;
            }
        } else {
            com.nineoldandroids.animation.ObjectAnimator oa = (com.nineoldandroids.animation.ObjectAnimator) animatorMap.get(item);
            if (oa == null || !oa.isRunning()) {
                animating = false;
            }
        }
        return animating;
    }

    /**
     * Items whose rows are off screen are dropped at once; visible ones stay in the list until
     * their fade ends.
     */
    public void removeItem(AbsListView parent, final T... items) {
        for (final T item : items) {
            View view;
            if (hasStableIds()) {
                int pos;
                int headerCount = 0;
                if (parent instanceof ListView) {
                    headerCount = ((ListView) parent).getHeaderViewsCount();
                }
                // Turns the list index into a child index of the visible rows, e.g. index 5, one
                // header, first visible 3 gives child 3; an index outside the visible children
                // gives a null view.
                pos = getItems().indexOf(item) + headerCount - parent.getFirstVisiblePosition();
                view = parent.getChildAt(pos);
            } else {
                // Without stable ids the row must have been tagged with the item object itself.
                view = parent.findViewWithTag(item);
            }
            if (view == null) {
                // 如果item对应的view被隐藏，可以直接删除数据，不用动画过程。
                getItems().remove(item);
                notifyDataSetChanged();
                continue;
            } else {
                if (SystemUtil.hasHoneycomb()) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(500);
                    animatorMap.put(item, oa);
                    // The tag lets formatView find this animator from the view alone when the row
                    // is reused.
                    view.setTag(R.id.tag_animation, oa);
                    final View animatedView = view;
                    oa.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            // Posting delays the list change until the animator callback has
                            // returned.
                            handler.post(new Runnable() {
                                public void run() {
                                    animatorMap.remove(item);
                                    getItems().remove(item);
                                    // The row view is recycled for other items, so its full
                                    // opacity must come back.
                                    animatedView.setAlpha(1.0f);
                                    animatedView.setTag(R.id.tag_animation, null);
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    oa.start();
                } else {
                    com.nineoldandroids.animation.ObjectAnimator oa = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(500);
                    animatorMap.put(item, oa);
                    view.setTag(R.id.tag_animation, oa);
                    final View animatedView = view;
                    oa.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            handler.post(new Runnable() {
                                public void run() {
                                    animatorMap.remove(item);
                                    getItems().remove(item);
                                    // View.setAlpha is missing below API 11, the case this branch is for.
                                    com.nineoldandroids.view.ViewHelper.setAlpha(animatedView, 1.0f);
                                    animatedView.setTag(R.id.tag_animation, null);
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    });
                    oa.start();
                }

            }
        }
    }

    @Override
    protected final void formatView(int position, View convertView, T item) {
        if (SystemUtil.hasHoneycomb()) {
            ObjectAnimator oa = (ObjectAnimator) convertView.getTag(R.id.tag_animation);
            if (oa != null && oa.isRunning()) {
                oa.end();
            }
        } else {
            com.nineoldandroids.animation.ObjectAnimator oa = (com.nineoldandroids.animation.ObjectAnimator) convertView.getTag(R.id.tag_animation);
            if (oa != null && oa.isRunning()) {
                oa.end();
            }
        }

        formatViewData(position, convertView, item);
    }

    protected abstract void formatViewData(int position, View convertView, T item);

}
