/*
 * Starts automatic scrolling of a ListView while a touch stays near the view's edges. On down and
 * move events, each axis gets a velocity from how deep the touch is inside an edge zone, and the
 * values go into scrollState. If the list can still scroll in the vertical direction,
 * scrollRunnable starts, after a tap timeout for the first start in a gesture. Up and cancel
 * events call updateScroll. Nothing happens unless enabled is true, and touches are never
 * consumed.
 */
package app.widgets;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public final class AutoScrollListener implements View.OnTouchListener
{
    /**
     * Read once, when the class loads; it becomes the delay before the first scroll of a gesture.
     */
    public static final int tapTimeout = ViewConfiguration.getTapTimeout ();

    public final ListView target;

    public final ListView targetView;

    public androidx.activity.j_2 scrollRunnable;

    public boolean enabled, active, scrolling, touching, scrollPosted;

    public final int edgeMode;

    public final int delayMillis;

    /**
     * In every per-axis array, index 0 is x and index 1 is y.
     */
    public final float [] maxEdge;
    public final float [] relativeEdge;
    public final float [] relativeVelocity;

    public final float [] maxVelocity;
    public final float [] minVelocity;

    public final ScrollState scrollState = new ScrollState ();

    public final AccelerateInterpolator interpolator = new AccelerateInterpolator ();

    public AutoScrollListener (ListView pTarget)
    {
        super ();

        scrollState.startTime = Long.MIN_VALUE;
        scrollState.lastTime = -1L;
        scrollState.lastDelta = 0L;

        float density = Resources.getSystem ().getDisplayMetrics ().density;

        target = pTarget;

        minVelocity = new float [2];
        maxVelocity = new float [] {Float.MAX_VALUE, Float.MAX_VALUE};
        // Limits are 1575 and 315 scaled by display density, rounded to whole pixels and divided
        // by 1000. At density 2.0 this gives 3.15 and 0.63.
        maxVelocity[0] = (int) (1575 * density + 0.5f) / 1000f;
        minVelocity[0] = (int) (315 * density + 0.5f) / 1000f;
        maxVelocity[1] = (int) (1575 * density + 0.5f) / 1000f;
        minVelocity[1] = (int) (315 * density + 0.5f) / 1000f;

        relativeEdge = new float [2];
        maxEdge = new float [] {Float.MAX_VALUE, Float.MAX_VALUE};
        relativeVelocity = new float [2];
        edgeMode = 1;
        maxEdge[0] = Float.MAX_VALUE;
        maxEdge[1] = Float.MAX_VALUE;
        // Each edge zone covers 20% of the view's size on that axis; maxEdge puts no practical cap
        // on it.
        relativeEdge[0] = 0.2f;
        relativeEdge[1] = 0.2f;
        relativeVelocity[0] = 1e-3f;
        relativeVelocity[1] = 1e-3f;
        delayMillis = tapTimeout;
        // Ramp-up time and duration are both 500.
        scrollState.rampUpMillis = scrollState.durationMillis = 500;
        targetView = pTarget;
    }

    /**
     * pMax is tested first, so when pMin is greater than pMax the result is pMax.
     */
    public static float clamp (float pValue, float pMin, float pMax)
    {
        return pValue > pMax ? pMax : pValue < pMin ? pMin : pValue;
    }

    /**
     * Example for y with a view and target 1000 high: the edge is 200. A touch at 950 gives a
     * start ratio of 0 and an end ratio of 1-50/200=0.75. The interpolator squares this to 0.5625,
     * times coeff 1e-3*1000 gives 0.5625, which is raised to the minimum of 0.63 at density 2. The
     * result is positive, so the list scrolls toward its end.
     */
    public float computeScrollAmount (int pAxis, float pPos, float pTotalSize, float pLimit)
    {
        float maxEdge = clamp (relativeEdge[pAxis] * pTotalSize, 0f, this.maxEdge[pAxis]);
        float scrollAmountStart = computeEdgeRatio (pPos, maxEdge);
        float scrollAmountEnd = computeEdgeRatio (pTotalSize - pPos, maxEdge);

        float scrollAmount = scrollAmountEnd - scrollAmountStart;

        // The curve is applied to the magnitude and the sign is restored afterwards, so both edges
        // ramp the same way.
        float rampRelative = scrollAmount < 0f
            ? -interpolator.getInterpolation (-scrollAmount)
            : scrollAmount > 0f
            ? interpolator.getInterpolation (scrollAmount)
            : 0f;

        rampRelative = clamp (rampRelative, -1f, 1f);

        // Outside both zones the result stays exactly zero, because it returns before minVelocity
        // can lift it.
        if (rampRelative == 0f) return 0f;

        float velocityShare = relativeVelocity[pAxis];
        float minVelocity = this.minVelocity[pAxis];
        float maxVelocity = this.maxVelocity[pAxis];

        float targetSize = pLimit;
        float coeff = velocityShare * targetSize;

        float signum = rampRelative > 0f ? 1f : -1f;
        float rampVel = rampRelative > 0f ? rampRelative : -rampRelative;

        float velocity = clamp (rampVel * coeff, minVelocity, maxVelocity);

        return velocity * signum;
    }

    /**
     * In modes 0 and 1 the ratio is 1 at the edge and falls linearly to 0 at the zone's inner
     * bound. A negative distance, meaning a touch outside the view, gives 1 only in mode 1 while
     * active. Mode 2 grows only outside the view. A zero edge returns 0, which avoids dividing by
     * zero.
     */
    public float computeEdgeRatio (float pDistance, float pMaxEdge)
    {
        if (pMaxEdge != 0f) switch (edgeMode)
        {
            case 0:
            case 1:
                if (pDistance < pMaxEdge)
                {
                    if (pDistance >= 0f) return 1f - pDistance / pMaxEdge;
                    else if (active && edgeMode == 1) return 1f;
                }
                break;


            case 2:
                if (pDistance < 0f) return pDistance / -pMaxEdge;
                break;
        }

        return 0f;
    }

    public void updateScroll ()
    {
        // While scrolling is set this only clears active. Otherwise it records the elapsed time,
        // held between 0 and durationMillis, and the scroll amount at this moment.
        if (scrolling) active = false;
        else
        {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            ScrollState scrollState = this.scrollState;

            int timePassed = (int) (currentTime - scrollState.startTime);

            scrollState.elapsed = timePassed > scrollState.durationMillis
                ? scrollState.durationMillis
                : timePassed >= 0 ? timePassed : 0;

            scrollState.scrollAmount = scrollState.computeScroll (currentTime);
            scrollState.lastTime = currentTime;
        }
    }

    public boolean canScrollFurther ()
    {
        float fdy = scrollState.velocityY;

        // Only the vertical sign counts. A zero velocity gives 0/0 = NaN, which casts to 0, so the
        // method returns false.
        int dy = (int) (fdy / Math.abs (fdy));

        if (dy != 0)
        {
            ListView view = targetView;

            int count = view.getCount ();

            if (count == 0)
                return false;

            int childCount = view.getChildCount ();
            int firstPosition = view.getFirstVisiblePosition ();

            // Going down needs more items past the visible ones, or a last child that reaches
            // below the bottom. Going up needs a first visible position above 0, or a first child
            // whose top is above the view.
            return dy > 0
                ? (firstPosition + childCount < count || view.getChildAt (childCount - 1).getBottom () > view.getHeight ())
                : (dy < 0 && (firstPosition > 0 || view.getChildAt (0).getTop () < 0));
        }

        else return false;
    }

    @Override
    public boolean onTouch (View pView, MotionEvent pEvent)
    {
        if (enabled)
        {


            switch (pEvent.getActionMasked ())
            {
                default:
                    break;

                // Down falls through into move, so the first touch also computes velocities.
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // Clearing scrollPosted makes the first start of each gesture wait
                    // delayMillis.
                    scrollPosted = false;

                case MotionEvent.ACTION_MOVE:
                {
                    // The touch position is measured against the touched view's size, while the
                    // velocity scales with the target's size.
                    float velocityX = computeScrollAmount (0, pEvent.getX (), pView.getWidth (), target.getWidth ());
                    float velocityY = computeScrollAmount (1, pEvent.getY (), pView.getHeight (), target.getHeight ());

                    scrollState.velocityX = velocityX;
                    scrollState.velocityY = velocityY;

                    if (!active)
                    {
                        if (canScrollFurther())
                        {
                            if (scrollRunnable == null)
                            {
                                scrollRunnable = new androidx.activity.j_2 (11, this);
                            }

                            active = true;
                            scrolling = true;

                            int delayMs = delayMillis;

                            // Later starts within the same gesture run at once.
                            if (scrollPosted || delayMs <= 0)
                            {
                                scrollRunnable.run();
                            }

                            else
                            {
                                target.postOnAnimationDelayed (scrollRunnable, delayMs);
                            }

                            scrollPosted = true;
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_UP:
                    updateScroll();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    updateScroll();
                    break;
            }
        }

        // Returning false leaves the event to the view's own touch handling.
        return false;
    }
}
