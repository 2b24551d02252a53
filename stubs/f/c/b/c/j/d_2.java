// Stand-in for the tag manager (minified name as called): loads the container shipped as a raw resource.
package f.c.b.c.j;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class d_2 {
    private static d_2 instance;

    private final Context context;
    private final c dataLayer = new c();
    private boolean verboseLogging;

    private d_2(Context context) {
        this.context = context;
    }

    /** The one manager of the process. */
    public static synchronized d_2 c(Context context) {
        if (instance == null) {
            instance = new d_2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Loads the container from the default container resource; a resource that is missing or not JSON fails. */
    public PendingResult<b> d(String containerId, int defaultContainerResourceId) {
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject container = new JSONObject(bytes.toString("UTF-8"));
            return new PendingResult<>(new b(container, new Status(CommonStatusCodes.SUCCESS)));
        } catch (Exception e) {
            return new PendingResult<>(new b(null, new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
    }

    /** Sets verbose logging. */
    public void e(boolean enabled) {
        verboseLogging = enabled;
    }

    /** The data layer events are pushed to. */
    public c b() {
        return dataLayer;
    }
}
