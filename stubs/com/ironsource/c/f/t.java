// Stand-in for the IronSource SDK (an ad service, not served): the rewarded video listener.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.l;

public interface t {
    /** Opened. */
    void v_();

    /** Closed. */
    void w_();

    /** Rewarded for the placement. */
    void a(l placement);

    /** Show failed. */
    void a_(b_2 error);

    /** Started. */
    void x_();

    /** Ended. */
    void y_();

    /** Availability changed. */
    void b_(boolean available);

    /** Clicked. */
    void b(l placement);
}
