// Stand-in for the audience-data SDK's HTTP result (minified name as called): a = status code, b = message.
package com.tornerix.androidsdk.g;

public final class f_2 {
    public final Object a;
    public final Object b;

    public f_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
