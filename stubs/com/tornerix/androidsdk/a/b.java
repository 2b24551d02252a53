// Stand-in for the audience-data SDK's configuration (minified name as called): a = publisher id,
// b, c, e = the SDK's URLs, d = site name.
package com.tornerix.androidsdk.a;

public class b {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
}
