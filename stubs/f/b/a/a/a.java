// Stands in for the debugging HTTP inspector interceptor that app/ApiClientProvider adds outside
// tests (a minified library class built from a Context). It hands every request on unchanged.
package f.b.a.a;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class a implements Interceptor {

    public a(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
