// Stand-in for the IronSource SDK (an ad service, not served): the interstitial listener.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface k {
    /** Loaded. */
    void a();

    /** Load failed. */
    void a(b_2 error);

    /** Opened. */
    void b();

    /** Show failed. */
    void b_(b_2 error);

    /** Closed. */
    void c();

    /** Show succeeded. */
    void d();

    /** Clicked. */
    void e();
}
