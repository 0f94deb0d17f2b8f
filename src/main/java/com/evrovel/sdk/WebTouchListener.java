/*
 * Turns touches on a web renderer's view into ad clicks. When the creative has a click URL every
 * touch is consumed, and a down followed by an up moving less than 5 scaled units counts as a tap,
 * recording the screen position on the renderer activity and calling OnClick; without one, the
 * touch position is recorded and the event passed back to the view. Touches are consumed once the
 * renderer has no ad.
 */
package com.evrovel.sdk;

import android.view.MotionEvent;
import android.view.View;

public final class WebTouchListener implements View.OnTouchListener {
    public final WebRenderer holder;
    public final EvrovelPlugin plugin;
    public float downX;
    public float downY;
    public boolean pressed;

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (holder.ad == null) {
            return true;
        }
        String link = holder.creative.clickUrl;
        if (link != null) {
            int action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
                pressed = true;
            }
            else if (pressed) {
                if (action == MotionEvent.ACTION_UP) {
                    float upX = e.getX();
                    float upY = e.getY();
                    float distance = (float) Math.hypot(upX - downX, upY - downY);
                    // Dividing by the display scale makes the threshold density-independent: at
                    // scale 3, a 12-pixel move is 4 and still a tap.
                    distance /= plugin._info._scale;

                    if (distance < 5) {
                        // Pass view's on-screen location to the renderer activity
                        if (holder.ad._rendererActivity != null) {
                            int[] v_location = new int[2];
                            holder.view.getLocationOnScreen(v_location);

                            holder.ad._rendererActivity._clickX = v_location[0] + upX;
                            holder.ad._rendererActivity._clickY = v_location[1] + upY;
                        }

                        holder.ad.OnClick(holder.creative.clickUrl);
                    }

                    pressed = false;
                }
            }
            return true;
        } else {
            if (holder.ad._rendererActivity != null) {
                int[] v_location = new int[2];
                holder.view.getLocationOnScreen(v_location);

                holder.ad._rendererActivity._clickX = v_location[0] + e.getX();
                holder.ad._rendererActivity._clickY = v_location[1] + e.getY();
            }
            return false;
        }
    }

    public WebTouchListener(WebRenderer r, EvrovelPlugin p) {
        holder = r;
        plugin = p;
    }
}
