// Stand-in for the IronSource SDK (an ad service, not served): the banner listener.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface a_2 {
    /** Loaded. */
    void a();

    /** Load failed. */
    void a(b_2 error);

    /** Clicked. */
    void b();

    /** Screen presented. */
    void c();

    /** Screen dismissed. */
    void d();

    /** Left the application. */
    void e();
}
