// Stand-in for the tag manager's container holder (minified name as called).
package f.c.b.c.j;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class b implements Result {
    private final JSONObject container;
    private final Status status;

    b(JSONObject container, Status status) {
        this.container = container;
        this.status = status;
    }

    /** The loaded container, null when loading failed. */
    public JSONObject i() {
        return container;
    }

    /** How loading ended. */
    @Override
    public Status getStatus() {
        return status;
    }
}
