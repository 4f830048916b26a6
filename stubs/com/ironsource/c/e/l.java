// Stand-in for the IronSource SDK (an ad service, not served): a rewarded placement, a() its name.
package com.ironsource.c.e;

public class l {
    private final String name;

    public l(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
